/*
 * Turns navigation events from the bukimi web layer of the Collabs screen into native actions:
 * in-web navigation, opening routes, starting the post flow, sharing a post, refreshing auth
 * tokens and storing cookies. handle() takes the event, the CollabsScreenVM whose webView and
 * activeWebUrl it reads and writes, and a config. The config supplies the log prefix, whether ltk
 * links are routed natively, the path mapping for opens and a hook run before a new web load. Open
 * events are passed to CollabsBukimiOpenHandler. Sharing goes through handleSharePost and
 * buildShareText, and cookies are checked by cookieDomainMatchesPage against the current page
 * host.
 */
package com.cyrorio.liketoknowit.compose.collabs

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.widget.Toast
import androidx.core.app.ShareCompat
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.bukimi.BukimiNavigationEvent
import com.cyrorio.liketoknowit.bukimi.BukimiSharePostPayload
import com.cyrorio.liketoknowit.compose.collabs.viewmodels.BukimiJs
import com.cyrorio.liketoknowit.compose.collabs.viewmodels.CollabsScreenVM
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.StartWPFEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.ShareUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

private const val CHOOSER_TITLE_SHARE_POST = "Share post via"

private const val MIME_TYPE_TEXT_PLAIN = "text/plain"

private const val SHARE_ERROR_MESSAGE = "We couldn't open the share sheet. Please try again."

object CollabsBukimiNavigationEventHandler {

    internal fun handle(
        event: BukimiNavigationEvent,
        state: CollabsScreenVM,
        context: Context,
        config: CollabsBukimiNavigationConfig,
    ) {
        when (event) {
            is BukimiNavigationEvent.Navigate -> {
                Timber.d("%s: Navigate: %s", config.logPrefix, event.route)
                val target = event.route.resolvedTargetUrl

                when {
                    // Brand discovery is tested first, so such a target goes through
                    // loadBrandDiscovery even when native routing is enabled.
                    CollabsBukimiOpenRoutes.isBrandDiscoveryOpen(target) -> {
                        val absolute = CollabsBukimiOpenRoutes.brandDiscoveryAbsoluteUrl(target)
                        state.loadBrandDiscovery(absolute)
                    }
                    config.shouldRouteLtkSchemesOnNavigate &&
                        (
                            target.startsWith("ltk://") ||
                                CollabsBukimiOpenRoutes.shouldRouteViaNativeDeepLink(target)
                            ) -> {
                        CollabsBukimiDeepLinks.routeLtkUrl(target, context)
                    }
                    else -> {
                        val current = state.webView.value.url
                        // When the web view has no URL yet, current is null and the target is
                        // always set; a samePageForLoad match is skipped so the page is not
                        // reloaded.
                        if (current != null && CollabsWebUrlMatch.samePageForLoad(current, target)) {
                            Timber.d("%s: Navigate ignored - already on target page", config.logPrefix)
                        } else {
                            // Setting activeWebUrl is how a new page load is requested here;
                            // unlike the Open path, onBeforeNewWebLoad is not called first.
                            state.activeWebUrl = target
                        }
                    }
                }
            }

            is BukimiNavigationEvent.Open -> {
                Timber.d("%s: Open: %s", config.logPrefix, event.url)
                CollabsBukimiOpenHandler.handleOpen(
                    bukimiOpenUrl = event.url,
                    context = context,
                    state = state,
                    pathForHttps = config.pathForHttps,
                    onBeforeNewWebLoad = config.onBeforeNewWebLoad,
                    logPrefix = config.logPrefix,
                )
            }

            is BukimiNavigationEvent.CreateNewPost -> {
                Timber.d("%s: CreateNewPost: %s", config.logPrefix, event.payload)
                // Post creation is handed off over MainBus, with the web payload placed unchanged
                // in StartWPFEvent.
                MainBus.sBus.post(StartWPFEvent(postData = event.payload))
            }

            is BukimiNavigationEvent.SharePost -> {
                Timber.d("%s: SharePost: %s", config.logPrefix, event.payload)
                handleSharePost(event.payload, context, config.logPrefix)
            }

            is BukimiNavigationEvent.RefreshAuth -> {
                Timber.d("%s: RefreshAuth requested", config.logPrefix)

                // Refresh tokens and update webview's localStorage
                CoroutineScope(Dispatchers.IO).launch {
                    // Auth0 is initialised before the refresh. Nothing happens on failure or when
                    // any token is null, so the web view keeps its old tokens.
                    Auth0.auth0.init { _ ->
                        Auth0.auth0.refreshTokens.refreshTokens(
                            from = "${config.logPrefix}RefreshAuth",
                        ) { tokenRefreshSuccess, _ ->
                            if (tokenRefreshSuccess) {
                                val updatedUser = User.getCurrentUser()
                                val authToken = updatedUser?.authToken
                                val newAccessToken = authToken?.accessToken
                                val newIdToken = authToken?.id
                                if (authToken != null && newAccessToken != null && newIdToken != null) {
                                    val authPayload = JSONObject().apply {
                                        put("accessToken", newAccessToken)
                                        // If refreshToken is null, org.json leaves the key out of
                                        // this payload, while the script below receives an empty
                                        // string through orEmpty().
                                        put("refreshToken", authToken.refreshToken)
                                        put("idToken", newIdToken)
                                        put("expiresAt", authToken.accessTokenExpirationTime)
                                    }
                                    val updateScript = BukimiJs.refreshAuthLocalStorageJs(
                                        accessToken = newAccessToken,
                                        idToken = newIdToken,
                                        refreshToken = authToken.refreshToken.orEmpty(),
                                        accessTokenExpirationTime = authToken.accessTokenExpirationTime,
                                    )
                                    // Web view calls are made on the Main dispatcher. Cookies are
                                    // synced first, then the localStorage script runs, and then
                                    // the page is told through an authTokensUpdated system event
                                    // that carries authPayload as a JSON string.
                                    CoroutineScope(Dispatchers.Main).launch {
                                        CollabsAuthCookieSync.syncFromCurrentUser(force = true)
                                        state.webView.value.evaluateJavascript(updateScript, null)
                                        state.sendSystemEvent("authTokensUpdated", authPayload.toString())
                                    }
                                }
                            }
                        }
                    }
                }
            }

            is BukimiNavigationEvent.StoreAsCookie -> {
                Timber.d(
                    "%s: Request to store cookie - name=%s, domain=%s",
                    config.logPrefix,
                    event.name,
                    event.domain,
                )

                // The cookie is written only when its domain covers the host of the page the web
                // view currently shows; otherwise only a warning is logged.
                if (!cookieDomainMatchesPage(event.domain, state.webView.value.url)) {
                    Timber.w(
                        "%s: Cookie not stored - domain %s does not match the current page",
                        config.logPrefix,
                        event.domain,
                    )
                } else {
                    val cookieManager = CookieManager.getInstance()
                    // Example: name a, value b, domain .shop.com, path / and secure gives "a=b;
                    // Domain=.shop.com; Path=/; Secure; ". Name and value are inserted as given,
                    // with no escaping.
                    val cookieString = "${event.name}=${event.value}; Domain=${event.domain}; Path=${event.path}; ${if (event.secure) "Secure; " else ""}"
                    cookieManager.setCookie(event.domain, cookieString)
                    // flush() writes the cookie store to persistent storage now rather than
                    // waiting for the web view to do so.
                    cookieManager.flush()
                }
            }
        }
    }

    private fun cookieDomainMatchesPage(domain: String?, pageUrl: String?): Boolean {
        // A null page URL, or one Uri.parse finds no host in, yields false.
        val host = pageUrl?.let { Uri.parse(it).host }?.lowercase() ?: return false
        val cookieDomain = domain?.trim()?.removePrefix(".")?.lowercase().orEmpty()
        if (cookieDomain.isEmpty()) return false
        return host == cookieDomain || host.endsWith(".$cookieDomain")
    }

    private fun handleSharePost(
        payload: BukimiSharePostPayload,
        context: Context,
        logPrefix: String,
    ) {
        // A postId that is blank after trimming stops the share with only a warning, and no toast
        // is shown.
        val postId = payload.postId.trim()
        if (postId.isEmpty()) {
            Timber.w("%s: SharePost ignored — missing postId (shareType=%s)", logPrefix, payload.shareType)
            return
        }

        // Starting the chooser here needs an Activity; any other context gets the error toast
        // instead.
        val activity = context as? Activity
        if (activity == null) {
            Timber.w("%s: SharePost failed — context is not an Activity", logPrefix)
            Toast.makeText(context, SHARE_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
            return
        }

        val shareUrl = LtkPostShareUrl.forPostId(postId)
        val shareText = buildShareText(
            shareUrl = shareUrl,
            shareTextOverride = payload.shareTextOverride,
        )

        try {
            // The bare URL is copied to the clipboard before the chooser opens, so it stays there
            // even if no share target exists. Only ActivityNotFoundException is caught here.
            ShareUtilities.copyTextToClipboard(shareUrl, activity)
            val shareIntent = ShareCompat.IntentBuilder(activity)
                .setType(MIME_TYPE_TEXT_PLAIN)
                .setText(shareText)
                .intent
            activity.startActivity(Intent.createChooser(shareIntent, CHOOSER_TITLE_SHARE_POST))
        } catch (e: ActivityNotFoundException) {
            Timber.e(e, "%s: SharePost failed — no app available to handle share", logPrefix)
            Toast.makeText(activity, SHARE_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
        }
    }

    internal fun buildShareText(
        shareUrl: String,
        shareTextOverride: String?,
    ): String {
        // Example: override "  Look!  " with URL u gives "Look!\nu"; a null or blank override
        // gives u alone.
        val override = shareTextOverride?.trim().orEmpty()
        return if (override.isEmpty()) shareUrl else "$override\n$shareUrl"
    }
}
