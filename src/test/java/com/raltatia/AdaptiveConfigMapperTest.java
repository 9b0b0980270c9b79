/*
 * Checks AdaptiveConfigMapper.fromJson against a fallback of eighteen values, and checks a round
 * trip through toJson.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A partial JSON overrides only its keys; a bad value or no JSON keeps the whole fallback. */
@RunWith(RobolectricTestRunner.class)
public class AdaptiveConfigMapperTest {
    @Test
    public void partialJsonOverridesItsKeysAndBadJsonKeepsTheFallback() throws Exception {
        AdaptiveConfigMapper mapper = new AdaptiveConfigMapper(new CrashReporter());
        AdaptiveConfig fallback = new AdaptiveConfig(1, 2, 3, 0.7f, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17);

        // Only the fraction (4th value) and live_max_offset_ms (18th) change; the null
        // sliding_window_max_weight keeps its fallback value.
        AdaptiveConfig read = mapper.fromJson(
                new JSONObject("{\"bandwidth_fraction\":0.5,\"live_max_offset_ms\":9000,\"sliding_window_max_weight\":null}"), fallback);
        assertEquals(new AdaptiveConfig(1, 2, 3, 0.5f, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 9000), read);
        // The second fallback is all 9s, so any key that toJson leaves out would change the
        // result.
        assertEquals(read, mapper.fromJson(mapper.toJson(read), fallback.copy(9, 9, 9, 0f, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9)));

        // A string bandwidth_override rejects the whole JSON, including the valid fraction;
        // assertSame requires the fallback object itself.
        assertSame(fallback, mapper.fromJson(new JSONObject("{\"bandwidth_fraction\":0.5,\"bandwidth_override\":\"high\"}"), fallback));
        assertSame(fallback, mapper.fromJson(null, fallback));
    }
}
