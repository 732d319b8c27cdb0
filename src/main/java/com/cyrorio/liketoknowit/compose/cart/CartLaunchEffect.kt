/*
 * Logs that the cart launch effect started, then hides the loading indicator.
 */
package com.cyrorio.liketoknowit.compose.cart

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation

import timber.log.Timber

suspend fun cartLaunchEffect() {
    Timber.d("Launch effect initiated")
    ScreenNavigation.hideLoading()
}
