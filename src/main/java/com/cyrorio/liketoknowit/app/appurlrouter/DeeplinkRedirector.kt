/*
 * Resolves an app URL through the router repo's redirect lookup and opens the returned link with
 * an ACTION_VIEW intent when the response reports a match. run is a suspend function, so it must
 * be called from a coroutine.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.deeplinktracker.NewSchemaDeeplinkResponse
import com.cyrorio.liketoknowit.utilities.GsonRs
import timber.log.Timber

private class DeeplinkRedirector(lFullAppUrl: String, lContext: Context) {

    private val fullAppUrl: String = lFullAppUrl
    private val context: Context = lContext

    suspend fun run() {
        // Keeps only the text after the last '='. For example, "x?a=b=abc" gives "abc", and a URL
        // without '=' is passed whole because lastIndexOf returns -1.
        val deeplinkPath: String = fullAppUrl.substring(fullAppUrl.lastIndexOf("=") + 1)
        // When no user is signed in, an empty string is sent as the user id.
        val responseDataObject = AppUrlRouter.repo.reDirectDeeplink(
                deeplinkPath,
                User.getCurrentUser()?.userId ?: "",
                1945)

        try {
            val responseData: String? = responseDataObject.data as String?
            Timber.d("reDirectDeeplink responseData : $responseData")
            // Only data that starts with '{' is parsed as JSON. A null or non-object response ends
            // run without navigating.
            if (null != responseData && responseData.startsWith("{")) {
                var newSchemaDeeplinkResponse: NewSchemaDeeplinkResponse
                newSchemaDeeplinkResponse = GsonRs.gsonRs.fromJson<NewSchemaDeeplinkResponse>(
                        responseData,
                        NewSchemaDeeplinkResponse::class.java)
                // A link is opened only when the found flag is true. If found is false, nothing is
                // shown.
                if (newSchemaDeeplinkResponse.found) {
                    val intent: Intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse(newSchemaDeeplinkResponse.linkUrl))
                    KotlinExtensions.startActivity(intent, context)
                }
            }
        } catch (ex: ClassCastException) {
            // Data that is not a String fails the cast and is only logged here.
            Timber.e(ex.message)
        }
    }
}
