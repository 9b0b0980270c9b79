package com.raltatia

/** The device's hardware, as the result upload's installation facts keep it (they read Build directly). */
class DeviceHardware
