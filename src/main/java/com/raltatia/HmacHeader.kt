package com.raltatia

import java.security.GeneralSecurityException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Signs an upload: the HMAC-SHA256 of the body keyed by the client secret, in hex. */
class HmacHeader(private val crashReporter: CrashReporter) {

    /** Null when the signature cannot be made; the upload then goes without it. */
    fun sign(payload: ByteArray, secret: String): String? = try {
        val mac = Mac.getInstance(ALGORITHM)
        mac.init(SecretKeySpec(secret.toByteArray(), ALGORITHM))
        mac.doFinal(payload).joinToString("") { "%02x".format(it) }
    } catch (e: GeneralSecurityException) {
        crashReporter.logError("Could not sign the upload", e)
        null
    }

    companion object {
        const val HEADER = "X-SIGNATURE"
        private const val ALGORITHM = "HmacSHA256"
    }
}
