package com.cyrorio.liketoknowit.app.appurlrouter

import android.content.Intent

fun Intent.isFromAppboy(): Boolean {
    return this.extras?.getString("source") == "Appboy"
}

val Intent.getBrazeDeepLink: String
    get() {
        val brazeDeepLink: String? = this.extras?.getString("uri", "")
        // Empty, never null, when extras or "uri" are missing.
        return brazeDeepLink ?: ""
    }
