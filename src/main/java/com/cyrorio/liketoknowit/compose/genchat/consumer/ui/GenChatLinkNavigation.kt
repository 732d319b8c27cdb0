/*
 * Offers one stateless entry point that records a tap event and then sends each non-blank, trimmed
 * link to one of three outcomes, with no return value either way.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.cyrorio.liketoknowit.app.KotlinExtensions.getActivity
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.promotion.UrlRouter
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import com.cyrorio.liketoknowit.utilities.MainBus

import java.util.Locale

import timber.log.Timber

object GenChatLinkNavigation {

    /**
     * Route assistant-provided URLs: links the app router recognizes are posted to the main bus as
     * [UrlRouter]; http(s) links are opened through [AndroidUtilities.launchUrl] or a VIEW intent;
     * any other scheme is blocked.
     */
    fun openAssistantLink(context: Context, url: String) {
        val trimmed = url.trim()
        // Blank input returns before the tap event is logged, so whitespace-only links are not
        // counted.
        if (trimmed.isEmpty()) return
        Eventing.logEventAction("/gen-chat/link/tap")
        when {
            // Router schemes are checked first, so an app link never reaches the http(s) filter
            // below.
            AppUrlRouter.hasScheme(trimmed) -> {
                MainBus.sBus.post(UrlRouter(trimmed))
            }
            else -> {
                // A parse failure ends the call silently, without a log line.
                val uri = runCatching { Uri.parse(trimmed) }.getOrNull() ?: return
                // Locale.ROOT lowercasing lets HTTPS or Http pass; a missing scheme gives null and
                // is blocked.
                val scheme = uri.scheme?.lowercase(Locale.ROOT)
                if (scheme != "http" && scheme != "https") {
                    Timber.w("Gen Chat link blocked (unsupported scheme): %s", trimmed)
                    return
                }
                val activity = context.getActivity()
                if (activity != null) {
                    AndroidUtilities.launchUrl(trimmed, "", activity)
                } else {
                    runCatching {
                        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                            // A non-activity context needs NEW_TASK to start an activity;
                            // runCatching drops any start failure.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context.startActivity(intent)
                    }
                }
            }
        }
    }
}
