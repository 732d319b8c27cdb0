/*
 * Forwards each wish-removal response collected from a flow, unfiltered, to onWishRemoved on the
 * given view model.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import kotlinx.coroutines.flow.FlowCollector

class WishRemovedCollector(
    private val vm: FavoriteProductsVM,
) : FlowCollector<ApiResponse<WishListMainDelta>> {
    override suspend fun emit(value: ApiResponse<WishListMainDelta>) {
        // The next value is not collected until this call returns.
        vm.onWishRemoved(value)
    }
}
