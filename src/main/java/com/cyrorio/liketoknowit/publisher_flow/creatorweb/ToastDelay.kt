/*
 * Suspends the calling coroutine for five seconds after logging; cancelling the coroutine ends the
 * wait early.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb

import kotlinx.coroutines.delay

import timber.log.Timber

internal class ToastDelay {
    suspend operator fun invoke() {
        Timber.d("toastsnackbar: image upload, delay 5 seconds")
        delay(5000)
    }
}
