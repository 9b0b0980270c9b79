package com.raltatia

/**
 * A GDPR consent helper that persists user consent in an internal key-value repository.
 *
 * @see [SdkSettings]
 */
internal class GdprConsentStore(
    private val keyValueRepository: SdkSettings,
) : PrivacyRepository {

    /**
     * Returns whether the GDPR consent has been given or not.
     */
    override fun isEnabled(): Boolean {
        // Absent key reads as false, so consent is treated as not given until explicitly stored.
        return keyValueRepository.getBoolean("gdpr_consent_given", false)
    }

    /**
     * Set if the GDPR consent has been given or not.
     * @param isGdprConsentGiven a Boolean flag indicating if consent has been given or not.
     */
    override fun setEnabled(isGdprConsentGiven: Boolean) {
        // Writes under the same key the getter reads; renaming either breaks persisted consent.
        keyValueRepository.putBoolean("gdpr_consent_given", isGdprConsentGiven)
    }
}
