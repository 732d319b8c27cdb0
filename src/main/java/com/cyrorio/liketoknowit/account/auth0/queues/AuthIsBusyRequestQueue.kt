/*
 * Holds auth requests that arrive while other auth work is busy and replays them later, oldest
 * first. Each item carries a login type, the sign-up header at creation, and two deferred actions
 * that share one callback: a token refresh and a web login. queueRequest either lets the caller go
 * ahead or appends the item, and each processQueue call then runs one action of the oldest item.
 */
package com.cyrorio.liketoknowit.account.auth0.queues

import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.LoginType
import net.openid.appauth.AuthorizationException
import timber.log.Timber

class AuthIsBusyRequestQueue {
    private var item: AuthRequestQueueItem? = null
    private val requestQueue: MutableList<AuthRequestQueueItem> = mutableListOf()

    val requestQueueSize get() = requestQueue.size

    fun createRequestQueueItem(
        loginType: LoginType?,
        runWhenDone: (Boolean, AuthorizationException?) -> Unit
    ) = AuthRequestQueueItem(
        loginType = loginType,
        signUpHeader = Auth0.auth0.signUpHeader,
        refreshTokens = { Auth0.auth0.refreshTokens.refreshTokensDoNotQueueRequest(runWhenDone) },
        webAuth = {
            Auth0.auth0.webAuth.webAuth(
                loginType ?: LoginType.LOGIN,
                Auth0.auth0.isInSignUpFlow(),
                Auth0.auth0.signUpHeader,
                AuthIsBusyRequestQueue::class.java.simpleName,
                runWhenDone = runWhenDone
            )
        }
    )

    /**
     * Returns true and queues nothing when isDoNotQueue is true, which is the default; otherwise
     * it appends the item, records it in item and returns false.
     */
    fun queueRequest(requestItem: AuthRequestQueueItem, isDoNotQueue: Boolean = true): Boolean {
        Timber.d("(+): NOT Queueing requests")
        if (isDoNotQueue) {
            Timber.d("(+): NOT Queueing requests")
            return true
        } else {
            item = requestItem
            Timber.d("(+): <<<<< adding to request queue(${requestQueue.size + 1})")
            requestQueue.add(item!!)
            return false
        }
    }

    fun processQueue() {
        Timber.d("(+): processQueue(), size: ${requestQueue.size}")
        // Does nothing until queueRequest has queued at least once, since only that path sets
        // item; each call runs at most one entry.
        if (requestQueue.isNotEmpty() && item != null) {
            // The oldest entry picks the branch and supplies the action that is run.
            val item = requestQueue.removeAt(0)

            // Example: an item with a null loginType but a non-null sign-up header takes the else
            // branch, and its webAuth action runs as LOGIN.
            when {
                (item.loginType == null) && (item.signUpHeader == null) -> {
                    Timber.d("(+): >>>>> popping (refreshTokensInternal { }) off queue")
                    item.refreshTokens.invoke()
                }
                else -> {
                    Timber.d("(+): >>>>> popping webAuth() off queue: ${item.loginType}")
                    item.webAuth.invoke()
                }
            }
        }
    }

    class AuthRequestQueueItem(
        val loginType: LoginType?,
        val signUpHeader: String?,
        val refreshTokens: () -> Unit,
        val webAuth: () -> Unit
    )
}
