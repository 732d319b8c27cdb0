/*
 * Turns a list of gift guides into one GiftGuideProductCollectionsVM per guide, for display in a
 * grid with a set number of columns. Each child gets a product list built from the guide's
 * products or, when it has none, from its cover photos. Each child also gets a click handler that
 * prefers onGiftGuideClick and otherwise opens the guide's content page. The children are built
 * only in init, from the guides present at construction.
 */
package com.cyrorio.liketoknowit.compose.giftguide.giftguidesgrid.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.giftguide.productcollections.viewmodels.GiftGuideProductCollectionsVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import models.GiftGuide
import models.GiftGuideCategory

class VerticalGiftGuidesGridVM(
    val giftGuides: SnapshotStateList<GiftGuide> = mutableStateListOf(),
    var owner: LifecycleOwner?,
    var columns: Int = 2,
    var padding: Dp = 0.dp,
    val onGiftGuideClick: ((giftGuide: GiftGuide, productList: List<LtkWithProduct>) -> Unit)? = null,
    showByCreator: Boolean = false,
    val showAllGiftGuidesButton: Boolean = false,
    val category: GiftGuideCategory? = null
) {
    var itemIndex = 0
    var giftGuideProductCollectionsVM: SnapshotStateList<GiftGuideProductCollectionsVM> = mutableStateListOf()

    /**
     * This is declared above init because property initializers and init run in source order. If
     * it were moved below init, the children would receive it before it was assigned.
     */
    private val giftGuideClick: (giftGuide: GiftGuide, productList: List<LtkWithProduct>) -> Unit = { giftGuide, productList ->
        if(onGiftGuideClick != null) {
            onGiftGuideClick.invoke(giftGuide, productList)
        }
        else {
            ScreenNavigation.showGiftGuideContentPage(
                owner = owner,
                rsAccountId = giftGuide.profile.rsAccountId.toString(),
                collectionId = giftGuide.collectionId.toString(),
                profileId = giftGuide.profileId.toString()
            )
        }
    }

    init {
        // The guide's position in the list is passed into the LtkWithPublisher built for it. That
        // LtkWithPublisher is shared by every product entry of the guide.
        for ((giftGuideIndex, giftGuide) in giftGuides.withIndex()){
            val productList = arrayListOf<LtkWithProduct>()
            val newProfile = Publisher(ProfileLegacy.fromNewProfile(giftGuide.profile))
            val indexedLtkWithPublisher  = LtkWithPublisher().fromGiftGuide(giftGuide, newProfile, giftGuideIndex)
            // A null product list counts as size 0, so such guides fall through to the cover photo
            // branch.
            if ((giftGuide.products?.size ?: 0) > 0 ) {
                // map is used only for its side effect. Each index adds one entry, with an empty
                // Product when fromGiftGuideProduct returns null, so the list length equals the
                // guide's product count.
                giftGuide.products.indices.map { productIndex ->
                    productList.add(
                        LtkWithProduct(indexedLtkWithPublisher, Product().fromGiftGuideProduct(giftGuide, productIndex)?: Product()
                        )
                    )
                }
            } else if (giftGuide.coverPhotoUrls?.isNotEmpty() == true) {
                // Without products, show up to four cover photos instead
                for (image in giftGuide.coverPhotoUrls?.take(4).orEmpty()) {
                    // Each photo becomes an otherwise empty Product that carries just its image
                    // URL. For example, six URLs give four entries. A guide with neither products
                    // nor photos gets an empty list.
                    productList.add(LtkWithProduct(indexedLtkWithPublisher, Product().apply { imageUrl = image }))
                }
            }

            // Children are added in guide order, so index i here matches the guide at index i at
            // construction. Each child gets a fixed width of 85.dp.
            giftGuideProductCollectionsVM.add(
                GiftGuideProductCollectionsVM(
                    owner = owner,
                    giftGuide = giftGuide,
                    products = productList,
                    onGiftGuideClick = giftGuideClick,
                    showByCreator = showByCreator,
                    width = 85.dp
                )
            )

        }
    }

    /**
     * Integer division counts only full rows: five collections in two columns give 2.
     */
    val rows get() = giftGuideProductCollectionsVM.size / columns
}
