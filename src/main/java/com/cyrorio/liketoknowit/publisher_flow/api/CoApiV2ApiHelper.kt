package com.cyrorio.liketoknowit.publisher_flow.api

import android.content.Context

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.ClientFactory
import com.cyrorio.liketoknowit.enums.FetchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFavoritesList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFolders
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request.ApiRequestRulesRule
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request.ApiRequestSiteInfo
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailLinkContext
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailerRulesProduct
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailerRulesRule

import io.reactivex.Single

/**
 * Every call here unwraps authorizationToken with !!, so it throws a NullPointerException
 * when no token is stored.
 */
class CoApiV2ApiHelper(context: Context) : BaseApiFetcher<ApiResponsePublisherFavoritesList>(context) {

    /**
     * Get the Folders for the given ID's
     *
     * @param userId String - User ID
     * @param folderIds List<String>? - List of ID's to get
     * @param folderNames List<String>? - List of names to get
     * @param sort FetchPublisherSortBy - Sort values
     * @param limit Int? - max number of results
     * @param cursor String? - cursor id
     * @return LiveData<ApiResponse<ApiResponsePublisherFolders>> - LiveData of the folders response
     */
    internal fun fetchFolders(
            userId: String,
            folderIds: List<String>? = null,
            folderNames: List<String>? = null,
            sort: FetchPublisherSortBy,
            limit: Int?  = 20,
            cursor: String? = null
    ): LiveData<ApiResponse<ApiResponsePublisherFolders>> {

        // The single cursor is mapped to before_id or after_id, so the API always gets at most one
        // of them.
        var beforeCursor: String?
        var afterCursor: String?

        // Descending sorts page before the cursor, the others after it
        if (sort.useDescendingMeta) {
            beforeCursor = cursor
            afterCursor = null
        } else {
            beforeCursor = null
            afterCursor = cursor
        }

        // If limit is null it falls back to 20, so a limit is always sent.
        return ClientFactory.coApiV2ApiClient.fetchFolders(authorizationToken = authorizationToken!!, userId = userId, folderIds = folderIds, folderNames = folderNames, sort = sort.stringValue, limit = limit ?: 20, beforeId = beforeCursor, afterId = afterCursor)
    }

    internal fun searchFolders(
            userId: String,
            folders: List<String>? = null,
            query: String,
            limit: Int?  = 20,
            cursor: String? = null
    ): LiveData<ApiResponse<ApiResponsePublisherFolders>> {
        // Searches page by offset instead of an id cursor; a null or empty cursor starts at "0".
        return ClientFactory.coApiV2ApiClient.searchFolders(authorizationToken = authorizationToken!!, userId = userId, folderIds = folders, query = query, limit = limit ?: 20, offset = if (cursor.isNullOrEmpty()) "0" else cursor)
    }

    internal fun removeFolders(
            userId: String,
            folders: List<String>
    ): LiveData<ApiResponse<Boolean>> {
        // Retrofit sends ids[] for an Array, so the list is converted with toTypedArray.
        return ClientFactory.coApiV2ApiClient.removeFolders(authorizationToken = authorizationToken!!, userId = userId, folderIds = folders.toTypedArray())
    }

    /**
     * Get the Retail Link Context from a url and dom
     *
     * @param url String - url of site
     * @param domHtml String - site Dom
     * @return Single<ApiResponseRetailLinkContext> - Retail Link context object
     */
    internal fun getRetailLinkContext(
            url: String,
            domHtml: String
    ) : Single<ApiResponseRetailLinkContext> {
        // The page URL and its full DOM HTML go in the POST body for the server to match against.
        val info = ApiRequestSiteInfo(url = url, dom = domHtml)
        // These retail-rule calls use the Rx client, which returns a Single instead of LiveData.
        return ClientFactory.coApiV2ApiClientRx.getRetailLinkContext(authorizationToken = authorizationToken!!, postRequestBody = info)
    }

    /**
     * Get the Retailer Rules product data
     *
     * @param url String - url of site
     * @param domHtml String - site Dom
     * @return Single<ApiResponseRetailerRulesProduct> - Single of product data
     */
    internal fun getRetailerRulesProduct(
            url: String,
            domHtml: String
    ): Single<ApiResponseRetailerRulesProduct> {
        val info = ApiRequestSiteInfo(url = url, dom = domHtml)
        return ClientFactory.coApiV2ApiClientRx.getRetailerRulesProduct(authorizationToken = authorizationToken!!, postRequestBody = info)
    }

    /**
     * get a retailer rules rule
     *
     * @param ruleId rule id to fetch from server
     * @return Single<ApiResponseRetailerRulesRule> - Single of rule data
     */
    internal fun getRetailerRulesRule(
            ruleId: String
    ): Single<ApiResponseRetailerRulesRule> {
        return ClientFactory.coApiV2ApiClientRx.getRetailerRulesRule(authorizationToken = authorizationToken!!, rule = ruleId)
    }

    /**
     * Set a retailer rules rule
     *
     * @param priceSelectors List<String> - css selectors to query for price
     * @param domain String - domain to be applied to
     * @param productNameSelectors List<String> - css selectors to query for product names
     * @param imageUrlSelectors List<String> - css selectors to query for product image src
     * @return Single<ApiResponseRetailerRulesRule> - Single of response data
     */
    internal fun setRetailerRulesRule(
            priceSelectors: List<String>,
            domain: String,
            productNameSelectors: List<String>,
            imageUrlSelectors: List<String>
    ): Single<ApiResponseRetailerRulesRule> {
        // Each selector list is sent unchanged; an empty list is not rejected here.
        val request = ApiRequestRulesRule(priceSelectors = priceSelectors, domain = domain, productNameSelectors = productNameSelectors, imageUrlSelectors = imageUrlSelectors)
        return ClientFactory.coApiV2ApiClientRx.setRetailerRulesRule(authorizationToken = authorizationToken!!, postRequestBody = request)
    }
}
