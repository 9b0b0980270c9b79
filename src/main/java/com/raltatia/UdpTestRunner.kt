/*
 * One reader thread and one single-thread scheduled executor share the channel and one start time.
 * The sender adds to the sent list and the reader adds matching echoes to the received list. Two
 * latches make run wait until both sides report they are done, and only then are the lists turned
 * into counts, round trips and stats. Setup failures go to errorCallback, and a result is still
 * built from whatever was collected.
 */
package com.raltatia

import android.content.Context
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Runs one UDP echo test: binds a channel to local_port, connects it to url:remote_port, reads
 * echoes on one thread while UdpSender sends number_packets_to_send packets at the target rate,
 * then counts what came back (matched by session id) into a UdpTestResult.
 */
class UdpTestRunner(
    private val serviceStateMonitor: ServiceStateMonitor?,
    private val socketProvider: DatagramChannelProvider,
    private val config: UdpRunConfig
) {
    /**
     * Gets sender errors, reader errors through the shared reporter, and any setup exception
     * caught in run.
     */
    var errorCallback: ErrorCallback? = null
    var listener: ResultListener? = null

    interface ResultListener {
        fun onTestStarted()
        fun onPacketSent(packet: UdpPacket?)
        fun onPacketReceived(packet: UdpPacket?)
        fun onTestFinished(udpTestResult: UdpTestResult)
    }

    /** Blocks until the packets are sent and the echoes are in, or the reader's timeout ends it. */
    fun run(context: Context) {
        val testConfig = config.toTestConfig()
        // Both lists are filled from other threads, so reading them by iteration below locks them.
        val sent = Collections.synchronizedList(ArrayList<UdpPacket>())
        val received = Collections.synchronizedList(ArrayList<UdpPacket>())
        val sendDone = CountDownLatch(1)
        val readDone = CountDownLatch(1)
        // Every packet carries this random 4-byte id, and echoes with any other id are dropped by
        // the reader listener.
        val sessionId = ByteArray(4).also { UdpPacket.random.nextBytes(it) }
        // Echoes expected back, e.g. 10 packets at echo factor 3 expect 30.
        val expected = testConfig.numberPacketsToSend * testConfig.echoFactor
        val reporter = ErrorReporter { e -> errorCallback?.onError(e) }
        var ip: String? = null
        var host: String? = null
        listener?.onTestStarted()
        serviceStateMonitor?.start(null)
        val executor = Executors.newSingleThreadScheduledExecutor()
        try {
            val hostName = if (testConfig.url.contains("://")) URI(testConfig.url).host else testConfig.url
            val address = InetAddress.getByName(hostName)
            ip = address.hostAddress
            host = hostName
            val channel = socketProvider.open()
            channel.bind(InetSocketAddress(testConfig.localPort))
            channel.connect(InetSocketAddress(address, testConfig.remotePort))
            val startNanos = NanoClock.elapsedNanos()
            // The additional packets are the extra echoes beyond one per packet, e.g. 30 − 10 =
            // 20, so the reader expects 30 a round.
            val session = UdpSessionConfig(
                testConfig.numberPacketsToSend, expected - testConfig.numberPacketsToSend,
                testConfig.payloadLengthBytes, testConfig.targetSendRateKbps
            )
            lateinit var reader: UdpEchoReader
            reader = UdpEchoReader(session, channel, object : UdpReaderListener {
                override fun onStarted() {}
                override fun onPacketReceived(packet: UdpPacket) {
                    if (!packet.testId.contentEquals(sessionId)) return
                    received.add(packet)
                    listener?.onPacketReceived(packet)
                    // Reaching the expected count ends reading at once instead of waiting for the
                    // reader's own end.
                    if (received.size >= expected) reader.notifyFinished()
                }

                // Either a normal end or an error releases the wait on the reading side.
                override fun onFinished(packets: ArrayList<UdpPacket>?) = readDone.countDown()
                override fun onError(e: Exception) {
                    readDone.countDown()
                }
            }, reporter)
            // The reader starts before the send loop is scheduled. It shares startNanos with the
            // sender, so send and receive times count from the same zero.
            thread(name = "UdpReader") { reader.startReceiving(startNanos) }
            val sender = UdpSender(testConfig, channel, sessionId, object : UdpTestListener {
                override fun onPacketSent(packet: UdpPacket?) {
                    if (packet != null) sent.add(packet)
                    listener?.onPacketSent(packet)
                }

                override fun onAllPacketsSent(packets: ArrayList<UdpPacket>?) = sendDone.countDown()
                override fun onError(e: Exception) {
                    errorCallback?.onError(e)
                }
            }, reporter)
            val loop = sender.SendLoop(executor, testConfig.numberPacketsToSend, ObserverAdapter(sender), startNanos)
            // Scheduled from the executor's own thread, so the loop can't cancel a future not yet set.
            executor.execute { sender.future = executor.schedule(loop, 0L, TimeUnit.MILLISECONDS) }
            // Returns only once the sender reports all sent and the reader has finished or failed.
            sendDone.await()
            readDone.await()
        } catch (e: Exception) {
            errorCallback?.onError(e)
        } finally {
            // This also runs after a failure, stopping any pending send and the service-state
            // monitor.
            executor.shutdownNow()
            serviceStateMonitor?.stop()
        }
        // Each round trip is in ms, e.g. sent at 1,000 µs and received at 26,000 µs gives 25.0.
        val rtts = synchronized(received) {
            received.map { (it.elapsedReceivedTimeMicros - it.elapsedSendTimeMicros) / 1000.0 }
        }
        // Loss is sent × echo factor − received, so 10 × 3 − 27 gives 3, with surplus echoes
        // clamped to 0. The result is partial when fewer packets were sent than configured.
        listener?.onTestFinished(
            UdpTestResult(
                sent.size,
                received.size,
                maxOf(0, sent.size * testConfig.echoFactor - received.size),
                if (rtts.isEmpty()) null else rtts.average(),
                ip,
                host,
                UdpStats(synchronized(sent) { sent.map { it.elapsedSendTimeMicros } }, testConfig.payloadLengthBytes,
                    testConfig.echoFactor, testConfig.targetSendRateKbps),
                UdpStats(synchronized(received) { received.map { it.elapsedReceivedTimeMicros } },
                    testConfig.payloadLengthBytes, testConfig.echoFactor, testConfig.targetSendRateKbps),
                sent.size < testConfig.numberPacketsToSend,
                serviceStateMonitor?.lastServiceState?.toString(),
                testConfig.testName
            )
        )
    }
}
