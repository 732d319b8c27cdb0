/*
 * Gives the debug menu a view model whose one action starts a background token refresh, tagged
 * with this class's simple name, and logs the result and any exception at debug level.
 */
package com.cyrorio.liketoknowit.settings

import androidx.lifecycle.ViewModel
import com.cyrorio.liketoknowit.account.auth0.refresh.BackgroundRefreshTokens
import timber.log.Timber

/**
 * The debug menu's account actions.
 */
class DebugMenuViewModel : ViewModel() {

    /** Runs the token refresh that a 403 answer of the API starts, and logs its outcome. */
    fun do403refresh() {
        BackgroundRefreshTokens().refreshTokens(DebugMenuViewModel::class.java.simpleName) { refreshed, exception ->
            Timber.d(exception, "debug 403 refresh: refreshed=%s", refreshed)
        }
    }
}
