/*
 * Turns an encrypted API key into plain text with AES in CBC mode, and provides the matching
 * byte-level encrypt and decrypt. decryptApiKey derives the AES key from the master key store's
 * bytes, base64-decodes both the key and the ciphertext, and hands them to decrypt. Given the same
 * key, the output of encrypt is laid out exactly as decrypt expects.
 */
package com.raltatia

import java.nio.charset.Charset
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class Cryptor(
    private val base64Encoder: ByteStringCodec,
    private val masterKeyStore: MasterKeyStore
) {
    private val CHARSET = Charset.forName("UTF-8")

    fun decryptApiKey(encryptedApiKey: String, obfuscatedKey: String): String {
        val masterKey = masterKeyStore.getMasterKey(obfuscatedKey)
        // The master key interleaves key bytes with mask bytes; XOR them to get the base64 key
        val keyKeyLength = masterKey.size / 2
        // masterKey.size / 2 drops a trailing byte, so a 33-byte master key yields 16 key bytes
        // and 16 mask bytes.
        val keyBytes = ByteArray(keyKeyLength)
        val ivBytes = ByteArray(keyKeyLength)

        for (i in 0 until keyKeyLength) {
            keyBytes[i] = masterKey[2 * i]
            ivBytes[i] = masterKey[2 * i + 1]
        }

        val emptyKeyBytes = ByteArray(keyKeyLength)
        for (i in keyBytes.indices) {
            emptyKeyBytes[i] = (keyBytes[i].toInt() xor ivBytes[i % keyKeyLength].toInt()).toByte()
        }

        return String(
            decrypt(
                base64Encoder.decode(String(emptyKeyBytes, CHARSET)),
                base64Encoder.decode(encryptedApiKey)
            ),
            CHARSET
        )
    }

    fun encrypt(encryptionKey: ByteArray, clear: ByteArray): ByteArray {
        // A random block is prepended so that its ciphertext serves as the IV in decrypt()
        val iv = ByteArray(16)
        val secRandom = SecureRandom()
        secRandom.nextBytes(iv)
        val cleanKs = SecretKeySpec(encryptionKey, "AES")
        val managedCipher = Cipher.getInstance("AES/CBC/PKCS7Padding").apply {
            init(Cipher.ENCRYPT_MODE, cleanKs, secRandom)
        }
        val fullMessage = ByteArray(clear.size + iv.size)
        System.arraycopy(iv, 0, fullMessage, 0, iv.size)
        System.arraycopy(clear, 0, fullMessage, iv.size, clear.size)
        // Sizes: 20 clear bytes plus the 16-byte block make 36, which padding rounds up to 48
        // bytes of output.
        return managedCipher.doFinal(fullMessage)
    }

    fun decrypt(decryptionKey: ByteArray, encrypted: ByteArray): ByteArray {
        // Input under 16 bytes makes copyOfRange throw. For 48 bytes, the first 16 act as the IV
        // and the other 32 decrypt to the 20 original bytes.
        val iv = encrypted.copyOfRange(0, 16)
        val fullMessage = encrypted.copyOfRange(iv.size, encrypted.size)
        val cleanKs = SecretKeySpec(decryptionKey,
            "AES"
        )
        val managedCipher = Cipher.getInstance("AES/CBC/PKCS7Padding").apply {
            init(
                Cipher.DECRYPT_MODE,
                cleanKs,
                IvParameterSpec(iv)
            )
        }
        return managedCipher.doFinal(fullMessage)
    }
}
