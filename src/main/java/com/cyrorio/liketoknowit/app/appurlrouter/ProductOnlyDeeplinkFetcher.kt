/*
 * Fetches the product for a product-only deeplink inside the calling coroutine, then passes the
 * result, which may be null, to ProductDeeplinkResultHandler.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import android.content.Context
import com.cyrorio.liketoknowit.discover.model.Product
import common.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class ProductOnlyDeeplinkFetcher(lNormalizedProductId: String,
                                         lAppUrl: String,
                                         lReferringParams: JSONObject,
                                         lContext: Context) {

    private val normalizedProductId: String = lNormalizedProductId
    private val appUrl: String = lAppUrl
    private val referringParams: JSONObject = lReferringParams
    private val context: Context = lContext

    suspend fun run() {
        val product: Product? = AppUrlRouter.fetchProductForProductOnlyDeeplink(normalizedProductId)
        // The handler is launched on mainScope, so showing the card or opening the browser happens
        // there. run returns without waiting for the handler to finish.
        CoroutineScope.mainScope.launch {
            ProductDeeplinkResultHandler(product, appUrl, referringParams, context).run()
        }
    }
}
