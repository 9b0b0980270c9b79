/*
 * Adapts speed-test callbacks into job progress events. Only stage updates produce output; stage
 * start, stage end and errors are ignored.
 */
package com.raltatia

import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult

/** Reports a speed test's samples as the job's progress while it runs. */
internal class SpeedProgress(
    private val job: Job,
    private val measurement: SpeedMeasurementResult,
    private val toResult: (SpeedMeasurementResult) -> JobResult
) : BaseSpeedTest.Callback {
    override fun onStageStart(result: SpeedMeasurementResult?) {}
    override fun onStageUpdate(result: SpeedMeasurementResult?) {
        // Converts the measurement captured at construction, not the callback's argument. Nothing
        // is sent once the job is inactive or when it has no event sink.
        if (job.isJobStillActive()) job.eventSink?.onJobProgress(job.getJobName(), toResult(measurement))
    }

    override fun onStageEnd(result: SpeedMeasurementResult?) {}
    override fun onError(error: Exception) {}
}
