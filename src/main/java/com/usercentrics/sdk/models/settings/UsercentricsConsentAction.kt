package com.usercentrics.sdk.models.settings

/**
 * What the user did; text is the value sent to the consent service.
 */
enum class UsercentricsConsentAction(val text: String) {
    ACCEPT_ALL_SERVICES("acceptAllServices"),
    DENY_ALL_SERVICES("denyAllServices"),
    UPDATE_SERVICES("updateServices"),
}
