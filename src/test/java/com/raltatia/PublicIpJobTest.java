/*
 * Runs PUBLIC_IP as a config task against a local server and follows the address it reports. The
 * address appears in the stored result, in the settings under last_public_ip, and in the uploaded
 * row. A closed server instead yields a single failure event to the client.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PUBLIC_IP as the SDK runs it: a config task asks the config's URL (a local server) for the address. */
@RunWith(RobolectricTestRunner.class)
public class PublicIpJobTest {

    /**
     * The url is the config URL that the job asks for the address.
     */
    private static SdkFixture fixture(String url) {
        return new SdkFixture(SdkFixture.config(new LatencyConfig(), new UdpConfig(), url, new MeasurementConfig.VideoConfig()));
    }

    @Test
    public void storesAndSendsTheAddressTheServerSees() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(0)) {
            SdkFixture f = fixture(server.url("/ip"));
            PublicIpResult result = (PublicIpResult) f.runTask("ip_task", "PUBLIC_IP").get(0);
            assertEquals("127.0.0.1", result.getPublicIp());
            // The job also keeps the last address in the SDK's settings.
            assertEquals("127.0.0.1", new SdkSettings(f.context).get("last_public_ip", ""));
            assertEquals("127.0.0.1", f.sendResults().getJSONObject(0).getString("PUBLIC_IP"));
        }
    }

    @Test
    public void serverDownFailsTheTask() throws Exception {
        SpeedTestServer server = new SpeedTestServer(0);
        // The URL is taken before closing, so the port is one where nothing listens.
        String url = server.url("/ip");
        server.close();
        SdkFixture f = fixture(url);
        assertTrue(f.runTask("ip_task", "PUBLIC_IP").isEmpty());
        // A failed task reports "failed <error>" to the client binder, here only once.
        assertEquals(List.of("failed public ip unknown"), f.client.events);
    }
}
