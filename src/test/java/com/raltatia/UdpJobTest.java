/*
 * Runs UDP and UDP_PLUS tasks through SdkFixture against a UdpEchoServer on the loopback address,
 * and checks both the result and the sent row. fixture puts a single UdpTestConfig, with packet
 * count, echo factor, port and test name, into the UDP config.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UDP and UDP_PLUS as the SDK runs them: config tasks against a local UDP echo, stored and sent. */
@RunWith(RobolectricTestRunner.class)
public class UdpJobTest {

    private static SdkFixture fixture(int port, int packets, int echoFactor, String name) {
        UdpTestConfig test = new UdpTestConfig(echoFactor, 0, packets, 25, 100, port, 80, name, "127.0.0.1", 100, echoFactor, false);
        return new SdkFixture(SdkFixture.config(new LatencyConfig(), new UdpConfig(Collections.singletonList(test), false, "all"),
                "", new MeasurementConfig.VideoConfig()));
    }

    @Test
    public void echoThatDropsEveryFourthPacketGivesQuarterLoss() throws Exception {
        // Dropping every fourth of 20 datagrams loses the 4th, 8th, 12th, 16th and 20th, which
        // leaves 15 received and 5 lost. Echo factor 1 returns one copy of each packet.
        try (UdpEchoServer server = new UdpEchoServer(4)) {
            SdkFixture f = fixture(server.port(), 20, 1, "echo");
            UdpJobResult result = (UdpJobResult) f.runTask("udp", "UDP").get(0);
            assertEquals(20, result.getPacketsSent());
            assertEquals(15, result.getPacketsReceived());
            assertEquals(5, result.getPacketLossCount());
            assertNotNull(result.getMeanRoundTripTime());
            assertEquals("127.0.0.1", result.getIp());
            JSONObject row = f.sendResults().getJSONObject(0);
            assertEquals(20, row.getInt("UDP_PACKETS_SENT"));
            // UDP_RECEIVED_TIMES is a JSON array inside a string, with one entry per received
            // packet.
            assertEquals(15, new JSONArray(row.getString("UDP_RECEIVED_TIMES")).length());
        }
    }

    @Test
    public void serverDownReceivesNothing() throws Exception {
        // The server is closed before the job runs, so nothing echoes and every sent packet counts
        // as lost.
        UdpEchoServer server = new UdpEchoServer(0);
        int port = server.port();
        server.close();
        UdpJobResult result = (UdpJobResult) fixture(port, 20, 1, "echo").runTask("udp", "UDP").get(0);
        assertEquals(0, result.getPacketsReceived());
        assertEquals(result.getPacketsSent(), result.getPacketLossCount());
    }

    @Test
    public void udpPlusRecordsEveryEchoOfEachPacket() throws Exception {
        try (UdpEchoServer server = new UdpEchoServer(0)) {
            // Echo factor 2 makes the server send each of the 10 packets back twice.
            SdkFixture f = fixture(server.port(), 10, 2, "plus");
            String events = ((UdpPlusResult) f.runTask("udpp", "UDP_PLUS").get(0)).getEvents();
            // Counts occurrences by splitting on the quoted label: n occurrences give n + 1
            // pieces, which here means 10 SENT and 20 RECEIVED events.
            assertEquals(10, events.split("\"SENT\"").length - 1);
            assertEquals(20, events.split("\"RECEIVED\"").length - 1);
            JSONObject row = f.sendResults().getJSONObject(0);
            assertEquals("plus", row.getString("UDPP_TEST_NAME"));
            // The sent row carries the events string unchanged.
            assertEquals(events, row.getString("UDPP_EVENTS"));
        }
    }
}
