package com.cyrorio.liketoknowit.compose.publishers.viewmodels

/**
 * Callback bridge for search Like toggles; forwards to [viewModel].
 */
class SearchLikeToggleHandler(private val viewModel: CreatorShopVM) :
    (String, Int) -> Unit {
    /**
     * Both values pass through unchanged, in order.
     */
    override fun invoke(
        postId: String,
        likeDelta: Int,
    ) {
        viewModel.onSearchLikeToggled(postId, likeDelta)
    }
}
