/*
 * Robolectric tests of DataSender posting DataCollector results to a local MockWebServer. Before
 * each test, the server is started and DataCollector.init gets the application context.
 * collectAndSend wires a fresh DataSender, pointed at the server's /collector/ URL, as callback of
 * a DataCollector with key "test-key", runs collectStats and waits for the sender. The tests then
 * count the requests the server received to tell which sends were skipped.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DataSenderTest {
    /**
     * A new server for each test; the responses queued with enqueue are handed out in order, one
     * per request.
     */
    private final MockWebServer collector = new MockWebServer();
    /**
     * Status strings and a "complete" marker, appended by the callback in arrival order and kept
     * over all sends within one test.
     */
    private final List<String> statuses = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        collector.start();
        context = RuntimeEnvironment.getApplication();
        DataCollector.init(context);
    }

    @After
    public void tearDown() throws Exception {
        collector.shutdown();
    }

    /** Collects and sends through a new DataSender, as the app does on consent, and waits for it. */
    private void collectAndSend() throws Exception {
        DataSender sender = new DataSender(context, new DataSenderCallback() {
            @Override
            public void statusUpdate(String status) {
                statuses.add(status);
            }

            @Override
            public void taskComplete() {
                statuses.add("complete");
            }
        });
        sender.setDataCollectorEndpoint(collector.url("/collector/").toString());
        DataCollector dataCollector = new DataCollector("test-key");
        dataCollector.registerCallback(sender);
        dataCollector.collectStats();
        // Blocks up to 10 s for the sender's result, then idles the main looper so that callbacks
        // posted to it can run before statuses is read.
        sender.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsCollectedPropertiesOncePerUrlAndHash() throws Exception {
        // Both the fingerprint and the tags end in test-keys, the case the isTestKeys assertion
        // below expects to be true.
        ShadowBuild.setFingerprint("brand/device:15/test-keys");
        ShadowBuild.setTags("test-keys");
        collector.enqueue(new MockResponse().setResponseCode(200));
        collectAndSend();

        RecordedRequest request = collector.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("application/json", request.getHeader("Content-Type"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("test-key", body.getJSONObject("info").getString("key"));
        JSONObject data = body.getJSONObject("data");
        assertEquals("brand/device:15/test-keys", data.getJSONObject("build").getString("fingerprint"));
        assertEquals(Runtime.getRuntime().availableProcessors(), data.getJSONObject("cpu").getInt("availableProcessors"));
        assertTrue(data.getJSONObject("privilegeEscalation").getBoolean("isTestKeys"));
        assertTrue(data.has("runtimeSystem") && data.has("storage") && data.has("cameras"));
        assertTrue(statuses.contains("complete"));

        // Same URL and hash: skipped.
        collectAndSend();
        // No response was queued for this send, so the count staying at 1 shows that no request
        // was made.
        assertEquals(1, collector.getRequestCount());

        // A new fingerprint makes a new hash: sent again.
        ShadowBuild.setFingerprint("brand/device:16/release-keys");
        collector.enqueue(new MockResponse().setResponseCode(200));
        collectAndSend();
        assertEquals(2, collector.getRequestCount());
    }

    @Test
    public void failedPostIsNotFlaggedAndIsSentAgain() throws Exception {
        // The first send gets a 500 and the second a 200; the second request reaching the server
        // shows that the failed send was not recorded as sent.
        collector.enqueue(new MockResponse().setResponseCode(500));
        collector.enqueue(new MockResponse().setResponseCode(200));
        collectAndSend();
        assertTrue(statuses.contains("HTTP response code: 500"));
        collectAndSend();
        assertEquals(2, collector.getRequestCount());
    }
}
