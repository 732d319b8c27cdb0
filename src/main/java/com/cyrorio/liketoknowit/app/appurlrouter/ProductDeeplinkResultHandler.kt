/*
 * Acts on the result of a product deeplink lookup. A found product is recorded as a success and
 * shown as a product card. A null product is recorded as an "invalid-product-id" failure, and the
 * app URL is then opened in the browser.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import android.content.Context
import com.cyrorio.liketoknowit.discover.model.Product
import org.json.JSONObject

internal class ProductDeeplinkResultHandler(lResolvedProduct: Product?,
                                           lAppUrl: String,
                                           lReferringParams: JSONObject,
                                           lContext: Context) {

    private val resolvedProduct: Product? = lResolvedProduct
    private val appUrl: String = lAppUrl
    private val referringParams: JSONObject = lReferringParams
    private val context: Context = lContext

    fun run() {
        if (resolvedProduct != null) {
            // The success is recorded before the card is shown, using the original app URL and
            // referring params.
            AppUrlRouter.recordDeeplinkSuccess(appUrl, referringParams)
            AppUrlRouter.showProductCardForDeeplink(resolvedProduct)
        } else {
            AppUrlRouter.recordDeeplinkFail("invalid-product-id", "invalid product id", referringParams)
            AppUrlRouter.openInBrowser(appUrl, context, true)
        }
    }
}
