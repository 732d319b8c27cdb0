/*
 * Holds the layout settings, placement flags and linked view models for one product tile in a
 * Compose list. Constructor parameters carry the modifiers, image sizing and the profile, product
 * and optional favorite view models. The init block then sets the border, inset and
 * favorite-button offsets from showDetails. calcPriceAdjusted reads price details through
 * productVM, and deepCopy builds a copy that does not share its main linked view models.
 */
package com.cyrorio.liketoknowit.compose.productItem.viewmodels

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.PriceHistoriesSaleInfo
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import models.PostV3

data class ProductItemVM(
    var index: Int,
    var verticalColumnModifier : Modifier = Modifier,
    var horizontalRowModifier : Modifier = Modifier,
    var productImageSide : MutableState<Dp> = mutableStateOf(100.dp),
    var productImageHeight : Dp = (-1).dp,
    var inset : Dp = 15.dp,
    var profileVM: ProfileVM,
    var productVM: ProductVM,
    var favoriteVM: FavoriteVM? = null,
    var isProduct: Boolean = false,
    var saleInfo: PriceHistoriesSaleInfo? = null,
    var showDetails: ProductItemVMPlacement = ProductItemVMPlacement.NONE,
    var viewModel: Any? = null,
    var isInGiftGuide: Boolean = false,
    var isInFavoritesTabProducts: Boolean = false,
    var allowPriceDropTreatment: Boolean = false,
    var isExactSimilarProduct: Boolean = false,
    var isWishCollection: Boolean = false,
    var showBorder: Boolean = true,
    var scale: ContentScale = ContentScale.Inside,
    var postV3: PostV3? = null,
    var processImpressions: Boolean = true
) {
    var priceAdjusted: Boolean = false

    /**
     * Both init branches replace this default, so a constructed instance never keeps it.
     */
    var border : BorderStroke = BorderStroke(0.dp, RunwayColors.baseGreyBlue100)

    init {
        // Any placement other than NONE gets a 1 dp grey-blue outline, zero inset and the favorite
        // button offset 4 dp on each axis. NONE gets a zero-width transparent border.
        if(showDetails != ProductItemVMPlacement.NONE) {
            // favoriteVM is held by reference, so this changes the offsets on the object the
            // caller passed in.
            favoriteVM?.offsetX = 4.dp
            favoriteVM?.offsetY = 4.dp
            // dp1 delegates to dp, which returns 0.dp, so inset becomes 0 whatever value was
            // passed.
            inset = dp1()
            border = BorderStroke(1.dp, RunwayColors.baseGreyBlue100)
            // result is not stored here
            calcPriceAdjusted()
        } else {
            border = BorderStroke(0.dp, Color.Transparent)
        }

    } // end of init

    private fun dp(): Dp {
        return 0.dp
    }

    private fun dp1(): Dp {
        return dp()
    }

    /**
     * Returns true only when previousPrice and currentPrice are both present, currentPrice is not
     * -1.0, and the two differ. For example, 50.0 and 40.0 give true, 40.0 and 40.0 give false,
     * and a current price of -1.0 gives false. Any exception while reading gives false.
     */
    fun calcPriceAdjusted() : Boolean {

        var priceAdjusted = false

        try {
            if (
                ((productVM?.ltkWithProduct?.value as? LtkWithProduct)?.product?.productDetails?.previousPrice != null)
                && ((productVM?.ltkWithProduct?.value as? LtkWithProduct)?.product?.productDetails?.currentPrice != null)
                && ((productVM?.ltkWithProduct?.value as? LtkWithProduct)?.product?.productDetails?.currentPrice != -1.0) // this is a flag
                &&
                    ((productVM?.ltkWithProduct?.value as? LtkWithProduct)?.product?.productDetails?.previousPrice != (productVM?.ltkWithProduct?.value as? LtkWithProduct)?.product?.productDetails?.currentPrice?: null)) {
                // if we have all the price data and the prices aren't the same - adjust price
                priceAdjusted = true
            }
        } catch ( ex: Exception) {
            // assume false
        }

        return priceAdjusted
    }

    // Copies this item and deep copies its linked component VMs.
    fun deepCopy() : ProductItemVM {

        // make the copy
        val itemVM = this.copy()

        // deep copy linked component VMs
            itemVM.profileVM = itemVM.profileVM.deepCopy()
            // copy() calls the primary constructor, so init runs again on the copy and sets border
            // from showDetails. The reassignments here then replace the linked view models the
            // copy would otherwise share with the original.
            itemVM.productVM = itemVM.productVM.deepCopy()
            itemVM.favoriteVM = itemVM.favoriteVM?.copy()
            // favoriteVM and postV3 are duplicated with copy() rather than deepCopy. A null value
            // stays null.
            itemVM.postV3 = itemVM.postV3?.copy()

        // return the deep copy
        return itemVM

    } // end deep copy

} // end of data class
