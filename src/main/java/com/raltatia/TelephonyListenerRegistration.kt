/*
 * Invoked as a no-argument function, this builds a phone state update receiver from the owner's
 * own dependencies and stores it on the owner. It then attaches the owner as service state, signal
 * strength, display info and physical channel listener, and finally starts listening.
 */
package com.raltatia

/**
 * Creates the owner's phone state receiver and registers the owner for all of its callbacks.
 */
class TelephonyListenerRegistration(private val owner: PhoneStateRepository) : () -> Unit {
    override fun invoke() {
        owner.phoneStateUpdateReceiver =
            with(owner) {
                phoneStateListenerFactory.createPhoneStateUpdateReceiver(
                    telephonyManager, deviceSdk,
                    permissionChecker, telephonyPhysicalChannelConfigMapper,
                    parentApplication, executor,
                    configRepository
                )
            }

        // These reads go through the receiver assigned just above, so that assignment must come
        // first.
        PhoneStateRepository.getPhoneStateUpdateReceiver(owner)
            .addServiceStateChangedListener(owner)
        PhoneStateRepository.getPhoneStateUpdateReceiver(owner)
            .addSignalStrengthChangeListener(owner)
        PhoneStateRepository.getPhoneStateUpdateReceiver(owner)
            .addTelephonyDisplayInfoListener(owner)
        PhoneStateRepository.getPhoneStateUpdateReceiver(owner)
            .addPhysicalChannelConfigChangedListener(owner)

        // Started only after all four listener kinds are attached.
        PhoneStateRepository.getPhoneStateUpdateReceiver(owner).startListening(owner)
    }
}
