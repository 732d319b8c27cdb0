package com.cyrorio.liketoknowit.compose.publishers.viewmodels

/**
 * Callback bridge for search Like toggles; forwards to [viewModel].
 */
class SearchLikeToggleHandler(private val viewModel: CreatorShopVM) :
    (String, Int) -> Unit {
    /**
     * Parameter names are positional; both values pass through unchanged, in order.
     */
    override fun invoke(
        p0: String,
        i: Int,
    ) {
        viewModel.onSearchLikeToggled(p0, i)
    }
}
