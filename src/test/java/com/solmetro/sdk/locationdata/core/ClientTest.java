/*
 * Drives the location client end to end against one shared MockWebServer: credential fetch,
 * location tracking, batched upload and the IP lookup. A dispatcher routes requests by path.
 * Credential calls are recorded and answered with the volatile credentials response. The IP path
 * gets a fixed address. Every other request is recorded as an upload and answered with putRecords.
 * startServer sets the SDK's base URLs as system properties once, before any test runs. The tests
 * share the server, the queues and the Client singleton, and each test sets the responses it needs
 * before starting tracking.
 */
package com.solmetro.sdk.locationdata.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.solmetro.sdk.locationdata.retrofit.ApiClientKinesis;
import com.solmetro.sdk.locationdata.retrofit.GeneralCallback;
import com.solmetro.sdk.locationdata.util.PublisherCompliance;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    /**
     * Static so that one server serves the whole class; it is started in startServer and shut down
     * in stopServer.
     */
    private static final MockWebServer server = new MockWebServer();
    /**
     * Collects every request that matches neither the credential path nor the IP path; the upload
     * test reads the PutRecords call from here.
     */
    private static final BlockingQueue<RecordedRequest> kinesis = new LinkedBlockingQueue<>();
    private static final BlockingQueue<RecordedRequest> credentialRequests = new LinkedBlockingQueue<>();
    /**
     * Volatile because the dispatcher reads these responses on the server's thread while the tests
     * assign them on the test thread.
     */
    private static volatile MockResponse credentials;
    private static volatile MockResponse putRecords;

    @BeforeClass
    public static void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths are compared exactly, so a query string or a different prefix falls
                // through to the upload queue.
                if (request.getPath().equals("/prod/getAWSCredentials")) {
                    credentialRequests.add(request);
                    return credentials;
                }
                if (request.getPath().equals("/ip/")) {
                    // The body ends in a newline; the upload test expects the stored address
                    // without it.
                    return new MockResponse().setBody("203.0.113.7\n");
                }
                kinesis.add(request);
                return putRecords;
            }
        });
        server.start();
        // All three URLs share the one server; only the path prefix tells the dispatcher which
        // service was called.
        System.setProperty("solmetro.api.url", server.url("/prod/").toString());
        System.setProperty("solmetro.kinesis.url", server.url("/kinesis/").toString());
        System.setProperty("solmetro.ip.url", server.url("/ip/").toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Turns callbacks into "ok …" or "error …" strings, queued in the order they arrive, so tests
     * can assert on the sequence.
     */
    private static class Results implements GeneralCallback {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(String message) {
            queue.add("ok " + message);
        }

        @Override
        public void onError(String message) {
            queue.add("error " + message);
        }

        /**
         * Waits up to 10 s and returns null on timeout. It then idles the main looper so that work
         * posted by that callback runs before the next assertion.
         */
        String next() throws InterruptedException {
            String r = queue.poll(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            return r;
        }
    }

    /**
     * Grants fine and coarse location, then returns a plain Activity that is fully set up, to host
     * tracking.
     */
    private static Activity grantedActivity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Feeds one GPS fix at the given latitude and longitude 11.5, stamped with the current
     * wall-clock and elapsed time. The looper is idled afterwards so the location listener runs.
     */
    private static void simulate(Activity activity, double latitude) {
        // The engine asks for at most one sample per Constants.UPDATE_INTERVAL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.UPDATE_INTERVAL + 1000));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(11.5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchesCredentialsTracksAndUploadsSignedRecords() throws Exception {
        // sdkKey, secretKey and publicKey are expected to land in the app token, app secret and
        // access preferences, as asserted below.
        credentials = new MockResponse().setBody(
                "{\"data\":[{\"publicKey\":\"pub-1\",\"sdkKey\":\"sdk-1\",\"secretKey\":\"secret-1\",\"integrationKey\":\"app-key-1\"}]}");
        // A PutRecords reply with zero failed records, so the upload counts as fully successful.
        putRecords = new MockResponse().setBody("{\"FailedRecordCount\":0,\"Records\":[{},{}]}");
        credentialRequests.clear();
        Activity activity = grantedActivity();
        Results results = new Results();

        // High accuracy is expected to pick the gps provider. The credentials callback must arrive
        // before the tracking-started one.
        Client.getInstance().startTrackingLocation(activity, false, "app-key-1", null,
                Constants.PRIORITY_HIGH_ACCURACY, new PublisherCompliance(true, "cs"), results);
        assertEquals("ok Credentials setup success", results.next());
        assertTrue(results.next().startsWith("ok Location tracking started (gps)"));
        RecordedRequest credentialsRequest = credentialRequests.poll(5, TimeUnit.SECONDS);
        // The credential request body carries only the integration key passed to
        // startTrackingLocation.
        assertEquals("{\"integrationKey\":\"app-key-1\"}", credentialsRequest.getBody().readUtf8());
        PreferenceManager prefs = new PreferenceManager(activity);
        assertEquals("sdk-1", prefs.getAppToken());
        assertEquals("secret-1", prefs.getPrefAppSecret());
        assertEquals("pub-1", prefs.getPrefAppAccess());

        simulate(activity, 48.1);
        simulate(activity, 48.2);
        // Setting the package makes the broadcast reach only this app's receiver; this triggers
        // the upload of the stored batch.
        activity.sendBroadcast(new Intent(Constants.BROADCAST_SEND).setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        RecordedRequest upload = kinesis.poll(10, TimeUnit.SECONDS);
        // The upload must be a Kinesis PutRecords call signed with SigV4, using publicKey as the
        // access key and sdkKey as the stream name.
        assertEquals("Kinesis_20131202.PutRecords", upload.getHeader("X-Amz-Target"));
        assertTrue(upload.getHeader("Authorization").startsWith("AWS4-HMAC-SHA256 Credential=pub-1/"));
        JSONObject body = new JSONObject(upload.getBody().readUtf8());
        assertEquals("sdk-1", body.getString("StreamName"));
        JSONArray records = body.getJSONArray("Records");
        double latitudes = 0;
        for (int i = 0; i < records.length(); i++) {
            // Each record's Data field is Base64 of a JSON object holding one location.
            JSONObject record = new JSONObject(new String(Base64.decode(records.getJSONObject(i).getString("Data"), Base64.DEFAULT)));
            latitudes += record.getDouble("latitude");
            assertEquals("sdk-1", record.getString("app_key"));
            assertTrue(record.has("manufacturer") && !record.has("ip_address"));
        }
        // 48.1 + 48.2 = 96.3 shows that both fixes went into this one upload, whatever their
        // order. The 1e-9 delta absorbs floating-point error.
        assertEquals(96.3, latitudes, 1e-9);
        // Clearing the stored batch happens off the test thread, so this polls for up to 50 × 100
        // ms = 5 s.
        for (int i = 0; i < 50 && !prefs.getPrefLocationDataSet(PreferenceManager.PREF_PREFIX_LOCATIONS_BATCH).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(prefs.getPrefLocationDataSet(PreferenceManager.PREF_PREFIX_LOCATIONS_BATCH).isEmpty());
        assertEquals("203.0.113.7", prefs.getPrefIpAddress());
    }

    @Test
    public void credentialErrorsAndMissingConsentReachTheCallbackAndCredentialsAreKept() throws Exception {
        // The credential fetch fails with 500, so the callback must receive that status as an
        // error before tracking starts.
        credentials = new MockResponse().setResponseCode(500);
        Results results = new Results();
        Client.getInstance().startTrackingLocation(grantedActivity(), false, "app-key-2", null,
                Constants.PRIORITY_HIGH_ACCURACY, new PublisherCompliance(true, ""), results);
        assertEquals("error HTTP 500: no credentials", results.next());

        credentials = new MockResponse().setBody(
                "{\"data\":[{\"publicKey\":\"p\",\"sdkKey\":\"s\",\"secretKey\":\"k\",\"integrationKey\":\"i\"}]}");
        // This time the credentials succeed but consent is false. The credentials success must
        // still arrive, followed by the consent error.
        Client.getInstance().startTrackingLocation(grantedActivity(), false, "app-key-2", null,
                Constants.PRIORITY_BALANCED_POWER_ACCURACY, new PublisherCompliance(false, ""), results);
        assertEquals("ok Credentials setup success", results.next());
        assertEquals("error Consent not approved", results.next());

        // The credentials were kept: the next start tracks without asking the server again.
        credentialRequests.clear();
        // Balanced power accuracy is expected to use the network provider. An empty
        // credentialRequests queue shows the stored credentials were reused.
        Client.getInstance().startTrackingLocation(grantedActivity(), false, "app-key-2", null,
                Constants.PRIORITY_BALANCED_POWER_ACCURACY, new PublisherCompliance(true, ""), results);
        assertEquals("ok Location tracking started (network)", results.next());
        assertTrue(credentialRequests.isEmpty());
    }

    @Test
    public void kinesisCallsTimeOutWithinAMinuteNotHours() {
        // Reads the three timeouts from the Retrofit client's call factory. Each must be positive,
        // because 0 means no timeout in OkHttp, and at most 60 s.
        OkHttpClient client = (OkHttpClient) ApiClientKinesis.getClient(RuntimeEnvironment.getApplication()).callFactory();
        for (int timeout : new int[]{client.connectTimeoutMillis(), client.readTimeoutMillis(), client.writeTimeoutMillis()}) {
            assertTrue(timeout > 0 && timeout <= 60_000);
        }
    }
}
