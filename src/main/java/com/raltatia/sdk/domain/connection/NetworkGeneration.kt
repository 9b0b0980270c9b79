package com.raltatia.sdk.domain.connection

/** The generation of the network a connection runs on. */
enum class NetworkGeneration { UNKNOWN, TWO_G, THREE_G, FOUR_G, FIVE_G, WIFI }
