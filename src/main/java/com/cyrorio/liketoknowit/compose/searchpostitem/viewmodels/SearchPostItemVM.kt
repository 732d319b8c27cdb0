package com.cyrorio.liketoknowit.compose.searchpostitem.viewmodels

import androidx.compose.ui.unit.Dp
import models.searchservice.posts.SearchPostsHit

/**
 * One post of the search results grid: the [post], the width of its column ([ltkWidth]) and its
 * [index] in the results. With [includeProductOverflow] its products are shown in a row below
 * the image.
 */
class SearchPostItemVM(
    val post: SearchPostsHit,
    val ltkWidth: Dp,
    val index: Int,
    val includeProductOverflow: Boolean = false,
)
