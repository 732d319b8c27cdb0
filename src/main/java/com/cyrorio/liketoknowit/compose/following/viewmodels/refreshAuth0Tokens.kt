/*
 * Requests an Auth0 token refresh in this scope and, when its callback fires, launches runWhenDone
 * on the main scope, ignoring both callback arguments.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.account.auth0.Auth0

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.refreshAuth0Tokens(runWhenDone: () -> Unit) {
    Auth0
        .auth0
        .refreshTokens
        .refreshTokens(this, true) { _, _ ->
            common.CoroutineScope.mainScope.launch { invokeRunWhenDone(runWhenDone) }
        }
}
