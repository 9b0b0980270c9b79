/*
 * Runs the PUBLIC_IP job. It reads the address from the repository's config snapshot and stores it
 * with the current time, network type and non-VPN capability. It then completes the task and
 * reports a PublicIpResult holding that address and the device IPs JSON. A null snapshot reports a
 * job error and fails the task instead.
 */
package com.raltatia

import com.raltatia.sdk.data.job.JobType

/**
 * Asks the configured public-IP server which address it sees, stores it per connection type, and
 * reports it with the device's interface addresses. No answer fails the task.
 */
class PublicIpJob(
    private val publicIpRepository: DevicePublicIpRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val networkCapability: NetworkCapability,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory) {

    private val jobName = JobType.PUBLIC_IP.name

    override fun getJobName() = jobName

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManual: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isManual)
        val publicIp = publicIpRepository.getConfigSnapshot()
        // The early return means that, on this path, nothing is stored and no result reaches the
        // event sink.
        if (publicIp == null) {
            eventSink?.onJobError(jobName, "public ip unknown")
            failTask(taskId, taskName)
            return
        }
        // One timestamp serves both the stored entry and the result, so the two always carry the
        // same time.
        val time = dateTimeRepository.currentTimeMillis()
        publicIpRepository.storePublicIp(
            PublicIpInfo(publicIp, time, networkStateRepository.networkType, networkCapability.hasNotVpnCapability())
        )
        val result = PublicIpResult(
            getJobId(), taskId, taskName, jobName, dataEndpoint, time,
            publicIp, publicIpRepository.getDeviceIpsJson()
        )
        completeTask(taskId, taskName)
        eventSink?.onJobResult(jobName, result)
    }
}
