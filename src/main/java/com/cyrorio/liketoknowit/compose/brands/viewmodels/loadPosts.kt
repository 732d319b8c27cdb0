/*
 * Marks posts as showing, fetches the brand's posts and returns only the first result, or null
 * when none come back.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import models.brands.response.posts.BrandPosts

suspend fun loadPosts(state: BrandProfileVM): BrandPosts? {
    state.isShowingPosts.value = true
    val brandPostsList = state.fetchPostsForBrand()
    return brandPostsList.firstOrNull()
}
