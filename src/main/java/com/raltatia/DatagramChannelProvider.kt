package com.raltatia

import java.nio.channels.DatagramChannel

/** Opens the UDP channels of the echo tests. */
open class DatagramChannelProvider {
    open fun open(): DatagramChannel = DatagramChannel.open()
}
