/*
 * Persists whether the user accepted the creator chat terms in private shared preferences,
 * defaulting to false until setAcceptedTerms stores a value. Preferences are fetched from the
 * application context on every access.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import com.cyrorio.liketoknowit.app.RsApplication

object ChatWelcomeStore {
    private const val PREFS_NAME = "ltk_creator_chat_prefs"
    private const val KEY_ACCEPTED_TERMS = "com.cyrorio.ltk.CreatorChat.acceptedTerms"

    private val prefs: SharedPreferences
        get() = RsApplication.appContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun hasAcceptedTerms(): Boolean = prefs.getBoolean(KEY_ACCEPTED_TERMS, false)

    fun setAcceptedTerms(accepted: Boolean) {
        prefs.edit { putBoolean(KEY_ACCEPTED_TERMS, accepted) }
    }
}
