/*
 * Holds the display and tracking state for one hero image tile in a Compose list. Observable flags
 * and sizes are MutableState holders, and the owner's layout options are plain vars. While the
 * object is built, the init block picks the sale to show: an explicit sale wins, then a sale from
 * the publisher data, then the first product retailer that has one. Clicks go through a fixed
 * wrapper that logs a click event when online and then runs whatever handler was last assigned to
 * onClick. Impression callbacks forward to the event and engagement trackers.
 */
package com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model.UiComponentSourceEntity
import com.cyrorio.liketoknowit.appeventtracking.impressions.interfaces.IImpressionState
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.postcard.BadgeVisibility
import com.cyrorio.liketoknowit.compose.quickfollow.viewmodels.QuickFollowVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import common.Sales

import java.util.UUID

import models.PostV3
import models.Product
import models.searchservice.posts.SearchPostsHit

/**
 * Because equals, hashCode and toString are written out below, the data class only generates copy
 * and componentN here.
 */
data class LtkHeroImageVM(
    var index: Int,
    var ltkWithPublisher: MutableState<LtkWithPublisher>,
    val isImageLoaded: MutableState<Boolean> = mutableStateOf(false),
    val isPlayButtonVisible: MutableState<Boolean> = mutableStateOf(true),
    val isTitleVisible: MutableState<Boolean> = mutableStateOf(false),
    var padding: PaddingValues = PaddingValues(0.dp),
    var shape: Shape = RoundedCornerShape(6.dp),
    var side: Dp = 140.dp,
    var fixedWidth: MutableState<Dp> = mutableStateOf(140.dp),
    var fixedHeight: MutableState<Dp> = mutableStateOf(140.dp),
    var style: Style,
    var sale: Sales? = null,
    var onClickComposable: (@Composable (Any?) -> Unit)? = null,
    var borderColor: Color? = Color.Transparent,
    var startOnClickComposable: MutableState<Boolean> = mutableStateOf(false),
    var postV3: PostV3? = null,
    var processImpressions: Boolean = true,
    var uiComponentSource: UiComponentSourceEntity? = null,
    var quickFollowState: QuickFollowVM? = null,
    var pinnedAt: String? = null,
    var pinVisibility: BadgeVisibility = BadgeVisibility.Hidden,
    var storytellingVisibility: BadgeVisibility = BadgeVisibility.Visible,
    var mediaObjectCount: Int? = null,
    var coverPhotoCount: Int? = null
) : IImpressionState {
    /**
     * This field and the three after it are declared in the body, so equals, hashCode, toString
     * and copy ignore them.
     */
    var aspectRatio: Float = 0f
    var enableInPlaceZoom: Boolean = false
    var onDoubleTap: (() -> Unit)? = null
    var onLongClick: (() -> Unit)? = null

    /**
     * A new random id is made for each instance, including copies, so two instances that are equal
     * still have different ids.
     */
    override val uniqueId: String = UUID.randomUUID().toString()

    override fun onImpressionEvent() {
        Eventing.onImpressionEvent(this)
    }

    override fun onVisibilityStart() {
        // Reads the state's current value at call time, so the impression is recorded under the
        // ltk held when the tile becomes visible.
        PostEngagementTracker.recordImpression(ltkWithPublisher.value.ltk.id)
    }

    val products = mutableListOf<Product>()
    val modifier = Modifier

    /**
     * Runs once at construction. A sale passed to the constructor is kept, and the retailer
     * fallback only runs when both earlier sources give null.
     */
    init {
        sale = sale ?: ltkWithPublisher.value.getSaleForProducts()
        if (sale == null) {
                // Fall back to the first product whose retailer has a sale
                runCatching {
                    // If postV3 is null, or the conversion throws, the search falls back to an
                    // empty list and sale stays null.
                    postV3?.products?.toList() ?: emptyList()
                }.getOrDefault(emptyList()).firstOrNull {
                    // The predicate sets sale as a side effect, and the product that firstOrNull
                    // returns is discarded. A product with no retailerId leaves sale untouched.
                    // For products with retailers A (no sale), B (sale) and C, sale comes from B,
                    // and C is never checked.
                    it.retailerId?.let { retailerId ->
                        sale = ltkWithPublisher.value.getSaleForProducts(retailerId)
                    }
                    sale != null
                }
        }
    }

    /**
     * The click event is sent only when the network check passes, but defaultOnClick runs either
     * way.
     */
    private val _onClick: (LtkWithPublisher) -> Unit = { ltkWithPublisher ->
        if (NetworkUtilities.isOnlineOrToast()) {
            Eventing.onClickedEvent(this)
        }
        defaultOnClick(ltkWithPublisher)
    }

    /**
     * The on click method can be called from the user. We change it to hide the internal of [defaultOnClick]
     */
    var onClick: ((LtkWithPublisher) -> Unit)
        get() = _onClick
        set(onClick) {
            // The setter stores the caller's lambda behind the wrapper instead of replacing it.
            // Reading onClick after setting it still returns _onClick, so analytics always run
            // first. Each assignment replaces the previous handler.
            defaultOnClick = {
                onClick(it)
            }
        }

    /**
     * Starts as a no-op, so a click before any handler is assigned only sends the event. _onClick
     * reads this at call time, so declaring it after _onClick is fine.
     */
    private var defaultOnClick: ((LtkWithPublisher) -> Unit) = { }

    /**
     * Compares only the constructor properties. The MutableState fields are compared as holders
     * through their own equals, not by their current values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LtkHeroImageVM) return false

        if (index != other.index) return false
        if (ltkWithPublisher != other.ltkWithPublisher) return false
        if (isImageLoaded != other.isImageLoaded) return false
        if (isPlayButtonVisible != other.isPlayButtonVisible) return false
        if (isTitleVisible != other.isTitleVisible) return false
        if (padding != other.padding) return false
        if (shape != other.shape) return false
        if (side != other.side) return false
        if (fixedWidth != other.fixedWidth) return false
        if (fixedHeight != other.fixedHeight) return false
        if (style != other.style) return false
        if (sale != other.sale) return false
        if (onClickComposable != other.onClickComposable) return false
        if (borderColor != other.borderColor) return false
        if (startOnClickComposable != other.startOnClickComposable) return false
        if (postV3 != other.postV3) return false
        if (processImpressions != other.processImpressions) return false
        if (uiComponentSource != other.uiComponentSource) return false
        if (quickFollowState != other.quickFollowState) return false
        if (pinnedAt != other.pinnedAt) return false
        if (pinVisibility != other.pinVisibility) return false
        if (storytellingVisibility != other.storytellingVisibility) return false
        if (mediaObjectCount != other.mediaObjectCount) return false
        if (coverPhotoCount != other.coverPhotoCount) return false

        return true
    }

    /**
     * Uses the same properties as equals, with null counting as 0. Keep the two lists in sync so
     * that equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = index.hashCode()
        result = 31 * result + ltkWithPublisher.hashCode()
        result = 31 * result + isImageLoaded.hashCode()
        result = 31 * result + isPlayButtonVisible.hashCode()
        result = 31 * result + isTitleVisible.hashCode()
        result = 31 * result + padding.hashCode()
        result = 31 * result + shape.hashCode()
        result = 31 * result + side.hashCode()
        result = 31 * result + fixedWidth.hashCode()
        result = 31 * result + fixedHeight.hashCode()
        result = 31 * result + style.hashCode()
        result = 31 * result + (sale?.hashCode() ?: 0)
        result = 31 * result + (onClickComposable?.hashCode() ?: 0)
        result = 31 * result + (borderColor?.hashCode() ?: 0)
        result = 31 * result + startOnClickComposable.hashCode()
        result = 31 * result + (postV3?.hashCode() ?: 0)
        result = 31 * result + processImpressions.hashCode()
        result = 31 * result + (uiComponentSource?.hashCode() ?: 0)
        result = 31 * result + (quickFollowState?.hashCode() ?: 0)
        result = 31 * result + (pinnedAt?.hashCode() ?: 0)
        result = 31 * result + pinVisibility.hashCode()
        result = 31 * result + storytellingVisibility.hashCode()
        result = 31 * result + (mediaObjectCount?.hashCode() ?: 0)
        result = 31 * result + (coverPhotoCount?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists only the constructor properties, so body fields such as uniqueId and aspectRatio do
     * not appear.
     */
    override fun toString(): String {
        return "LtkHeroImageVM(index=$index, ltkWithPublisher=$ltkWithPublisher, isImageLoaded=$isImageLoaded, isPlayButtonVisible=$isPlayButtonVisible, isTitleVisible=$isTitleVisible, padding=$padding, shape=$shape, side=$side, fixedWidth=$fixedWidth, fixedHeight=$fixedHeight, style=$style, sale=$sale, onClickComposable=$onClickComposable, borderColor=$borderColor, startOnClickComposable=$startOnClickComposable, postV3=$postV3, processImpressions=$processImpressions, uiComponentSource=$uiComponentSource, quickFollowState=$quickFollowState, pinnedAt=$pinnedAt, pinVisibility=$pinVisibility, storytellingVisibility=$storytellingVisibility, mediaObjectCount=$mediaObjectCount, coverPhotoCount=$coverPhotoCount)"
    }

    companion object {
        /**
         * Builds a 180×300 dp FIXED tile. Because postV3 stays null, init can only take its sale
         * from getSaleForProducts() without a retailer id.
         */
        fun fromSearchPost(index: Int, post: SearchPostsHit, getProductDetails: Boolean): LtkHeroImageVM {
            return LtkHeroImageVM(
                index = index,
                ltkWithPublisher = mutableStateOf(
                    LtkWithPublisher.fromSearchPost(
                        post,
                        index,
                        getProductDetails
                    )
                ),
                fixedHeight = mutableStateOf(300.dp),
                fixedWidth = mutableStateOf(180.dp),
                style = Style.FIXED
            )
        }
    }
}
