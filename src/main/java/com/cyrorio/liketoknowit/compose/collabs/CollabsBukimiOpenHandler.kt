package com.cyrorio.liketoknowit.compose.collabs

import android.content.Context
import com.cyrorio.liketoknowit.bukimi.webviews.BukimiWebView
import com.cyrorio.liketoknowit.compose.collabs.viewmodels.CollabsScreenVM
import org.json.JSONObject
import timber.log.Timber

/**
 * Handles bukimi "open" messages: ignores blank URLs, routes brand discovery, native deep
 * links and the Collabs profile, and otherwise loads the Collabs web URL in-app. Each open
 * reports its status via [CollabsScreenVM.sendOpenResult].
 *
 * **Same-page "Open"**: When the target URL matches the current [BukimiWebView.url], the page
 * is not reloaded; the `open` event is re-posted to the web instead (repeat toolbar tap).
 * When [BukimiWebView.url] is unset, the target is always loaded.
 */
object CollabsBukimiOpenHandler {

    /**
     * Open status strings sent back to the web through sendOpenResult.
     */
    private const val OPEN_STATUS_OPENED = "opened"

    private const val OPEN_STATUS_IGNORED = "ignored"

    private const val LOG_SAME_PAGE_SUFFIX = "Open same page — re-posting open to web (repeat toolbar tap)"

    fun handleOpen(
        bukimiOpenUrl: String,
        context: Context,
        state: CollabsScreenVM,
        pathForHttps: (String) -> String,
        onBeforeNewWebLoad: () -> Unit = {},
        logPrefix: String,
    ) {
        // A blank URL is reported as ignored with success false, before any routing.
        if (bukimiOpenUrl.isBlank()) {
            state.sendOpenResult(bukimiOpenUrl, OPEN_STATUS_IGNORED, false)
            return
        }

        when {
            // Branch order matters: brand discovery, then native deep links, then the Collabs
            // profile, and only then a plain web load. An earlier match wins.
            CollabsBukimiOpenRoutes.isBrandDiscoveryOpen(bukimiOpenUrl) -> {
                val absolute = CollabsBukimiOpenRoutes.brandDiscoveryAbsoluteUrl(bukimiOpenUrl)
                onBeforeNewWebLoad()
                state.loadBrandDiscovery(absolute)
                state.sendOpenResult(bukimiOpenUrl, OPEN_STATUS_OPENED, true)
            }
            // Native deep links leave the web view as it is, so onBeforeNewWebLoad is not called.
            CollabsBukimiOpenRoutes.shouldRouteViaNativeDeepLink(bukimiOpenUrl) -> {
                CollabsBukimiDeepLinks.routeLtkUrl(bukimiOpenUrl, context)
                state.sendOpenResult(bukimiOpenUrl, OPEN_STATUS_OPENED, true)
            }
            CollabsBukimiOpenRoutes.isCollabsProfileOpen(bukimiOpenUrl) -> {
                Timber.d("%s: Open collabs-profile -> loading Collabs profile page", logPrefix)
                state.loadCollabsProfile()
                state.sendOpenResult(bukimiOpenUrl, OPEN_STATUS_OPENED, true)
            }
            else -> {
                val webPath = CollabsBukimiOpenRoutes.collabsPathForOpen(bukimiOpenUrl)
                val targetUrl =
                    CollabsScreenVM.joinCollabsWebUrl(
                        "https://creator.shopltk.com/",
                        pathForHttps(webPath),
                    )
                val current = state.webView.value.url
                // Here a same-document path match counts as the same page, even if the query
                // differs. Navigate in CollabsBukimiNavigationEventHandler does not use this
                // check.
                if (
                    current != null &&
                    (CollabsWebUrlMatch.samePageForLoad(current, targetUrl) ||
                        CollabsWebUrlMatch.sameDocumentPathIgnoringQuery(current, targetUrl))
                ) {
                    Timber.d("%s: %s", logPrefix, LOG_SAME_PAGE_SUFFIX)
                    // The open event carries the original bukimi URL under both "destinationURL"
                    // and "url", not the resolved https URL.
                    state.sendSystemEvent(
                        "open",
                        JSONObject()
                            .apply {
                                put("destinationURL", bukimiOpenUrl)
                                put("url", bukimiOpenUrl)
                            }.toString(),
                    )
                    state.sendOpenResult(bukimiOpenUrl, OPEN_STATUS_OPENED, true)
                    return
                }
                // The hook runs only just before a new web load, never when the open is re-posted
                // on the same page.
                onBeforeNewWebLoad()
                state.activeWebUrl = targetUrl
                state.sendOpenResult(bukimiOpenUrl, OPEN_STATUS_OPENED, true)
            }
        }
    }
}
