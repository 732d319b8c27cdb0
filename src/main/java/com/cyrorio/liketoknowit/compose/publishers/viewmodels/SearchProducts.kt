/*
 * Searches creator-shop products for a profile one page at a time, adds full details plus
 * hyperlink and ltk ids to each hit, and publishes the result to searchedProductsData. The request
 * is built from the current paging fields, and an empty page either resets paging or only advances
 * it. Otherwise a second lookup by product id fills three maps, each keyed by both the details id
 * and the product id. Each detail row is then resolved through those maps, falling back to relay
 * ids. The finally block clears isFetchingSearchProducts and replays any pending filter change.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.utilities.GsonRs

import kotlin.math.ceil

import models.ProductDetails
import models.searchservice.posts.Items

import timber.log.Timber

/**
 * Builds a key from the type and the first 12 characters of the id; a null id becomes the text
 * "null" in the template.
 */
private fun itemKeyPrefix12(i: Items) = "${i.type}:${i.id?.take(12)}"

/**
 * Same as the 12-character key, but keeps up to 24 characters of the id.
 */
private fun itemKeyPrefix24(i: Items) = "${i.type}:${i.id?.take(24)}"

/**
 * Runs a Search Service product search, fetches full details, merges hyperlinks / ltk ids, updates UI.
 */
internal suspend fun CreatorShopSearchVM.searchProducts(
    query: String,
    loadMore: Boolean,
    profileId: String
) {
    try {
        val user = User.getCurrentUser()
        val consumerUserId = user?.userId ?: ""
        val pageSize = 20
        // Load-more asks for the page after the current one (page 3 gives 4); a fresh search
        // restarts at page 1.
        val requestPage = if (loadMore) searchCurrentPage + 1 else 1
        val searchRequest = CreatorShopSearchVM.creatorShopProductsSearchRequest(
            query = query,
            userId = consumerUserId,
            selectedRetailerFilters = selectedRetailerFilters,
            page = requestPage,
            limit = pageSize
        )

        val rawResponse = api.search.fetchInfluencerPostsFromSearchApi(searchRequest, profileId, useCacheFeatureFlag = false)
        val searchEnvelope = CreatorShopSearchVM.parseCreatorShopProductsSearchResponse(rawResponse)
        val searchItemsResponse = searchEnvelope.response
        val productIds = CreatorShopSearchVM.creatorShopProductIds(searchItemsResponse)
        val scrapedHint = searchEnvelope.scrapedTotalHint
        val totalHits = CreatorShopSearchVM.creatorShopSearchTotalForPaging(searchItemsResponse.total, scrapedHint)
        // For example, 45 hits with a page size of 20 gives ceil(2.25) = 3 pages; 0 hits gives 0,
        // which is raised to 1.
        val totalPages = ceil(totalHits.toDouble() / searchRequest.page_size).toInt().coerceAtLeast(1)
        // A fresh search with no ids clears the old results by publishing an empty response; an
        // empty load-more page keeps the list and only updates paging.
        if (productIds.isEmpty()) {
            if (!loadMore) {
                searchTotalHits = 0
                searchCurrentPage = 1
                searchTotalPages = 1
                searchedProductsData.value = PostsResponse()
                return
            }
            val nextState = CreatorShopSearchVM.pagingStateAfterLoadMorePageWithZeroRenderableProductIds(
                combinedTotal = totalHits,
                requestPage = searchRequest.current_page,
                limit = searchRequest.page_size
            )
            searchTotalHits = nextState.first
            searchCurrentPage = nextState.second
            searchTotalPages = nextState.third
            return
        }

        var productDetails = emptyList<ProductDetails>()
        val productDetailsViewModel = Product()
        // The emptiness check below sees rows only if this callback has already run by the time
        // fetchProductDetails returns.
        productDetailsViewModel.fetchProductDetails(productIds) { fetched -> productDetails = fetched }
        if (productDetails.isEmpty()) {
            timber.log.Timber.tag("CreatorShopSearchVM").w(
                "searchProducts: fetchProductDetails returned no rows (ids=%d first=%s)",
                productIds.size,
                productIds.firstOrNull()?.take(32),
            )
        }

        val relayProductIds = CreatorShopSearchVM.creatorShopProductReferenceChildProductIds(searchItemsResponse)
        val relayHyperlinks = CreatorShopSearchVM.creatorShopProductReferenceChildPostIds(searchItemsResponse)
        // Blank and duplicate relay ids are dropped; if none remain, the lookup request is
        // skipped.
        val productIdsForGraphQL = relayProductIds.values.distinct().filter { it.isNotBlank() }
        val productIdToHyperlink = mutableMapOf<String, String>()
        val productIdToLtkId = mutableMapOf<String, String>()
        val resourceIdToHyperlink = mutableMapOf<String, String>()

        if (productIdsForGraphQL.isNotEmpty()) {
            // A failed lookup is only logged, and products are still built with whatever the maps
            // already hold.
            try {
                val postJson = api.product.fetchProductsByIds(productIdsForGraphQL, false)
                val postsResponse = GsonRs.gsonRs.fromJson(postJson, PostsResponse::class.java)
                (postsResponse?.products ?: emptyList()).forEach { product ->
                    val hyperlink = product?.hyperlink
                    val ltkId = product?.ltkId
                    val productId = product?.id
                    val productDetailsId = product?.productDetailsId
                    // Each product is indexed under both its details id and its own id, so later
                    // lookups succeed by either key. resourceIdToHyperlink stores the product id,
                    // not a link.
                    if (productDetailsId != null) {
                        hyperlink?.takeIf { it.isNotBlank() }?.let { productIdToHyperlink[productDetailsId] = it }
                        ltkId?.takeIf { it.isNotBlank() }?.let { productIdToLtkId[productDetailsId] = it }
                        productId?.takeIf { it.isNotBlank() }?.let { resourceIdToHyperlink[productDetailsId] = it }
                    }
                    productId?.takeIf { it.isNotBlank() }?.let { pid ->
                        hyperlink?.takeIf { it.isNotBlank() }?.let { productIdToHyperlink[pid] = it }
                        ltkId?.takeIf { it.isNotBlank() }?.let { productIdToLtkId[pid] = it }
                        resourceIdToHyperlink[pid] = pid
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "searchProducts: error fetching products for hyperlinks / ids")
            }
        }

        // Each map is tried first by the details id, then by the relay product id. The id falls
        // back to the relay id and then to pd.id. ltkId also falls back to the relay post id.
        val productsList = productDetails.map { pd ->
            val productIdFromRelay = relayProductIds[pd.id]
            var hyperlink = productIdToHyperlink[pd.id]
            if (hyperlink == null && productIdFromRelay != null) {
                hyperlink = productIdToHyperlink[productIdFromRelay]
            }
            val resourceId = resourceIdToHyperlink[pd.id]
                ?: productIdFromRelay?.let { resourceIdToHyperlink[it] }
                ?: productIdFromRelay
            var ltkId = productIdToLtkId[pd.id]
            if (ltkId == null && productIdFromRelay != null) {
                ltkId = productIdToLtkId[productIdFromRelay]
            }
            if (ltkId == null) {
                ltkId = relayHyperlinks[pd.id]
            }
            Product().apply {
                id = resourceId ?: pd.id
                productDetailsId = pd.id
                productReferenceId = pd.id
                retailerId = pd.retailerId
                retailerDisplayName = pd.advertiserName
                    ?: pd.retailers?.firstOrNull()?.displayName
                    ?: ""
                imageUrl = pd.imageUrl
                this.productDetails = pd
                this.hyperlink = hyperlink
                this.ltkId = ltkId
            }
        }

        // Paging fields change only once a page has been built.
        searchTotalHits = totalHits
        searchCurrentPage = searchRequest.current_page
        searchTotalPages = totalPages

        // On load-more, the new page is appended and duplicates are dropped by id with distinctBy,
        // so an entry already shown wins over a repeat.
        var finalList = if (loadMore && searchedProductsData.value != null) {
            val existing = searchedProductsData.value?.products?.filterNotNull() ?: emptyList()
            (existing + productsList)
                .distinctBy { it.id }
        } else {
            productsList
        }

        val result = PostsResponse().apply {
            products = ArrayList(finalList)
            // Only this page's detail rows are stored, even when the product list holds earlier
            // pages too.
            this.productDetails = ArrayList(productDetails)
        }
        searchedProductsData.value = result

        syncWishStatesForSearchedProducts()
    } catch (e: Exception) {
        Timber.e(e, "searchProducts: error")
    } finally {
        isFetchingSearchProducts = false
        if (pendingFilterRetry) {
            pendingFilterRetry = false
            applyFiltersToSearch()
        }
    }
}
