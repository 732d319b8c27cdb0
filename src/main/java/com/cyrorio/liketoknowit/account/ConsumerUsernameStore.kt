/*
 * Persists a set of user ids in private shared preferences and answers membership checks on it.
 * Every call fetches the preferences again through the application context.
 */
package com.cyrorio.liketoknowit.account

import android.content.Context
import android.content.SharedPreferences
import com.cyrorio.liketoknowit.app.RsApplication

/**
 * [UsernameLocalMark] kept in the app's preferences: the ids of the shoppers known to have a
 * username, so AutoShopperUsernameService does not pick one again.
 */
object ConsumerUsernameStore : UsernameLocalMark {
    private const val PREFS_NAME = "consumer_username_store"
    private const val KEY_SAVED_USER_IDS = "saved_username_user_ids"

    /**
     * A getter rather than a cached field, so RsApplication.appContext has to be set before the
     * first call.
     */
    private val preferences: SharedPreferences
        get() = RsApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun hasSavedUsername(userId: String): Boolean =
        preferences.getStringSet(KEY_SAVED_USER_IDS, emptySet())?.contains(userId) == true

    override fun markHasSavedUsername(userId: String) {
        // Blank ids are never stored.
        if (userId.isBlank()) return
        // Android forbids changing the set that getStringSet returns, so the plus operator builds
        // a new set instead. Adding an id that is already present leaves the set unchanged.
        val ids = preferences.getStringSet(KEY_SAVED_USER_IDS, emptySet()).orEmpty() + userId
        preferences.edit().putStringSet(KEY_SAVED_USER_IDS, ids).apply()
    }
}
