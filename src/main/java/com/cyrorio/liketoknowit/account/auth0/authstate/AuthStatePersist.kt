/*
 * Serialises the AppAuth state held in the shared Auth0 config to JSON in preferences and reads it
 * back. readAuthState fills the config only when it is empty, and writeAuthState mirrors the
 * config's current state. updateAuthState folds a browser result into the state, then writes it.
 */
package com.cyrorio.liketoknowit.account.auth0.authstate

import android.content.Intent
import android.content.SharedPreferences
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.Auth0Authenticate
import net.openid.appauth.AuthState
import org.json.JSONException
import timber.log.Timber

/**
 * Keeps the AppAuth [AuthState] of the session (Auth0Config.auth0State) across process starts. It
 * is written to the encrypted preferences of User when they exist, else to [preferences].
 */
class AuthStatePersist(private val preferences: SharedPreferences) {

    /**
     * Chosen again on every access. If the encrypted preferences appear or vanish between calls,
     * reads and writes switch stores, and a state kept in the other store is not seen.
     */
    private val store: SharedPreferences
        get() = User.getEncryptedPreferences() ?: preferences

    /**
     * Loads the stored state into the config when the config holds none yet and a user is signed
     * in, and returns the config's state. A signed-out user starts from a new state.
     */
    fun readAuthState(): AuthState? {
        val config = Auth0.auth0.config
        // A state already in memory wins over the stored one. Nothing is loaded while signed out,
        // so a signed-out session is not revived from storage.
        if (config.auth0State == null && User.currentUser?.isLoggedIn == true) {
            store.getString(KEY_AUTH_STATE, null)?.let { json ->
                try {
                    config.auth0State = AuthState.jsonDeserialize(json)
                } catch (e: JSONException) {
                    Timber.e(e, "readAuthState: stored state unreadable, dropped")
                    // Removing the unreadable entry stops every later read from failing the same
                    // way. The config's state then stays null.
                    store.edit().remove(KEY_AUTH_STATE).apply()
                }
            }
        }
        return config.auth0State
    }

    fun writeAuthState() {
        val state = Auth0.auth0.config.auth0State
        store.edit().apply {
            // A null state deletes the key, so a cleared session cannot be loaded back later.
            if (state == null) remove(KEY_AUTH_STATE) else putString(KEY_AUTH_STATE, state.jsonSerializeString())
        }.apply()
    }

    /**
     * Takes the authorization response or error that the browser sign-in returned in [data] into
     * the state, stores it and hands both on.
     */
    fun updateAuthState(data: Intent?): Auth0Authenticate.AuthRespEx {
        val respEx = Auth0.auth0.getAuth0ResponseAndException(data)
        // With no state in memory or in the store, a new AuthState is set on the config first, so
        // that writeAuthState below saves it.
        val state = readAuthState() ?: AuthState().also { Auth0.auth0.config.auth0State = it }
        // AppAuth requires exactly one of resp and ex to be non-null here and throws
        // IllegalArgumentException otherwise.
        state.update(respEx.resp, respEx.ex)
        writeAuthState()
        return respEx
    }

    companion object {
        const val KEY_AUTH_STATE = "auth0_auth_state"
    }
}
