package com.cyrorio.liketoknowit.compose.splash

/**
 * Decides whether the splash screen should show the offline snackbar.
 *
 * The snackbar is shown only when:
 *  - The user is currently offline, and
 *  - The user has not dismissed it.
 */
object SplashOfflineSnackbarGate {
    /**
     * @return `true` if the offline snackbar should be displayed.
     */
    fun shouldShow(isNetworkAvailable: Boolean, isUserDismissed: Boolean): Boolean {
        // Being offline is not enough on its own. Once dismissed, the snackbar stays hidden while
        // the user remains offline.
        return !isNetworkAvailable && !isUserDismissed
    }
}
