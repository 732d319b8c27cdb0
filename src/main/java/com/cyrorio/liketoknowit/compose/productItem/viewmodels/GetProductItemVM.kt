/*
 * Builds a product tile's state from one LtkWithProduct: a hidden avatar, a product part, and a
 * product favorite whose tap saves or unsaves through the registry. The second function is an
 * entry point for a post's product matrix. It passes an empty list and chooses where the details
 * show.
 */
package com.cyrorio.liketoknowit.compose.productItem.viewmodels

import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import models.PostV3

/**
 * The product tile state for this product of a list ([productList]): tapping it runs [onClick]
 * with the list, its heart saves or unsaves the product, and its creator's avatar is hidden.
 * [parentClassName] names the screen for the favorite's tracking.
 */
fun LtkWithProduct.getProductItemVM(
    productList: List<LtkWithProduct>,
    onClick: (LtkWithProduct, List<LtkWithProduct>) -> Unit,
    isInGiftGuide: Boolean = false,
    parentClassName: String = "",
    index: Int = 0,
    highlighted: Boolean = false,
    showDetails: ProductItemVMPlacement = ProductItemVMPlacement.NONE,
    postV3: PostV3? = null,
): ProductItemVM {
    // This one state object is shared by the product part and the favorite, so a change made
    // through either is seen by both.
    val ltkWithProductState = mutableStateOf(this)
    // When a tap hands over an empty list, productList is used instead. Through the companion form
    // productList is also empty, so the handler gets an empty list. The avatar's profile id falls
    // back to the product id when the post has no publisher profile.
    return ProductItemVM(
        index = index,
        profileVM = ProfileVM(
            id = ltk.publisher?.profile?.id ?: product.id,
            isAvatarVisible = mutableStateOf(false),
        ),
        productVM = ProductVM(
            ltkWithProduct = ltkWithProductState,
            onClick = { item, list -> onClick(item, list.ifEmpty { productList }) },
            highlighted = mutableStateOf(highlighted),
        ),
        favoriteVM = FavoriteVM.create(
            id = product.id,
            favoriteType = FavoriteType.PRODUCT,
            ltkWithProduct = ltkWithProductState,
            source = parentClassName,
            onClick = { item, _ -> FavoriteObserversAndDelegates.favoriteProduct(item.value.product) },
        ),
        isProduct = true,
        showDetails = showDetails,
        isInGiftGuide = isInGiftGuide,
        postV3 = postV3,
    )
}

/**
 * The product tile state for [ltkWithProduct] on a post's product matrix: [onProductClick] gets
 * the tapped product; with [isRedesignFullVersion] the details show below the image.
 */
fun LtkWithProduct.Companion.getProductItemVM(
    ltkWithProduct: LtkWithProduct,
    onProductClick: (LtkWithProduct, List<LtkWithProduct>) -> Unit,
    isRedesignFullVersion: Boolean,
    activitySimpleName: String,
    highlighted: Boolean,
    index: Int,
    postV3: PostV3?,
): ProductItemVM = ltkWithProduct.getProductItemVM(
    productList = emptyList(),
    onClick = onProductClick,
    parentClassName = activitySimpleName,
    index = index,
    highlighted = highlighted,
    showDetails = if (isRedesignFullVersion) ProductItemVMPlacement.BELOW else ProductItemVMPlacement.NONE,
    postV3 = postV3,
)
