/*
 * Sends deeplink requests: one GET for retailer product links and four POSTs, each of which
 * serializes a request model through its toJsonString. Every POST passes useCacheFeatureFlag =
 * false, and every method uses the "deeplink" persistent-cache context. The first POST goes to the
 * v1 base with the positional extraction flag set to false. The three redirect POSTs target
 * redirect base URLs with that flag set to true, so the Api client reads their responses with it
 * on.
 */
package api.deeplink

import common.api.Api
import models.Deeplink
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DeeplinkTracker : KoinComponent {
    private val api: Api by inject()

    /**
     * The body is whatever Deeplink.toJsonString produces. The trailing slash in "deeplinks/" is
     * part of the URL sent.
     */
    suspend fun postDeepLinkData(data: Deeplink): String {
        return api.postJsonBody(
            // url
            api.buildConfig.API_URL_V1 + "deeplinks/",
            // postData
            data.toJsonString(),
            // shouldExtractFirmwareHangResponseWithMessageInHalfJsonObjectAndHalfString
            false,
            useCacheFeatureFlag = false,
            // persistentCache
            applicationContext = PersistentCacheApplicationContext(context = "deeplink"),
        )
    }

    /**
     * Posts a click id, client id and consumer id to the v1 redirect base at "click/link".
     */
    suspend fun postReDirectDeeplink(newSchemaDeeplinkRequest: NewSchemaDeeplinkRequest): String {
        return api.postJsonBody(
            // url
            api.buildConfig.API_URL_NEW_SCHEME_REDIRECT_V1 + "click/link",
            // postData
            newSchemaDeeplinkRequest.toJsonString(),
            // shouldExtractFirmwareHangResponseWithMessageInHalfJsonObjectAndHalfString
            true,
            useCacheFeatureFlag = false,
            // persistentCache
            applicationContext = PersistentCacheApplicationContext(context = "deeplink"),
        )
    }

    /**
     * hash is appended to the path unencoded, so an empty hash gives a URL ending in
     * "link/sources/".
     */
    suspend fun postReDirectDeeplinkV2LinkSources(newSchemaDeeplinkRequest: NewSchemaV2DeeplinkSourcesRequest, hash: String): String {
        return api.postJsonBody(
            // url
            api.buildConfig.API_URL_NEW_SCHEME_REDIRECT_V2_LINK_SOURCES + "link/sources/$hash",
            // postData
            newSchemaDeeplinkRequest.toJsonString(),
            // shouldExtractFirmwareHangResponseWithMessageInHalfJsonObjectAndHalfString
            true,
            useCacheFeatureFlag = false,
            // persistentCache
            applicationContext = PersistentCacheApplicationContext(context = "deeplink"),
        )
    }

    /**
     * Uses the same base URL as the link-sources call but a fixed path with no hash.
     */
    suspend fun postReDirectStatus(redirectStatusRequest: RedirectStatusRequest): String {
        return api.postJsonBody(
            // url
            api.buildConfig.API_URL_NEW_SCHEME_REDIRECT_V2_LINK_SOURCES + "link/redirect_status",
            // postData
            redirectStatusRequest.toJsonString(),
            // shouldExtractFirmwareHangResponseWithMessageInHalfJsonObjectAndHalfString
            true,
            useCacheFeatureFlag = false,
            // persistentCache
            applicationContext = PersistentCacheApplicationContext(context = "deeplink"),
        )
    }

    /**
     * Unlike the POSTs, this GET honours the caller's cache flag. The product id goes into the
     * path and hlc into the query string, both unencoded.
     */
    suspend fun fetchRetailerProductLinks(catalogRetailerProductId: String, hlc: String, useCacheFeatureFlag: Boolean): String {
        return api.get(
            // url
            api.buildConfig.API_URL_V1 + "retailer_product_links/$catalogRetailerProductId?hlc=$hlc",
            // useCacheFeatureFlag
            useCacheFeatureFlag = useCacheFeatureFlag,
            // persistentCache
            applicationContext = PersistentCacheApplicationContext(context = "deeplink"),
        )
    }
}
