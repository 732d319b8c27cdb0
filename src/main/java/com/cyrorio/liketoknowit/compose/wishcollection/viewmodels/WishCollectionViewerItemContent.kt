/*
 * Wraps one wish collection and its top wishes as a lazy-list item. Each time ItemContent
 * composes, it rebuilds wishItemContent from topWishes, one product entry per wish made by the
 * view model's helper at 100.dp, and then passes itself to the row composable. equals and hashCode
 * compare by content, not by identity.
 */
package com.cyrorio.liketoknowit.compose.wishcollection.viewmodels

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem
import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.compose.wishcollection.WishCollectionViewerItemComposable
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

import timber.log.Timber

data class WishCollectionViewerItemContent(
    var owner: LifecycleOwner,
    var wishCollection: MutableState<WishCollection>,
    var topWishes: SnapshotStateList<Wish> = mutableStateListOf(),
    val parentState: WishCollectionViewerVM
) : ILazyItem {
    /**
     * Only gates the debug logging in equals. While it is null, nothing is logged.
     */
    var index: Int? = null
    var wishItemContent: SnapshotStateList<ProductComposableItemContent> = mutableStateListOf()

    @Composable
    override fun ItemContent() {
        // Rebuilding here keeps the row in step with the current topWishes. Clearing first in
        // buildWishItemContent keeps repeated compositions from piling up duplicate entries.
        buildWishItemContent()
        WishCollectionViewerItemComposable(this)
    }

    fun buildWishItemContent() {
        wishItemContent.clear()
        wishItemContent.addAll(topWishes.mapIndexed { wishIndex, wish -> getItemContent(wish, wishIndex) })
    }

    /**
     * index is the wish's position within topWishes, not this item's index.
     */
    private fun getItemContent(wish: Wish, index: Int): ProductComposableItemContent =
        WishCollectionViewerVM.getProductComposableItemContent(
            index,
            owner,
            this,
            mutableStateOf(wish.toLtkWithProduct()),
            100.dp
        )

    // Items match by display name, wish count and the image URLs of their top wishes
    override fun equals(other: Any?): Boolean {
        // Logging only, with no effect on the returned result.
        index?.let {
            (other as? WishCollectionViewerItemContent)?.let { otherContent ->
                Timber.d(
                    "wlx: equals(): WishCollectionViewerItemVM(" + index +
                        ", displayName " + wishCollection.value.displayName + " vs " + otherContent.wishCollection.value.displayName +
                        "\n, displayName " + wishCollection.value.wishesCount + " vs " + otherContent.wishCollection.value.wishesCount +
                        "\n, topWishes imageUrl " + topWishes.joinToString { it.product?.imageUrl ?: "" } +
                        " vs other " + otherContent.topWishes.joinToString { it.product?.imageUrl ?: "" }
                )
            }
        }
        (other as? WishCollectionViewerItemContent)?.let { otherContent ->
            return wishCollection.value.displayName.eq(otherContent.wishCollection.value.displayName) &&
                wishCollection.value.wishesCount == otherContent.wishCollection.value.wishesCount &&
                topWishes.joinToString { it.product?.imageUrl ?: "" } ==
                otherContent.topWishes.joinToString { it.product?.imageUrl ?: "" }
        }
        // Objects of any other type fall back to identity equality.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        var result = wishCollection.value.wishesCount.hashCode()
        // Leaving out displayName keeps equal items hashing equally. A wish with no product adds
        // an empty string, so the URLs "a" and then null join to "a, ".
        result = 31 * result + topWishes.joinToString { it.product?.imageUrl ?: "" }.hashCode()
        return result
    }
}
