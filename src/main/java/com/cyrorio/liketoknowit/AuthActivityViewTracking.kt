/*
 * Suspends until Auth0.auth0 reports it is not busy, then records one view-tracking event for the
 * slug, logging rather than rethrowing any failure.
 */
package com.cyrorio.liketoknowit

import androidx.compose.runtime.snapshotFlow

import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.appeventtracking.Eventing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

import timber.log.Timber

internal class AuthActivityViewTracking(private val authViewSlug: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Wait until Auth0 is no longer busy before tracking the view.
        snapshotFlow<Boolean> { Auth0.auth0.isAuth0Busy() }
            .first { !it }
        // A failure in Eventing is caught and logged with the slug, so the coroutine running this
        // completes normally.
        try {
            Eventing.viewTracking(authViewSlug, null)
        } catch (e: Throwable) {
            Timber.w(e, "[SP-EVENT] auth viewTracking failed: %s", authViewSlug)
        }
    }
}
