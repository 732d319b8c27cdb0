package com.cyrorio.liketoknowit.app

import android.content.Intent

/**
 * True only when the extras carry "source" equal to "Appboy"; a null extras bundle gives false.
 */
fun Intent.isFromAppboy() = extras?.getString("source") == "Appboy"

/**
 * Never null: missing extras or a missing "uri" key both yield an empty string.
 */
val Intent.getBrazeDeepLink: String
    get() = extras?.getString("uri", "") ?: ""
