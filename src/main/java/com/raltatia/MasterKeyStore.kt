package com.raltatia

/**
 * Gives the master key that [Cryptor] opens the client key with. The master key is hidden and not
 * part of this program, so nothing here implements it.
 */
interface MasterKeyStore {
    fun getMasterKey(obfuscatedKey: String): ByteArray
}
