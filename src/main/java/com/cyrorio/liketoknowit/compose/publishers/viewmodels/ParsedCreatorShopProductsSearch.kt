/*
 * Bundles a search posts response with an integer scrapedTotalHint.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import models.searchservice.posts.ConsumerSearchPostsResponse

data class ParsedCreatorShopProductsSearch(
    val response: ConsumerSearchPostsResponse,
    val scrapedTotalHint: Int,
)
