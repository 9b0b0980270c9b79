package com.raltatia;

/**
 * The notifier of the device-shutdown trigger; it adds no behaviour of its own to the base class.
 */
public final class DeviceShutdownNotifier extends BaseNotifier {

}
