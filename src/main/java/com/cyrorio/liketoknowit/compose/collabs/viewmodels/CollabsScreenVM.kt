/*
 * Hosts the collabs web experience in one long-lived BukimiWebView, created during construction,
 * and bridges it to native toolbar, navigation and lifecycle handling. The WebViewClient built in
 * createWebView keeps the shared load flags current, resyncs auth cookies, re-runs the Bukimi
 * scripts, reports main-frame failures and retries a failed main-frame load once. The
 * BukimiEventDispatcher writes into the same toolbar store and navigation flow that this class
 * exposes as toolbarState and navEvents. Native-to-page messages are JavaScript snippets that call
 * window.postMessage and are posted to the WebView's queue. The navigation helpers clear the
 * reveal flags and assign activeWebUrl; only createWebView, scrollToTop and the auth-iframe
 * promotion call loadUrl themselves.
 */
package com.cyrorio.liketoknowit.compose.collabs.viewmodels

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

import com.fullstory.FS
import com.cyrorio.liketoknowit.appeventtracking.datadog.DatadogHandledErrorReporter
import com.cyrorio.liketoknowit.appeventtracking.datadog.DatadogWebViewInstrumentation
import com.cyrorio.liketoknowit.bukimi.BukimiEventDispatcher
import com.cyrorio.liketoknowit.bukimi.BukimiNavigationEvent
import com.cyrorio.liketoknowit.bukimi.BukimiToolbarItem
import com.cyrorio.liketoknowit.bukimi.BukimiToolbarStore
import com.cyrorio.liketoknowit.bukimi.events.LifecycleEvent
import com.cyrorio.liketoknowit.bukimi.timers.Timeout
import com.cyrorio.liketoknowit.bukimi.webviews.BukimiWebView
import com.cyrorio.liketoknowit.compose.collabs.CollabsAuthCookieSync
import com.cyrorio.liketoknowit.compose.collabs.CollabsBukimiDeepLinks
import com.cyrorio.liketoknowit.compose.collabs.CollabsBukimiOpenRoutes
import com.cyrorio.liketoknowit.compose.collabs.CollabsWebPathValidator
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.utilities.GsonRs

import java.util.Locale

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

import org.json.JSONObject

import timber.log.Timber

class CollabsScreenVM(private val context: Context,
                      val baseWebView: String = joinCollabsWebUrl(
                          "https://creator.collab-platform.example/",
                          CollabsScreenVM.COLLABS_WEB)
) : ITabScreen, ScrollToTopDelegate {

    /**
     * Allows at most one automatic no-cache reload per run of failed main-frame loads.
     * onReceivedError sets it, and only an onPageFinished that follows a load without a main-frame
     * error clears it.
     */
    private var mainFrameRetriedAfterError = false
    /**
     * Set by a main-frame onReceivedError, cleared in onPageStarted and read in onPageFinished,
     * which also fires for a failed page.
     */
    private var mainFrameLoadFailed = false

    companion object {
        const val CAMPAIGNS_WEB = "campaigns/"
        const val COLLABS_WEB = "campaigns/collaborations"
        const val MESSAGING_WEB = "campaigns/messaging"
        private const val NET_ERR_BLOCKED_BY_RESPONSE = -27
        // Toolbar icons handled natively by handleCollabsToolbarFallback.
        private const val TOOLBAR_ICON_USER = "ltk-user-light"
        private const val TOOLBAR_ICON_BELL = "ltk-bell-light"
        private const val TOOLBAR_ICON_NOTIFICATION_BELL = "ltk-notification-bell-light"
        private const val TOOLBAR_ICON_MESSAGES = "ltk-messages-light"

        /** Joins host base URL with a path (no double slashes). Used for collabs and profile URLs. */
        fun joinCollabsWebUrl(baseUrl: String, pathSuffix: String): String {
            val base = baseUrl.trimEnd('/')
            val suffix = pathSuffix.trimStart('/')
            return if (suffix.isEmpty()) base else "$base/$suffix"
        }

        /** Brand discovery picker URL; it uses its own host. */
        fun getBrandDiscoveryWebUrl(): String =
            "https://prod-brand-discovery.partner-host.example".trimEnd('/')

        /**
         * Profile URL for collabs toolbar. The host depends on the collabs base URL.
         */
        fun getCollabsProfileUrl(): String {
            val collabsIsFree = "https://creator.collab-platform.example/".lowercase(Locale.ROOT)
                .contains("creator.collab-platform.example")
            val host = if (collabsIsFree) "collaborations.collab-platform.example" else ""
            return "https://${host}/profile?sentFrom=influencer_platform&referrer=cmp"
        }

        /** `-prod` for the production collabs host, empty otherwise. */
        fun getBuildEnvSuffix(): String =
            if ("https://creator.collab-platform.example/".lowercase(Locale.ROOT).contains("creator.collab-platform.example")) {
                "-prod"
            } else {
                ""
            }
    }

    private val _toolbarState = MutableStateFlow<List<BukimiToolbarItem>>(emptyList())
    val toolbarState: StateFlow<List<BukimiToolbarItem>> = _toolbarState.asStateFlow()
    /**
     * The store writes into _toolbarState, so toolbar updates from the web bridge show up in
     * toolbarState. handleCollabsToolbarFallback reads the same list.
     */
    private val toolbarStore = BukimiToolbarStore(_toolbarState)

    /**
     * Up to 64 events can wait in the buffer for slow collectors before emit suspends or tryEmit
     * fails. With no active collector, events are not kept.
     */
    private val _navEvents = MutableSharedFlow<BukimiNavigationEvent>(extraBufferCapacity = 64)
    val navEvents: SharedFlow<BukimiNavigationEvent> = _navEvents.asSharedFlow()

    // Track the current URL
    var activeWebUrl by mutableStateOf(baseWebView)

    /** True once the initial collabs reveal has completed. */
    val isInitialCollabsRevealComplete = mutableStateOf(false)

    /** Set from WebViewClient.onPageFinished, cleared in WebViewClient.onPageStarted. */
    val isCollabsPageLoadFinished = mutableStateOf(false)

    /** True when Bukimi early JS was registered via WebViewCompat. */
    var hasEarlyInjected by mutableStateOf(false)

    /**
     * Holds the current BukimiWebView instance, built by [createWebView].
     */
    var webView: MutableState<BukimiWebView> = mutableStateOf(createWebView())

    /**
     * True when the WebView has back history and is not on the base URL.
     * Updated in [WebViewClient.doUpdateVisitedHistory].
     */
    var canGoBack by mutableStateOf(false)

    /** True while [goBack] pops history; cleared on the next history update or page finish. */
    var isNavigatingBack by mutableStateOf(false)

    /**
     * Lifecycle timeout. Timers are cancelled in [android.webkit.WebViewClient.onPageFinished]
     * and on main-frame load failures in [android.webkit.WebViewClient.onReceivedError].
     */
    private val loadTimeout = Timeout { event: LifecycleEvent ->
        Timber.d("Collabs WebView load lifecycle: %s", event.name)
    }

    /**
     * Runs while the webView property is being initialised. It reads activeWebUrl, toolbarStore
     * and _navEvents, which are declared above that property, so they must stay declared before
     * it. The callbacks use loadTimeout, and they fire only after construction has finished.
     */
    private fun createWebView(): BukimiWebView {
        // Create the collabs WebView
        val webView = BukimiWebView(context)
        DatadogWebViewInstrumentation.enable(webView)
        webView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Needed for nested scroll
        webView.isNestedScrollingEnabled = true
        // Set the event dispatcher so we can send events to the web via the bridge
        webView.eventDispatcher = getEventDispatcher(webView)

        // When the feature is available, the early script is registered for every origin ("*") and
        // runs before page scripts. hasEarlyInjected records this. onPageStarted and
        // onPageFinished still evaluate the same script either way.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            hasEarlyInjected = true
            WebViewCompat.addDocumentStartJavaScript(
                webView,
                BukimiJs.earlyInjectJs(webView.context),
                setOf("*"),
            )
        }
        applyCollabsUserAgentForOAuth(webView)
        // Allow third-party cookies in the WebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        // Passes true here, as do the 401/403 handler and loadBrandDiscovery. Page start and page
        // finish pass false.
        CollabsAuthCookieSync.syncFromCurrentUser(true)
        
        // Define a WebViewClient to handle navigation events, resources, and logging.
        FS.setWebViewClient(webView, object : WebViewClient() {
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                // For the main frame, the load is marked failed, reported and logged, and its
                // timers are stopped. A blocked-by-response error stops there. Any other error
                // triggers one no-cache reload. If that reload also fails, mainFrameLoadFailed
                // keeps the retry flag set in onPageFinished, so no second reload happens until
                // some load succeeds.
                if (request?.isForMainFrame == true) {
                    mainFrameLoadFailed = true
                    DatadogHandledErrorReporter.report(
                        "${error?.errorCode ?: "unknown"}",
                        "",
                        IllegalStateException("WebView main-frame request failed"),
                    )
                    Timber.e(
                        "Collabs WebView main-frame error: code=%s desc=%s url=%s",
                        error?.errorCode,
                        error?.description,
                        request.url,
                    )
                    loadTimeout.cancelLoadingTimers()
                    if (error?.errorCode == NET_ERR_BLOCKED_BY_RESPONSE) {
                        return
                    }
                    if (!mainFrameRetriedAfterError) {
                        mainFrameRetriedAfterError = true
                        // Deferred to the view's queue so the cache-mode change and the reload run
                        // after this callback returns. onPageFinished restores LOAD_DEFAULT
                        // afterwards.
                        view.post {
                            view.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                            view.reload()
                        }
                    }
                    return
                }

                val requestUrl = request?.url?.toString()
                // A sub-frame blocked by its response whose host passes
                // shouldPromoteCreatorAuthSubframeToTopLevel is reloaded as the main document
                // instead of only being logged.
                if (
                    requestUrl != null &&
                    error?.errorCode == NET_ERR_BLOCKED_BY_RESPONSE &&
                    shouldPromoteCreatorAuthSubframeToTopLevel(requestUrl)
                ) {
                    Timber.i("Collabs WebView: auth page blocked in iframe; loading as main document: %s", requestUrl)
                    view.post {
                        // FullStory tracking is called before each programmatic loadUrl in this
                        // class, here and in createWebView and scrollToTop.
                        FS.trackWebView(view)
                        view.loadUrl(requestUrl)
                    }
                    return
                }

                // Any other sub-frame error is only logged and is not reported to Datadog.
                Timber.w(
                    "Collabs WebView sub-frame error: code=%s desc=%s url=%s",
                    error?.errorCode,
                    error?.description,
                    request?.url,
                )
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse,
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Only document responses are reported. On 401 or 403 loading stops and cookies
                // are resynced without a retry. Other status codes are reported, and the error
                // page stays displayed.
                if (request.isForMainFrame) {
                    val code = errorResponse.statusCode
                    DatadogHandledErrorReporter.report(
                        "$code",
                        "",
                        IllegalStateException("WebView main-frame HTTP failure"),
                        mapOf("http.status_code" to code),
                    )
                    Timber.w("Collabs WebView: main-frame HTTP %s (document response): %s", code, request.url)
                    // Auth failures: stop loading and resync the auth cookies.
                    if (code == 401 || code == 403) {
                        view.stopLoading()
                        CollabsAuthCookieSync.syncFromCurrentUser(true)
                        return
                    }
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A missing request or URL returns false, which leaves the navigation to the
                // WebView.
                request ?: return false
                val url = request.url?.toString() ?: return false
                if (url.startsWith("")) {
                    CollabsBukimiDeepLinks.routeLtkUrl(url, webView.context)
                    return true
                }
                return false
            }

            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                val wasNavigatingBack = isNavigatingBack
                // Both forms of the base URL, with and without a trailing slash, count as home, so
                // back is offered only when there is history and the page is not home.
                canGoBack = view.canGoBack() && url != baseWebView && url != "$baseWebView/"
                // activeWebUrl and the toolbar's active page are updated here only for updates
                // caused by goBack. A null or blank URL leaves them unchanged. The back flag was
                // copied above because it is cleared on every history update.
                if (wasNavigatingBack) {
                    val nextUrl = url?.takeIf { it.isNotBlank() }
                    if (nextUrl != null) {
                        activeWebUrl = nextUrl
                        toolbarStore.setActivePage(nextUrl)
                    }
                }
                isNavigatingBack = false
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each new page clears the finished and failure flags and restarts the lifecycle
                // timers before the scripts are injected.
                isCollabsPageLoadFinished.value = false
                mainFrameLoadFailed = false
                CollabsAuthCookieSync.syncFromCurrentUser(false)
                loadTimeout.startLoadingTimers()
                toolbarStore.setActivePage(url)

                // Fallback context-only script injection
                val earlyJs = BukimiJs.earlyInjectJs(webView.context)
                view.evaluateJavascript(earlyJs, null)
                // Applies the legacy bearer override at both page start and page finish, since
                // only collaborations.* hosts receive it.
                applyLegacyBearerOverrideIfNeeded(view, url)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Marks the page finished before the timers are cancelled. This makes
                // isInitialCollabsRevealContentReady true even if the reveal was never marked
                // complete.
                isCollabsPageLoadFinished.value = true
                loadTimeout.cancelLoadingTimers()
                // A failed page also finishes; only a page that loaded allows the next retry.
                if (!mainFrameLoadFailed) mainFrameRetriedAfterError = false
                // Undoes the LOAD_NO_CACHE set for the error retry, so later loads use the normal
                // cache.
                view.settings.cacheMode = WebSettings.LOAD_DEFAULT
                isNavigatingBack = false
                // Falls back to activeWebUrl when the callback gives no URL, so the messaging
                // check below still has a string to match.
                val finalUrl = url ?: activeWebUrl

                // Sync cookies
                CollabsAuthCookieSync.syncFromCurrentUser(false)

                // Fallback context-only script injection
                val earlyJs = BukimiJs.earlyInjectJs(webView.context)
                view.evaluateJavascript(earlyJs, null)
                applyLegacyBearerOverrideIfNeeded(view, url)
                
                // bukimiReady event, dispatched in the top frame only
                val bukimiJs =
                    "try { if (window.self === window.top) { window.dispatchEvent(new CustomEvent('bukimiReady')); } } catch (e) {}"
                // The top-frame check keeps iframes from dispatching bukimiReady. The try/catch
                // keeps a script error from escaping into the page.
                view.evaluateJavascript(bukimiJs, null)
                
                // Messaging UI: zoom the page out.
                if (finalUrl.contains("messaging", ignoreCase = true)) {
                    // The match is case-insensitive and checks the whole URL. For example,
                    // ".../campaigns/messaging?id=1" matches, and the page body is zoomed to 0.75.
                    val messagingStyleJs = """
                        document.body.style.zoom = '0.75';
                    """
                    view.evaluateJavascript(messagingStyleJs, null)
                }
            }
        })

        val wvClient = object : WebChromeClient() {}
        webView.webChromeClient = wvClient
        
        // Load the active URL
        val url = activeWebUrl
        FS.trackWebView(webView)
        // At creation activeWebUrl still holds its initial value, baseWebView, unless it was
        // assigned earlier in construction.
        webView.loadUrl(url)
        
        return webView
    }

    private fun shouldPromoteCreatorAuthSubframeToTopLevel(url: String): Boolean {
        if (url.isBlank()) {
            return false
        }
        val host = Uri.parse(url).host?.lowercase(Locale.ROOT) ?: return false
        if (!host.startsWith("creator-auth.")) {
            return false
        }
        return host.endsWith(".collab-platform.example") ||
            host.endsWith("") ||
            host.endsWith("dev-agency.example")
    }

    private fun applyCollabsUserAgentForOAuth(webView: WebView) {
        // Runs once per created WebView and returns early when settings report no User-Agent
        // string.
        val ua = webView.settings.userAgentString ?: return
        if ("" !in ua) return
        webView.settings.userAgentString = ua.replace("", "")
        Timber.d("Collabs WebView: adjusted User-Agent for OAuth (removed WebView marker)")
    }

    private fun applyLegacyBearerOverrideIfNeeded(view: WebView, url: String?) {
        // Parsing is wrapped in runCatching. A null URL, a missing host or a parse failure skips
        // the override, and the script is evaluated only when BukimiJs returns one.
        val host = url?.let { runCatching { Uri.parse(it).host?.lowercase(Locale.ROOT) }.getOrNull() } ?: return
        if (!host.startsWith("collaborations.")) return
        BukimiJs.legacyBearerAccessTokenOverrideJs()?.let { js ->
            view.evaluateJavascript(js, null)
        }
    }

    fun getEventDispatcher(webView: WebView): BukimiEventDispatcher {
        // The dispatcher shares this class's toolbar store and navigation flow, so messages from
        // the page reach toolbarState and navEvents.
        return BukimiEventDispatcher(webView, toolbarStore, _navEvents, GsonRs.gsonRs)
    }

    fun sendToolbarEvent(itemId: String) {
        // The native fallback is tried first. The page receives the event only when the fallback
        // returns false.
        if (handleCollabsToolbarFallback(itemId)) return

        // Building the data with JSONObject escapes itemId. For example, "a'b" becomes
        // {"event":"a'b"} and is embedded as a JavaScript object literal.
        val eventData = JSONObject().apply {
            put("event", itemId)
        }.toString()
        val js = """
            try {
                var payload = {
                    name: 'toolbarEvent',
                    data: $eventData
                };
                window.postMessage(payload, '*');
            } catch (e) {
                console.error('Collabs: Failed to sendToolbarEvent', e);
            }
        """.trimIndent()
        
        webView.value.post {
            webView.value.evaluateJavascript(js, null)
        }
    }

    /**
     * Handles toolbar events natively on the collabs profile and messaging pages.
     */
    private fun handleCollabsToolbarFallback(itemId: String): Boolean {
        // Any missing URL, parse failure or missing host hands the event to the web. For example,
        // a collaborations.* host with path "/profile" counts as the profile page, and the path
        // "/campaigns/messaging" on any host counts as messaging.
        val currentUrl = webView.value.url ?: return false
        val uri = runCatching { Uri.parse(currentUrl) }.getOrNull() ?: return false
        val host = uri.host?.lowercase(Locale.ROOT) ?: return false
        val path = uri.path?.lowercase(Locale.ROOT).orEmpty()
        val isOnProfile = host.startsWith("collaborations.") && path.startsWith("/profile")
        val isOnMessaging = path.startsWith("/$MESSAGING_WEB")
        if (!isOnProfile && !isOnMessaging) return false

        // The toolbar item is found by its event id, and its icon is compared in lowercase with
        // the icon constants. An unknown id or a null icon goes to the web.
        val toolbarItem = _toolbarState.value.firstOrNull { it.event == itemId } ?: return false
        val icon = toolbarItem.icon?.lowercase(Locale.ROOT) ?: return false

        return when (icon) {
            TOOLBAR_ICON_USER -> {
                // The user icon is handled natively only on messaging, where it switches to the
                // profile URL. On profile it goes to the web.
                if (!isOnMessaging) return false
                activeWebUrl = getCollabsProfileUrl()
                true
            }
            TOOLBAR_ICON_BELL,
            TOOLBAR_ICON_NOTIFICATION_BELL -> {
                // The bell icons are routed natively on both pages.
                CollabsBukimiDeepLinks.routeLtkUrl("ltk://notifications", context)
                true
            }
            TOOLBAR_ICON_MESSAGES -> {
                // The messages icon is handled natively only on profile. It builds the messaging
                // path with its attribution query on the creator host.
                if (!isOnProfile) return false
                val path = CollabsBukimiOpenRoutes.messagingPathWithAttributionQuery(MESSAGING_WEB)
                activeWebUrl = joinCollabsWebUrl("https://creator.collab-platform.example/", path)
                true
            }
            else -> false
        }
    }

    /**
     * Pops one entry in the WebView's back history, if there is one.
     */
    fun goBack() {
        // The flag is set before goBack so that doUpdateVisitedHistory treats the resulting update
        // as a back navigation. Without history the call does nothing.
        webView.value.takeIf { it.canGoBack() }?.let {
            isNavigatingBack = true
            it.goBack()
        }
    }

    fun sendSystemEvent(eventName: String, jsonString: String) {
        // Invalid JSON is logged and replaced with an empty object, so the event is still sent
        // with data {}.
        val parsedData = try {
            JSONObject(jsonString)
        } catch (e: Exception) {
            Timber.e(e, "Collabs: sendSystemEvent invalid jsonString")
            JSONObject()
        }
        val payload = JSONObject().apply {
            put("name", eventName)
            put("data", parsedData)
        }
        // JSONObject.quote turns the payload into a JavaScript string literal that the page parses
        // back. setTimeout with a delay of 0 posts the message from a later task instead of during
        // evaluation.
        val js = """
            try {
                setTimeout(function() {
                    try {
                        var env = JSON.parse(${JSONObject.quote(payload.toString())});
                        window.postMessage(env, '*');
                    } catch (e) {
                        console.error('Collabs: sendSystemEvent', e);
                    }
                }, 0);
            } catch (e) {
                console.error('Collabs: Failed to sendSystemEvent', e);
            }
        """.trimIndent()
        webView.value.post {
            webView.value.evaluateJavascript(js, null)
        }
    }

    /**
     * Reports the result of an open request to the page as an `openEventResult` system event.
     */
    fun sendOpenResult(url: String, status: String, opened: Boolean) {
        val payload = JSONObject().apply {
            put("url", url)
            put("status", status)
            put("opened", opened)
        }.toString()
        sendSystemEvent("openEventResult", payload)
    }

    /**
     * Loads a validated collabs-relative path on the collabs host.
     */
    fun loadInitialCollabsPath(pathWithQuery: String) {
        // A rejected path changes neither the reveal flags nor activeWebUrl. A valid path such as
        // "campaigns/messaging?tab=1" is joined onto the creator host.
        if (!CollabsWebPathValidator.isValidRelativePath(pathWithQuery)) {
            Timber.w("Collabs: loadInitialCollabsPath rejected invalid relative path: %s", pathWithQuery)
            return
        }
        resetCollabsReveal()
        activeWebUrl = joinCollabsWebUrl("https://creator.collab-platform.example/", pathWithQuery)
    }

    /** Loads the collabs profile URL ([getCollabsProfileUrl]). */
    fun loadCollabsProfile() {
        resetCollabsReveal()
        activeWebUrl = getCollabsProfileUrl()
    }

    /**
     * Loads a full absolute URL in the collabs WebView (e.g. brand discovery).
     * Default: [getBrandDiscoveryWebUrl].
     */
    fun loadBrandDiscovery(
        absoluteUrl: String = getBrandDiscoveryWebUrl(),
    ) {
        // Unlike the other loaders, this one resyncs cookies with true before it changes the URL.
        resetCollabsReveal()
        CollabsAuthCookieSync.syncFromCurrentUser(true)
        activeWebUrl = absoluteUrl
    }

    /**
     * Loads the home URL directly instead of only assigning activeWebUrl, and keeps only the
     * toolbar handlers registered for that URL.
     */
    override fun scrollToTop(runWhenDone: () -> Unit) {
        resetCollabsReveal()
        val newUrl = baseWebView
        activeWebUrl = newUrl
        // Prune handlers on home nav
        toolbarStore.prune(setOf(newUrl))
        webView.value.post {
            webView.value.also {
                FS.trackWebView(it)
                it.loadUrl(newUrl)
            }
            // Runs after loadUrl is issued on the view's queue, not after the page finishes
            // loading.
            runWhenDone()
        }
    }

    /**
     * Kept empty so the WebView and its history survive tab resets.
     */
    override fun reset() {
        // Collabs always keeps its state (webView)
    }

    override fun onTabSelected() {
    }

    /** Resets first-paint state before a navigation. */
    fun resetCollabsReveal() {
        // With both flags false, isInitialCollabsRevealContentReady stays false until
        // onPageFinished runs or markInitialCollabsRevealComplete is called.
        isInitialCollabsRevealComplete.value = false
        isCollabsPageLoadFinished.value = false
    }

    /** Marks the initial collabs reveal as complete. */
    fun markInitialCollabsRevealComplete() {
        isInitialCollabsRevealComplete.value = true
    }

    /** True after the document finished loading or the reveal completed (whichever first). */
    fun isInitialCollabsRevealContentReady(): Boolean =
        isInitialCollabsRevealComplete.value || isCollabsPageLoadFinished.value
}
