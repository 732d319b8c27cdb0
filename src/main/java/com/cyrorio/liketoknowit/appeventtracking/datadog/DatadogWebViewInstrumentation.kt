package com.cyrorio.liketoknowit.appeventtracking.datadog

import android.webkit.WebView
import com.datadog.android.webview.WebViewTracking

object DatadogWebViewInstrumentation {
    private val allowedHosts = setOf(
        "alpha.example",
        "beta.example",
        "gamma.example",
        "delta.example",
        "portal.gamma.example",
        "test-gamma.example",
    )

    fun enable(webView: WebView) {
        WebViewTracking.enable(webView, allowedHosts.toList())
    }

    // A host matches when it equals an allowed host or is a subdomain of one.
    internal fun isAllowed(host: String): Boolean = allowedHosts.any { host == it || host.endsWith(".$it") }
}
