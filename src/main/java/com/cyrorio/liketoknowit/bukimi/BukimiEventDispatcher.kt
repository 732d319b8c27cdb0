/*
 * Serves as the JavaScript bridge target for a WebView. Each @JavascriptInterface method takes a
 * JSON string from the page and does one of three things: it turns the string into a typed
 * BukimiNavigationEvent on the shared flow, pushes toolbar items into BukimiToolbarStore, or runs
 * script back in the page. Before using an event, the page can call bukimiRegisterEvent. It
 * receives an ack or nack through window.postMessage, checked against a fixed allow-list. Bridge
 * methods are called off the UI thread, so every evaluateJavascript call is posted to the WebView.
 * Events go out with tryEmit, which never suspends, and its Boolean result is not checked.
 */
package com.cyrorio.liketoknowit.bukimi

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.cyrorio.liketoknowit.bukimi.createpostpayload.BukimiCreatePostPayload
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Parses raw JSON from JS bridge calls and fires typed BukimiNavigationEvents.
 */
class BukimiEventDispatcher(
    private val webView: WebView,
    private val toolbarStore: BukimiToolbarStore,
    private val navigationEvents: MutableSharedFlow<BukimiNavigationEvent>,
    private val gson: Gson,
) {

    // Allowed event names from the web view that the native app will respond to.
    // Any other requested event names are denied.
    private val allowedEventNames = setOf(
        "bukimiToolbarUpdate",
        "createNewPost",
        "sharePost",
        "navigate",
        "open",
        "bukimiRefreshAuth",
        "bukimiStoreAsCookie",
        "bukimiStoreAsLocalStorage",
        "injectCustomScript",
        "presentationDismissed"
    )

    /**
     * forceEmpty lets an empty list be applied on purpose. The raw-array path uses the default
     * false.
     */
    private fun applyToolbarItems(items: List<BukimiToolbarItem>, forceEmpty: Boolean = false) {
        toolbarStore.applyUpdate(items, forceEmpty)
    }

    /**
     * Only logs the call and does nothing else.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun postMessage(key: String, value: String?) {
        Timber.i("postMessage: js call from web: key: $key, value: $value")
    }

    // ── Event registration bridge ─────────────────────────────────
    @JavascriptInterface
    fun bukimiRegisterEvent(json: String) {
        Timber.d("Collabs: bukimiRegisterEvent request: $json")
        try {
            val obj = JSONObject(json)
            val eventName = obj.optString("eventName")
            // requestId is echoed back only when the page sent one.
            val requestId = if (obj.has("requestId")) obj.getString("requestId") else null
            // optString gives "" for a missing key, so a JSON object without eventName ends here
            // with an empty name in the nack.
            if (eventName.isEmpty()) {
                Timber.w("Collabs: Registration request missing eventName")
                sendRegistrationResponse(false, eventName, requestId, "Invalid request format")
                return
            }

            // For example, {"eventName":"navigate","requestId":"7"} gets an ack with requestId 7.
            // {"eventName":"foo"} gets a nack with reason "Registration denied".
            if (allowedEventNames.contains(eventName)) {
                Timber.d("Collabs: Allowing registration for event: $eventName")
                sendRegistrationResponse(true, eventName, requestId, null)
            } else {
                Timber.w("Collabs: Denying registration for event: $eventName")
                sendRegistrationResponse(false, eventName, requestId, "Registration denied")
            }
        } catch (e: JSONException) {
            // Fallback: the payload may be a raw event name without any JSON wrapper,
            // e.g., "presentationDismissed".
            if (json.isNotEmpty() && !json.startsWith("{")) {
                val eventName = json
                if (allowedEventNames.contains(eventName)) {
                    Timber.d("Collabs: Allowing registration for event: $eventName")
                    sendRegistrationResponse(true, eventName, null, null)
                } else {
                    Timber.w("Collabs: Denying registration for event: $eventName")
                    sendRegistrationResponse(false, eventName, null, "Registration denied")
                }
                return
            }

            Timber.e(e, "Collabs: Failed to parse bukimiRegisterEvent")
            sendRegistrationResponse(false, "", null, "Failed to parse request")
        }
    }

    /**
     * Builds {"name":"bukimiRegisterEventAck" or
     * "bukimiRegisterEventNack","data":{success,eventName,requestId?,reason?}}. JSONObject's
     * string form is a valid JavaScript object literal, so it is embedded directly.
     */
    private fun sendRegistrationResponse(success: Boolean, eventName: String, requestId: String?, reason: String?) {
        val data = JSONObject()
        data.put("success", success)
        data.put("eventName", eventName)
        if (requestId != null) data.put("requestId", requestId)
        if (reason != null) data.put("reason", reason)

        val msg = JSONObject()
        msg.put("name", if (success) "bukimiRegisterEventAck" else "bukimiRegisterEventNack")
        msg.put("data", data)

        val js = "window.postMessage($msg, '*');"
        // evaluateJavascript must run on the WebView's thread, and the bridge call arrives on
        // another thread. The script result is ignored.
        webView.post { webView.evaluateJavascript(js) { } }
    }

    @JavascriptInterface
    fun bukimiToolbarUpdate(json: String) {
        Timber.d("Collabs: bukimiToolbarUpdate raw json: $json")
        // First attempt treats the text as a BukimiToolbarPayload object. It is accepted only if
        // it has effectiveItems or forceEmpty is true. For example, {"forceEmpty":true} applies an
        // empty list. A JSON array makes Gson throw here, and control moves on to the array
        // attempt.
        try {
            val payload = gson.fromJson(json, BukimiToolbarPayload::class.java)
            if (payload != null && (payload.effectiveItems != null || payload.forceEmpty)) {
                val items = payload.effectiveItems ?: emptyList()
                Timber.d("Collabs: Parsed as BukimiToolbarPayload with ${items.size} items (forceEmpty=${payload.forceEmpty})")
                applyToolbarItems(items, payload.forceEmpty)
                return
            }
        } catch (e: JsonSyntaxException) {
            Timber.d(e, "Collabs: Failed to parse as BukimiToolbarPayload, trying as raw array...")
        }

        // Second attempt treats the text as a bare array of items. An object that parsed without
        // items also reaches this point and then fails with a logged error.
        try {
            val listType = object : TypeToken<List<BukimiToolbarItem>>() {}.type
            val items: List<BukimiToolbarItem> = gson.fromJson(json, listType)
            Timber.d("Collabs: Parsed as raw array with ${items.size} items")
            applyToolbarItems(items)
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "Collabs: Failed to parse bukimiToolbarUpdate JSON")
        }
    }

    @JavascriptInterface
    fun createNewPost(json: String) {
        Timber.d("Collabs: createNewPost: $json")
        try {
            // On malformed JSON the error is logged and no event is emitted.
            val payload = gson.fromJson(json, BukimiCreatePostPayload::class.java)
            navigationEvents.tryEmit(BukimiNavigationEvent.CreateNewPost(payload))
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "Collabs: Failed to parse createNewPost payload")
        }
    }

    @JavascriptInterface
    fun sharePost(json: String) {
        Timber.d("Collabs: sharePost: $json")
        try {
            val payload = gson.fromJson(json, BukimiSharePostPayload::class.java)
            navigationEvents.tryEmit(BukimiNavigationEvent.SharePost(payload))
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "Collabs: Failed to parse sharePost payload")
        }
    }

    @JavascriptInterface
    fun navigate(json: String) {
        Timber.d("Collabs: navigate: $json")
        try {
            val payload = gson.fromJson(json, NavigateItem::class.java)
            // Gson returns null for empty input, and in that case no event is emitted.
            if (payload != null) {
                navigationEvents.tryEmit(BukimiNavigationEvent.Navigate(payload))
            }
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "Collabs: Failed to parse navigate payload")
        }
    }

    @JavascriptInterface
    fun open(json: String) {
        Timber.d("Collabs: open: $json")
        try {
            val obj = JSONObject(json)
            // The URL comes from the first non-empty field among url, destinationURL and href. For
            // example, {"destinationURL":"x"} opens x. If all three are missing, the result is ""
            // and the error branch runs.
            val webViewURL = obj.optString("url").takeIf { it.isNotEmpty() }
                ?: obj.optString("destinationURL").takeIf { it.isNotEmpty() }
                ?: obj.optString("href")

            if (webViewURL.isNotEmpty()) {
                navigationEvents.tryEmit(BukimiNavigationEvent.Open(webViewURL))
            } else {
                Timber.e("open event failed to extract url: $json")
            }
        } catch (e: JSONException) {
            Timber.e(e, "Collabs: Failed to parse open payload")
        }
    }

    @JavascriptInterface
    fun bukimiRefreshAuth(json: String) {
        Timber.d("Collabs: bukimiRefreshAuth: $json")
        // The payload is passed through unparsed for the collector to interpret.
        navigationEvents.tryEmit(BukimiNavigationEvent.RefreshAuth(json))
    }

    @JavascriptInterface
    fun bukimiStoreAsCookie(json: String) {
        Timber.d("Collabs: bukimiStoreAsCookie: $json")
        try {
            val obj = JSONObject(json)
            // Missing fields default to "" except path, which defaults to "/", and secure, which
            // defaults to true.
            navigationEvents.tryEmit(
                BukimiNavigationEvent.StoreAsCookie(
                    name = obj.optString("name"),
                    value = obj.optString("value"),
                    domain = obj.optString("domain"),
                    path = obj.optString("path", "/"),
                    secure = obj.optBoolean("secure", true),
                    expires = obj.optString("expires")
                )
            )
        } catch (e: JSONException) {
            Timber.e(e, "Collabs: Failed to parse bukimiStoreAsCookie payload")
        }
    }

    @JavascriptInterface
    fun bukimiStoreAsLocalStorage(json: String) {
        Timber.d("Collabs: bukimiStoreAsLocalStorage: $json")
        try {
            val obj = JSONObject(json)
            val key = obj.optString("key")
            val value = obj.optString("value")
            // An empty key means nothing is written. An empty value is still stored.
            if (key.isNotEmpty()) {
                // Backslashes are escaped before quotes so the added escape backslashes aren't
                // doubled. For example, a'b becomes a\'b inside the single-quoted JavaScript
                // literal.
                val escapedKey = key.replace("\\", "\\\\").replace("'", "\\'")
                val escapedValue = value.replace("\\", "\\\\").replace("'", "\\'")
                val js = "try { localStorage.setItem('$escapedKey', '$escapedValue'); } catch(e) {}"
                webView.post { webView.evaluateJavascript(js) { } }
            }
        } catch (e: JSONException) {
            Timber.e(e, "Collabs: Failed to parse bukimiStoreAsLocalStorage payload")
        }
    }

    @JavascriptInterface
    fun injectCustomScript(json: String) {
        Timber.d("Collabs: injectCustomScript: $json")
        // The whole argument is run as script source, with no JSON parsing.
        webView.post {
            webView.evaluateJavascript(json) { }
        }
    }

    @JavascriptInterface
    fun presentationDismissed(json: String) {
        // Only logs. The name is on the allow-list so the page can register for it.
        Timber.d("Collabs: presentationDismissed: $json")
    }
}
