/*
 * Wraps the URL as "$deeplink_path" in a JSON object and, once a home activity is available,
 * passes it to AppUrlRouter.
 */
package com.cyrorio.liketoknowit.compose.collabs

import android.content.Context
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter
import org.json.JSONObject

/**
 * Routes app links through the existing app deep-link router.
 */
internal object CollabsBukimiDeepLinks {
    fun routeLtkUrl(url: String, context: Context) {
        val params = JSONObject().apply { put("\$deeplink_path", url) }
        RsApplication.appBase.homeActivityLet { homeActivity ->
            val deepLinkPath = url.substringAfter("://")
            AppUrlRouter.configureRoutes(params, context, homeActivity, false, deepLinkPath)
        }
    }
}
