/*
 * Checks that a TRACEROUTE job traces the host measured by the job before it in the same task.
 * Without an earlier measurement, the job reports one error and no result.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltatia.sdk.data.job.JobType;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TRACEROUTE, run in a config task after the job that measured a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class TracerouteJobTest {

    @Test
    public void tracesTheServerTheTaskMeasured() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(1000)) {
            List<JobResult> stored = SdkFixture.video(server.url("/down"), 500, 1000).runTask("trace_task", "NEW_VIDEO", "TRACEROUTE");
            // Stored results come back in job order, so index 1 is the traceroute that ran after
            // NEW_VIDEO. Its last hop is the loopback server itself.
            TracerouteResult result = (TracerouteResult) stored.get(1);
            assertTrue(result.getReached());
            assertEquals("127.0.0.1", result.getIp());
            JSONArray hops = new JSONArray(result.getHops());
            assertEquals("127.0.0.1", hops.getJSONObject(hops.length() - 1).getString("ip"));
        }
    }

    @Test
    public void noMeasuredServerFailsTheTask() {
        new SdkFixture(MeasurementConfig.defaultConfig());
        // The job is built and run directly with a recording sink, so no earlier job has measured
        // a server.
        Job job = new JobFactory(AppGraph.getCurrent()).createTask(JobType.TRACEROUTE, "trace_task");
        RecordingSink sink = new RecordingSink();
        job.setEventSink(sink);
        job.run(9L, "trace_task", "endpoint", false);
        assertTrue(sink.results.isEmpty());
        assertEquals(1, sink.errors.size());
    }
}
