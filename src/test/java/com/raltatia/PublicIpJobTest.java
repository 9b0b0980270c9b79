package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicIpJobTest {

    private RecordingSink run(String url) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        PermissionChecker permissions = new PermissionChecker(context);
        new SdkFixture(SdkFixture.config(new LatencyConfig(), new UdpConfig(), url, new MeasurementConfig.VideoConfig()));
        store = new DeviceInfoProvider(context);
        DevicePublicIpRepository repository = new DevicePublicIpRepository(AppGraph.getCurrent().configRepository(),
                new DeviceIpResolver(new InetAddressProvider(), new HostnameResolver(), 2000), store);
        PublicIpJob job = new PublicIpJob(repository, new DateFormatHolder(),
                new DeviceStateProvider2(cm),
                new ConnectivityCapabilityChecker(cm, permissions, new ClockProvider()), new JobIdFactory());
        RecordingSink sink = new RecordingSink();
        job.setEventSink(sink);
        job.run(7L, "public_ip_task", "endpoint", false);
        return sink;
    }

    private DeviceInfoProvider store;

    @Test
    public void reportsAndStoresTheAddressTheServerSees() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(0)) {
            RecordingSink sink = run(server.url("/ip"));
            PublicIpResult result = (PublicIpResult) sink.results.get(0);
            assertEquals("127.0.0.1", result.getPublicIp());
            assertEquals(7L, result.getTaskId());
            assertEquals("127.0.0.1", store.get("last_public_ip", ""));
            assertTrue(store.get("last_public_ips", "").contains("\"public_ip\":\"127.0.0.1\""));
        }
    }

    @Test
    public void serverDownFailsTheTask() throws Exception {
        SpeedTestServer server = new SpeedTestServer(0);
        String url = server.url("/ip");
        server.close();
        RecordingSink sink = run(url);
        assertTrue(sink.results.isEmpty());
        assertEquals(1, sink.errors.size());
    }
}
