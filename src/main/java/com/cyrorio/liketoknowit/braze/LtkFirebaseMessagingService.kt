/*
 * Handles FCM token refreshes by logging the token's length and blankness along with whether a
 * creator Braze session and a user ID exist. It then passes the token to Braze, clears the boot
 * push registration hash, and reruns boot registration on a background coroutine.
 */
package com.cyrorio.liketoknowit.braze

import com.braze.push.BrazeFirebaseMessagingService
import com.cyrorio.liketoknowit.account.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Extends Braze's [BrazeFirebaseMessagingService]. `onNewToken` hands the new FCM token to Braze
 * and then reruns the boot push registration with it.
 */
class LtkFirebaseMessagingService : BrazeFirebaseMessagingService() {
    /**
     * SupervisorJob stops one failed launch from cancelling the scope, so later token refreshes
     * can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onNewToken(newToken: String) {
        val hasCreatorSession = RsBrazeManager.isActiveCreatorBrazeSession()
        val hasMappedUser = User.getCurrentUser()?.userId?.isNotBlank() == true
        Timber.d(
            "BrazeFSM: ANDROID-1676-PUSH " +
                "FCM onNewToken fired len=%d blank=%s activeCreatorSession=%s userPresent=%s",
            newToken.length,
            newToken.isBlank(),
            hasCreatorSession,
            hasMappedUser,
        )
        super.onNewToken(newToken)
        // This runs before the launch below, so the boot pass never starts until the hash is
        // cleared.
        RsBrazeManager.clearBootPushRegistrationHash()
        scope.launch {
            // Catching here keeps a failure from escaping the coroutine as an uncaught exception.
            try {
                RsBrazeManager.runBootPushRegistrationIfNeeded(newToken)
            } catch (t: Throwable) {
                Timber.w(t, "BrazeFSM: onNewToken boot-pass error")
            }
        }
    }
}
