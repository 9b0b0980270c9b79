/*
 * Exercises the SDK's static entry points inside a Robolectric app: initialisation through the
 * task service, persisted collection consent, a stable client id and the forget-user request. Two
 * tests build a second AppGraph and call init on it, which shows that consent and the client id
 * come back from the app's storage rather than from the first graph in memory. flushSdkWork blocks
 * until an empty task has run on the current graph's IO executor. SdkFixture.settle runs after
 * each test.
 */
package com.raltatia.sdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import com.raltatia.AppGraph;
import com.raltatia.HttpRightToBeForgottenProcessor;
import com.raltatia.sdk.data.task.TaskService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/** The SDK's public calls, as the app makes them. */
@RunWith(RobolectricTestRunner.class)
public class RaltatiaSdkTest {
    @After
    public void settle() throws Exception {
        // JUnit calls @After methods whether the test passed or failed, so settling happens on
        // every path.
        com.raltatia.SdkFixture.settle();
    }

    /** The client key VelriMex passes (encrypted). */
    private static final String APP_KEY = "Y7NOy+CZ5sNeAHOv7UqRGx00ILF+65U7C7cfdiquSfb2721L2/1ewm+MPrXzlE4h1vJ41qQM+Y83eEH9LUkrEiJe7jdjFOMh/GnliMVFEUhgQV1tbqJbSnaJmirkbzjZHuerOnrchuNGAwqrTT9ld5Kg4sH4FI33294MjPlwcDsUS2EZOBlnDjj74g7xd3S6h3vrw5FQrXknzg10LpCyfvy8swnj9Ovt8lwLFWXIVTLuW9CSlR16nmV/hQnwHfBPn031HIEC3z4YEHy/eXCc/I8RS2tHZG+p3tjJ1IrF6a0ImdesJr9HeTrKjzo/oCuhoywZHB1G13DhN1zSaVt1lPpfzB15ZEKA1O39nBZHDNzZLGuwGuKzLljgdNMKCwM1s86WvNkPQ5f3i4ehXappnKcaGiYELNHMllfnws16Mxv/hUIr744+FAwuggnDPkQoCMcwTKhWSW7uZQ2juPwHSh9BRwdtgCMOYoOvcqJosvuctwmKZ8NTLfqxu8zc/6sztifntR2ZizuaY/oVJlVLvvqzSQoqLzJS9ehUpji33oY=";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Submits a no-op task and blocks for it. If the executor does not reach the task within 10 s,
     * get throws a TimeoutException and the test fails.
     */
    private static void flushSdkWork() throws Exception {
        AppGraph.getCurrent().getIoExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    /**
     * The shadow ActivityManager lists this pid under the package name plus the SDK's process
     * suffix, so code that looks up the current process's name sees the SDK process.
     */
    private void becomeSdkProcess() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":raltatia_sdk", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    @Test
    public void initialiseWithTheAppKeyLeavesTheSdkUnconfiguredAndSaysWhy() throws Exception {
        RaltatiaSdk.initialise(app, APP_KEY);
        // initialise is expected to start TaskService rather than do its work inline. The intent
        // is taken from the shadow app so it can be replayed into a real service below.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(TaskService.class.getName(), sent.getComponent().getClassName());

        becomeSdkProcess();
        // Replays the captured intent into a created service with flags 0 and startId 1. The
        // process is switched first so the service runs as if in the SDK's own process.
        Robolectric.buildService(TaskService.class, sent).create().startCommand(0, 1);
        flushSdkWork();

        // With this key the config stays unconfigured and the initialiser never starts, and the
        // reason must appear in the log under the RaltatiaSdk tag.
        assertFalse(AppGraph.getCurrent().getSdkConfig().isConfigured());
        assertFalse(AppGraph.getCurrent().getInitialiser().isStarted());
        assertTrue(ShadowLog.getLogsForTag("RaltatiaSdk").stream()
                .anyMatch(log -> log.msg.contains("client key is encrypted")));
    }

    @Test
    public void dataCollectionConsentIsPersisted() {
        // Consent is off in a fresh app, before anything has been stored.
        assertFalse(RaltatiaSdk.dataCollectionEnabled(app));

        RaltatiaSdk.startDataCollection(app);
        // A separately initialised graph reading the consent as enabled shows that
        // startDataCollection wrote it to storage.
        AppGraph fresh = new AppGraph();
        fresh.init(app);
        assertTrue(fresh.getCollectionConsent().isEnabled());

        RaltatiaSdk.stopDataCollection(app);
        assertFalse(RaltatiaSdk.dataCollectionEnabled(app));
    }

    @Test
    public void clientIdIsKeptAcrossRuns() {
        String id = RaltatiaSdk.getClientId(app);
        AppGraph fresh = new AppGraph();
        fresh.init(app);

        assertFalse(id.isEmpty());
        // The id must be non-empty and equal to what a newly initialised graph's device id
        // provider returns, so it is persisted rather than regenerated.
        assertEquals(id, fresh.getDeviceIdProvider().get());
    }

    @Test
    public void forgetUserPostsToTheEndpointAndReportsTheResult() throws Exception {
        // try-with-resources shuts the server down even when an assertion fails.
        try (MockWebServer server = new MockWebServer()) {
            // MockWebServer serves queued responses in order, so the first forget request gets 200
            // and the second gets 500.
            server.enqueue(new MockResponse().setResponseCode(200));
            server.enqueue(new MockResponse().setResponseCode(500));
            // Binds to loopback on port 0, which lets the OS pick a free port.
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            RaltatiaSdk.startDataCollection(app);
            // Points the forget-user processor at the mock server by overwriting its endpoint
            // setting.
            AppGraph.getCurrent().getSettings().putString(
                    HttpRightToBeForgottenProcessor.KEY_ENDPOINT, server.url("/rtbf").toString());

            // A 200 must report true, send a POST whose JSON device_id is the client id, and leave
            // data collection switched off afterwards.
            assertTrue(forget());
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("POST", request.getMethod());
            assertEquals(RaltatiaSdk.getClientId(app),
                    new JSONObject(request.getBody().readUtf8()).getString("device_id"));
            assertFalse(RaltatiaSdk.dataCollectionEnabled(app));

            // The second queued response is a 500, which must reach the callback as false.
            assertFalse(forget());
        }
    }

    /**
     * Bridges the callback to a blocking value. The test fails if no result arrives within 10 s.
     */
    private boolean forget() throws Exception {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        RaltatiaSdk.requestToForgetCurrentUser(app, result::complete);
        return result.get(10, TimeUnit.SECONDS);
    }
}
