/*
 * Runs one boot-time push registration while holding the shared boot-push mutex. It reads the
 * stored registration hash again after taking the lock, because another caller may have registered
 * the same token while this one waited. Only a different hash reaches the role-scoped
 * registration, which receives a masked user id.
 */
package com.cyrorio.liketoknowit.braze

import android.content.SharedPreferences

import kotlinx.coroutines.sync.withLock

import timber.log.Timber

internal suspend fun runBootPushRegistrationTask(
    prefs: SharedPreferences,
    hash: String,
    targetWorkspace: BrazeWorkspace,
    token: String,
    resolvedApiKey: String,
    activeCreatorSession: Boolean,
    userId: String,
) {
    RsBrazeManager.brazeBootPushMutex.withLock {
        val lastVerified = prefs.getString("last_registered_hash", null)
        if (lastVerified == hash) {
            Timber.d("BrazeFSM: ANDROID-1676-PUSH bootPush skip, registered while waiting for lock ws=%s", targetWorkspace)
            return
        }
        RsBrazeManager.runBootPushRoleScopedRegistration(
            token,
            prefs,
            hash,
            resolvedApiKey,
            targetWorkspace,
            activeCreatorSession,
            RsBrazeManager.userIdTailSafe(userId),
        )
    }
}
