package com.raltatia.sdk.domain.network

/** Changes of the network state that the SDK reacts to. */
enum class NetworkEvent { CELLULAR_CONNECTED_STATE_UPDATED, WIFI_CONNECTED_STATE_UPDATED, WIFI_ON_OFF }
