// Stand-in for Datadog's WebViewTracking (com.datadog.android.webview; monitoring service, not
// available here). No web view events are collected or sent.
package com.datadog.android.webview

import android.webkit.WebView

object WebViewTracking {
    @JvmStatic
    fun enable(webView: WebView, allowedHosts: List<String>) {
    }
}
