/*
 * Turns on JavaScript and DOM storage at creation and manages a single named bridge object that
 * the page can call.
 */
package com.cyrorio.liketoknowit.bukimi.webviews

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.cyrorio.liketoknowit.bukimi.BukimiEventDispatcher

/**
 * WebView hosting a Bukimi web app. Setting [eventDispatcher] exposes it to the page's scripts as
 * `window['bukimi-ios']`, the bridge the injected polyfill posts every Bukimi event to.
 */
@SuppressLint("SetJavaScriptEnabled")
class BukimiWebView(context: Context) : WebView(context) {

    var eventDispatcher: BukimiEventDispatcher? = null
        set(value) {
            // The old bridge is removed before the new one is added, and setting null leaves no
            // bridge at all.
            field?.let { removeJavascriptInterface(BRIDGE_NAME) }
            field = value
            // The page sees the new object only after its next load.
            value?.let { addJavascriptInterface(it, BRIDGE_NAME) }
        }

    init {
        settings.javaScriptEnabled = true
        // The web app keeps its tokens in localStorage.
        settings.domStorageEnabled = true
    }

    companion object {
        const val BRIDGE_NAME = "bukimi-ios"
    }
}
