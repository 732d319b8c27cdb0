/*
 * Describes one post's product overflow, with thumbnails whose shape is rounded only on the bottom
 * corners. A product tap goes to the supplied handler if there is one. Otherwise the products are
 * converted on the IO scope, and the product card is then shown from the main scope.
 */
package com.cyrorio.liketoknowit.compose.productoverflow.viewmodels

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productcardnew.viewmodels.ProductCardXVM
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import common.CoroutineScope

import kotlinx.coroutines.launch

import models.searchservice.posts.SearchPostsHit
import models.searchservice.product.SearchProduct
import models.suggestions.NumVisible

data class ProductOverflowVM (
    val post: SearchPostsHit,
    val products: List<SearchProduct>,
    val productThumbnailSize: Dp = 100.dp,
    val shape: Shape = RoundedCornerShape(0.dp, 0.dp, 20.dp, 20.dp),
    val index: Int,
    private val _onClick: ((SearchPostsHit, SearchProduct) -> Unit)? = null,
    ) {

    var productItemOverflowSize: NumVisible = NumVisible(-1,-1)
    /**
     * Compose state starting false, so composables reading it recompose when it changes.
     */
    val isImageLoaded = mutableStateOf(false)

    fun onClick(searchProduct: SearchProduct){
        // Passes this overlay's post along with the tapped product.
        _onClick?.let {
            it.invoke(post,searchProduct)
        } ?: kotlin.run {
            // No click handler given: convert the products off the main thread, then open the product card
            val finalProductList = ArrayList<Product>()
            CoroutineScope.ioScope.launch {
                products.forEach {
                    finalProductList.add(Product.fromKtor(it, false))
                }
                // productCardXState drives the UI, so it is updated from the main scope. The card
                // is built from post, the tapped product and index.
                CoroutineScope.mainScope.launch {
                    ScreenNavigation.productCardXState.value.showProductCard(LtkWithProduct.fromSearchPostHit(post,searchProduct, index))
                }
            }
        }
    }
}
