/*
 * Decrypts a two-part secrets string into a JSONObject. parseEncryptedAssetFileContent calls
 * decryptAssetFileToPlaintext, which strips line breaks, splits header from payload, decrypts the
 * header with the first password and then uses that plaintext as the payload's password; both
 * steps use the second argument as salt. Any failure is logged through Timber and returns null.
 */
package com.cyrorio.liketoknowit.appsecrets

import org.json.JSONObject
import se.simbio.encryption.Encryption
import timber.log.Timber

/**
 * Decrypts the app's bundled secrets file.
 * File layout: `encryptedSessionKey::encryptedJson`; the header decrypts to the key for the payload.
 */
object AppSecretsDecrypt {

    private const val IV_SIZE = 16

    fun parseEncryptedAssetFileContent(fileString: String, assetManager1: String, assetManager2: String): JSONObject? {
        val decrypted = decryptAssetFileToPlaintext(fileString, assetManager1, assetManager2) ?: return null
        try {
            return JSONObject(decrypted)
        } catch (e: Exception) {
            Timber.e(e, "AppSecrets: decrypted payload is not valid JSON.")
            return null
        }
    }

    internal fun decryptAssetFileToPlaintext(fileString: String, assetManager1: String, assetManager2: String): String? {
        // Line breaks are removed before splitting; limit 2 keeps later "::" inside the payload,
        // so "a::b::c" gives header "a" and payload "b::c".
        val compactList = fileString.replace("\r\n", "").replace("\r", "").replace("\n", "").split("::", limit = 2)
        if (compactList.size < 2) {
            Timber.e("AppSecrets: assetManager must contain header::payload separator. Parts: ${compactList.size}")
            return null
        }

        val encryptedSessionKey = compactList[0]
        val encryptedJson = compactList[1]

        val sessionKey = decrypt(encryptedSessionKey, assetManager1, assetManager2)
        if (sessionKey.isNullOrEmpty()) {
            Timber.e("AppSecrets: failed to decrypt header (session key).")
            return null
        }

        // The decrypted header, not assetManager1, is the password for the payload.
        val jsonString = decrypt(encryptedJson, sessionKey, assetManager2)
        if (jsonString.isNullOrEmpty()) {
            Timber.e("AppSecrets: failed to decrypt JSON payload.")
            return null
        }
        return jsonString
    }

    private fun decrypt(ciphertext: String, password: String, salt: String): String? {
        val encryption = Encryption.getDefault(password, salt, ByteArray(IV_SIZE))
        // Null comes back when no Encryption instance is built or decryption fails.
        return encryption?.decryptOrNull(ciphertext)
    }
}
