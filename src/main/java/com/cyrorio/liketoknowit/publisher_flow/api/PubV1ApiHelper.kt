/*
 * Wraps the publisher API clients from ClientFactory so callers can make folder, favorite,
 * advertiser and retailer-rule calls without handling the auth token. Every method reads
 * authorizationToken and hands it to the client only when it is non-null and non-blank. Otherwise
 * the method returns missingPublisherAuthLiveData() or missingPublisherAuthRx(), whichever matches
 * its return type. Folder and favorite calls go through pubV1ApiClient and return LiveData of
 * ApiResponse, while advertiser and retailer calls go through pubV1ApiClientRx and return Single.
 * Each method also fills in paging defaults, such as a limit of 20 when null is passed.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import android.content.Context

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.enums.FetchPublisherSortBy
import com.cyrorio.liketoknowit.enums.SearchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.request.ApiRequestFolderName
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseAddFolder
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseAdvertiserList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseFavoriteToFolders
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFavoritesList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFolders
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request.ApiRequestRulesRule
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request.ApiRequestSiteInfo
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailLinkContext
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailerRulesProduct
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailerRulesRule

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PubV1ApiHelper(context: Context) : BaseApiFetcher<ApiResponsePublisherFavoritesList>(context) {

    /**
     * Cursor-paged folder listing. An explicit null limit still becomes 20 on the wire, and
     * folderIds and folderNames are passed through unchanged, null included.
     */
    internal fun fetchFolders(
        folderIds: List<String>? = null,
        folderNames: List<String>? = null,
        sort: FetchPublisherSortBy,
        limit: Int? = 20,
        cursor: String? = null
    ): LiveData<ApiResponse<ApiResponsePublisherFolders>> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let { token ->
            // The cursor goes into the first paging slot for descending sorts, the second otherwise
            val next = if (sort.useDescendingMeta) cursor else null
            // For example, with cursor "abc", a sort with useDescendingMeta sends next = "abc" and
            // prev = null, and any other sort sends next = null and prev = "abc".
            val prev = if (sort.useDescendingMeta) null else cursor
            ClientFactory.pubV1ApiClient.fetchFolders(
                token,
                folderIds,
                folderNames,
                sort.stringValue,
                limit ?: 20,
                next,
                prev
            )
        } ?: missingPublisherAuthLiveData()

    /**
     * Offset-paged, not cursor-paged: the cursor is sent as a string offset. A null or empty
     * cursor becomes "0", and "40" is sent as is.
     */
    internal fun searchFolders(
        folders: List<String>? = null,
        query: String,
        limit: Int? = 20,
        cursor: String? = null
    ): LiveData<ApiResponse<ApiResponsePublisherFolders>> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let { token ->
            ClientFactory.pubV1ApiClient.searchFolders(
                authToken = token,
                folderIds = folders,
                query = query,
                limit = limit ?: 20,
                offset = cursor.takeIf { it.isNullOrEmpty().not() } ?: "0"
            )
        } ?: missingPublisherAuthLiveData()

    /**
     * Sends all folder ids in one call as an array, and the result carries only a Boolean.
     */
    internal fun removeFolders(folders: List<String>): LiveData<ApiResponse<Boolean>> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let {
            ClientFactory.pubV1ApiClient.removeFolders(it, folders.toTypedArray())
        } ?: missingPublisherAuthLiveData()

    /**
     * Pages by id, not by offset: the cursor goes to beforeId unchanged, so null asks for the
     * first page. Limit has no default argument here, but null still becomes 20.
     */
    internal fun fetchFavorites(
        productIds: List<String>? = null,
        folderIds: List<String>? = null,
        favoriteIds: List<String>? = null,
        limit: Int?,
        cursor: String?
    ): LiveData<ApiResponse<ApiResponsePublisherFavoritesList>> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let {
            ClientFactory.pubV1ApiClient.fetchFavorites(
                authToken = it,
                productIds = productIds,
                folderIds = folderIds,
                favoriteIds = favoriteIds,
                limit = limit ?: 20,
                beforeId = cursor
            )
        } ?: missingPublisherAuthLiveData()

    /**
     * Unlike fetchFavorites, this pages by offset. The default "0" and the fallback for a null or
     * empty cursor both give the first page, and the sort is sent through value rather than
     * stringValue.
     */
    internal fun searchFavorites(
        folderIds: List<String>?,
        query: String,
        sort: SearchPublisherSortBy,
        limit: Int?,
        cursor: String? = "0"
    ): LiveData<ApiResponse<ApiResponsePublisherFavoritesList>> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let {
            ClientFactory.pubV1ApiClient.searchFavorites(
                authToken = it,
                folderIds = folderIds,
                query = query,
                limit = limit ?: 20,
                sort = sort.value,
                offset = cursor.takeIf { it.isNullOrEmpty().not() } ?: "0"
            )
        } ?: missingPublisherAuthLiveData()

    internal fun removeFavorites(favoriteIds: List<String>): LiveData<ApiResponse<Boolean>> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let {
            ClientFactory.pubV1ApiClient.removeFavorites(it, favoriteIds.toTypedArray())
        } ?: missingPublisherAuthLiveData()

    /**
     * The request body is built before the token check, so it exists even when the auth fallback
     * is returned. Inside takeIf, it is the token. The it passed to the client is the
     * FavoriteToFolders request, because the inner lambda names the token accessToken.
     */
    internal fun favoriteToFolders(
        favoriteId: String,
        folderIds: List<String>
    ): LiveData<ApiResponse<ApiResponseFavoriteToFolders>> =
        FavoriteToFolders(favoriteId = favoriteId, folderIds = folderIds.toTypedArray()).let {
            authorizationToken?.takeIf { it.isNotBlank() }?.let { accessToken ->
                ClientFactory.pubV1ApiClient.favoriteToFolders(accessToken, it)
            } ?: missingPublisherAuthLiveData()
        }

    /**
     * Same shape as favoriteToFolders but keyed by product id, and it returns the same
     * ApiResponseFavoriteToFolders type.
     */
    internal fun productToFolders(
        productId: String,
        folderIds: List<String>
    ): LiveData<ApiResponse<ApiResponseFavoriteToFolders>> =
        ProductToFolders(productId = productId, folderIds = folderIds.toTypedArray()).let {
            authorizationToken?.takeIf { it.isNotBlank() }?.let { accessToken ->
                ClientFactory.pubV1ApiClient.productToFolders(accessToken, it)
            } ?: missingPublisherAuthLiveData()
        }

    internal fun addFolder(folderName: String): LiveData<ApiResponse<ApiResponseAddFolder>> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let {
            ClientFactory.pubV1ApiClient.addFolder(it, ApiRequestFolderName(folderName))
        } ?: missingPublisherAuthLiveData()

    /**
     * Only this Rx method sets schedulers: the request runs on the io scheduler and results arrive
     * on the Android main thread. The other Single methods leave threading to the caller.
     */
    internal fun fetchAdvertisersRx(): Single<ApiResponseAdvertiserList> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let {
            ClientFactory.pubV1ApiClientRx
                .fetchAdvertisersRx(authToken = it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        } ?: missingPublisherAuthRx()

    /**
     * Sends the page url and its dom together as ApiRequestSiteInfo. getRetailerRulesProduct
     * builds the same body for a different call.
     */
    internal fun getRetailLinkContext(url: String, dom: String): Single<ApiResponseRetailLinkContext> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let {
            ClientFactory.pubV1ApiClientRx.getRetailLinkContext(
                authToken = it,
                siteInfo = ApiRequestSiteInfo(
                    url = url,
                    dom = dom
                )
            )
        } ?: missingPublisherAuthRx()

    internal fun getRetailerRulesProduct(url: String, dom: String): Single<ApiResponseRetailerRulesProduct> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let {
            ClientFactory.pubV1ApiClientRx.getRetailerRulesProduct(
                authToken = it,
                siteInfo = ApiRequestSiteInfo(
                    url = url,
                    dom = dom
                )
            )
        } ?: missingPublisherAuthRx()

    internal fun getRetailerRulesRule(ruleId: String): Single<ApiResponseRetailerRulesRule> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let {
            return ClientFactory.pubV1ApiClientRx.getRetailerRulesRule(it, ruleId)
        } ?: missingPublisherAuthRx()

    /**
     * The domain and the three selector lists go into one ApiRequestRulesRule body, and the
     * response type matches getRetailerRulesRule.
     */
    internal fun setRetailerRulesRule(
        priceSelectors: List<String>,
        domain: String,
        productNameSelectors: List<String>,
        imageUrlSelectors: List<String>
    ): Single<ApiResponseRetailerRulesRule> =
        authorizationToken?.takeIf { it.isNotBlank() }?.let {
            return ClientFactory.pubV1ApiClientRx.setRetailerRulesRule(
                authToken = it,
                rules = ApiRequestRulesRule(
                    priceSelectors = priceSelectors,
                    domain = domain,
                    productNameSelectors = productNameSelectors,
                    imageUrlSelectors = imageUrlSelectors
                )
            )
        } ?: missingPublisherAuthRx()
}
