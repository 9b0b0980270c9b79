package com.usercentrics.sdk.models.settings

/**
 * Whether the user gave the consent (explicit) or the SDK applied it (implicit); text is the value
 * sent as "updatedBy".
 */
enum class UsercentricsConsentType(val text: String) {
    EXPLICIT("explicit"),
    IMPLICIT("implicit"),
}
