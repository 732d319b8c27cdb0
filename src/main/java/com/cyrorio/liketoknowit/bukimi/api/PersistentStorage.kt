/*
 * Reads and writes one token string under a fixed key in whichever preferences file is current.
 * Switching to encrypted storage replaces that file for all later reads and writes.
 */
package com.cyrorio.liketoknowit.bukimi.api

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Keeps the Bukimi auth token (a JSON string) between runs. Plain preferences by default;
 * [setEncryptedPrefsForUserSerialization] moves the storage to encrypted preferences.
 */
class PersistentStorage(private val context: Context) {

    /**
     * This is a var because the encrypted switch replaces it, so a token written to the plain file
     * before the switch is not read afterwards.
     */
    private var prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val persistedAuthToken: String?
        get() = prefs.getString(KEY_AUTH_TOKEN, null)

    fun persistAuthToken(token: String) {
        // The edit block applies the change asynchronously: the new value can be read from memory
        // at once, but it reaches disk later.
        prefs.edit { putString(KEY_AUTH_TOKEN, token) }
    }

    fun setEncryptedPrefsForUserSerialization() {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        prefs = EncryptedSharedPreferences.create(
            context,
            ENCRYPTED_PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    companion object {
        private const val PREFS_NAME = "bukimi_storage"
        private const val ENCRYPTED_PREFS_NAME = "bukimi_storage_encrypted"
        private const val KEY_AUTH_TOKEN = "auth_token"
    }
}
