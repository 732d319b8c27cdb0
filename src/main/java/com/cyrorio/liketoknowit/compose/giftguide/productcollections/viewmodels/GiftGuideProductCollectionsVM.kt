/*
 * Builds the state for a gift guide card that shows its products as a grid of image tiles.
 * Construction runs bind, which wraps each product in a ProductImageVM and splits the tiles into
 * rows of productColumns. Tiles signal redraws through refreshProductKey, and a tap either calls
 * onClick or opens the gift guide page.
 */
package com.cyrorio.liketoknowit.compose.giftguide.productcollections.viewmodels

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import java.util.UUID

import models.GiftGuide

import timber.log.Timber

class GiftGuideProductCollectionsVM(
    val owner: LifecycleOwner?,
    var giftGuide: GiftGuide,
    var products: List<LtkWithProduct> = emptyList(),
    var productImageSize: Dp = 72.dp,
    var productColumns: Int = 2,
    val onClick: ((GiftGuide, List<LtkWithProduct>) -> Unit)? = null,
    val showByCreator: Boolean = false,
    var refreshProductKey: MutableState<String> = mutableStateOf(UUID.randomUUID().toString())
) {
    var columnIndex = 1
    var productIndex = 1

    /**
     * Every row holds productColumns tiles, except possibly the last, which holds the remainder.
     */
    var rows: MutableList<List<ProductImageVM>> = mutableListOf()

    /**
     * With the defaults this is 72.dp × 2 = 144.dp; the secondary constructor overwrites it.
     */
    var giftGuideWidth: Dp = productImageSize * productColumns

    /** A collection of a fixed [width] whose tap runs [onGiftGuideClick]. */
    constructor(
        owner: LifecycleOwner?,
        giftGuide: GiftGuide,
        products: List<LtkWithProduct>,
        onGiftGuideClick: (GiftGuide, List<LtkWithProduct>) -> Unit,
        showByCreator: Boolean,
        width: Dp,
    ) : this(owner, giftGuide, products, onClick = onGiftGuideClick, showByCreator = showByCreator) {
        // This runs after all property initializers and init, so this width replaces the computed
        // default.
        giftGuideWidth = width
    }

    fun refreshProductKey(index: Int) {
        // Prefixing the index to a fresh UUID makes every value new, even for the same tile, so
        // readers of this state recompose.
        refreshProductKey.value = index.toString() + UUID.randomUUID()
        Timber.d("wlx: just refreshProductKey(): ${refreshProductKey.value}")
    }

    /**
     * Kotlin runs initializers in source order, so this list must be declared above init for bind
     * to use it.
     */
    val productImageVMs = mutableListOf<ProductImageVM>()

    init {

        bind()

    }


    fun bind() {

        productImageVMs.clear()
        rows.clear()
        var rowVMList = mutableListOf<ProductImageVM>()

        products.forEachIndexed { index, product ->

            var imageRoundedCorner = RectangleShape

            if (index == 0) {
                imageRoundedCorner = RoundedCornerShape(topStart = 10.dp)

            }

            // With one column, this overrides the first check, leaving index 0 rounded only at
            // top-right.
            if (index == productColumns - 1) {
                imageRoundedCorner = RoundedCornerShape(topEnd = 10.dp)
            }

            val productVM = ProductImageVM(
                productState = mutableStateOf(product),
                padding = PaddingValues(0.dp),
                shape = imageRoundedCorner,
                imageSize = mutableStateOf(productImageSize),
                contentScale = ContentScale.Inside,
                enabled = false,
                index = index,
                onRefresh = {
                    refreshProductKey(index)
                }
            )

            rowVMList.add(productVM)

            // Close the current row once it holds productColumns items, or at the last product
            if (columnIndex < productColumns) {
                columnIndex++
                if (index == products.size - 1) {
                    // Example with 2 columns and 3 products: the else branch closes [0,1], and
                    // index 2 becomes a one-tile last row here.
                    rows.add(rowVMList)
                }
            } else {
                rows.add(rowVMList)
                columnIndex = 1
                rowVMList = mutableListOf<ProductImageVM>()
            }

            productImageVMs.add(productVM)
        }

    }

    /**
     * When onClick is null, this navigates with the guide's account, collection and profile IDs as
     * strings.
     */
    val giftGuideClick: () -> Unit = {
        Timber.d("giftGuideClick -> onClick: ${onClick != null}, collectionId: ${giftGuide.collectionId}")
        if (onClick != null) {
            onClick.invoke(giftGuide, products)
        } else {
            Timber.d("giftGuideClick -> navigating directly (no onClick)")
            ScreenNavigation.showGiftGuideContentPage(
                owner,
                giftGuide.profile.rsAccountId.toString(),
                giftGuide.collectionId.toString(),
                giftGuide.profileId.toString()
            )
        }
    }
}
