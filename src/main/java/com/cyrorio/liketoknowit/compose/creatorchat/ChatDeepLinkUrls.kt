/*
 * Checks a tapped chat link's host before opening it, and switches to the main dispatcher for the
 * launch, so callers may call it from any dispatcher.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import android.content.Context

import com.cyrorio.liketoknowit.utilities.AndroidUtilities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens the links tapped in creator chat messages.
 */
internal object ChatDeepLinkUrls {
    /**
     * Opens [url] (in a Custom Tab from an Activity, else with a VIEW intent) when its host is one
     * of the chat link domains ([includeQaChatHosts] adds the QA hosts); other links do nothing.
     */
    suspend fun handleChatLinkTap(context: Context, url: String, includeQaChatHosts: Boolean) {
        // The host check runs on the caller's dispatcher, and a rejected URL returns before any
        // thread switch.
        if (!ChatLinkDomains.urlHostAllowed(url, includeQaChatHosts)) return
        withContext(Dispatchers.Main) {
            AndroidUtilities.launchUrl(url, null, context)
        }
    }
}
