package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltatia.sdk.data.traceroute.Traceroute;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracerouteJobTest {

    private RecordingSink run(SdkFixture f) {
        TracerouteJob job = new TracerouteJob(f.context, new DateFormatHolder(), new Traceroute(), new EventLog(),
                new Sampler(), f.timeProvider(), f.telephonyFactory(), f.store, new CrashReporter(), new JobIdFactory());
        RecordingSink sink = new RecordingSink();
        job.setEventSink(sink);
        job.run(9L, "trace_task", "endpoint", false);
        return sink;
    }

    @Test
    public void tracesTheServerTheTaskMeasured() throws Exception {
        SdkFixture f = new SdkFixture(MeasurementConfig.defaultConfig());
        f.store.putString(9L, "127.0.0.1");
        f.store.replaceString(9L, "localhost");
        TracerouteResult result = (TracerouteResult) run(f).results.get(0);
        assertTrue(result.getReached());
        assertEquals("localhost", result.getHost());
        JSONArray hops = new JSONArray(result.getHops());
        assertEquals("127.0.0.1", hops.getJSONObject(hops.length() - 1).getString("ip"));
    }

    @Test
    public void noMeasuredServerFailsTheTask() {
        RecordingSink sink = run(new SdkFixture(MeasurementConfig.defaultConfig()));
        assertTrue(sink.results.isEmpty());
        assertEquals(1, sink.errors.size());
    }
}
