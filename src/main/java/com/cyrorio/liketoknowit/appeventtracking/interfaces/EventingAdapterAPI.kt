/*
 * Defines the contract for an analytics adapter. It covers impressions and clicks for each view
 * model type, scroll position for three lazy containers, search results, media playback, screens,
 * navigation and plain event logging. The four onImpressionEvent overloads take the same four view
 * model types that the impression timer casts its state to. The viewTracking variants with
 * promotion data have default bodies that chain down to the two-argument form.
 */
package com.cyrorio.liketoknowit.appeventtracking.interfaces

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import models.searchservice.posts.ConsumerSearchPostsResponse
import org.json.JSONObject

interface EventingAdapterAPI {
    fun onImpressionEvent(state: ProductImageVM)
    fun onImpressionEvent(state: LtkHeroImageVM)
    fun onImpressionEvent(state: LTKVideoPlayerVM)
    fun onImpressionEvent(state: BrandProfileVM)
    fun onClickedEvent(state: ProductImageVM)
    fun onClickedEvent(state: LtkHeroImageVM)
    fun onClickedEvent(ltkWithProduct: LtkWithProduct)
    fun onLaunchedEffectVerticalScrollEvent(list: LazyListState)
    fun onLaunchedEffectVerticalScrollEvent(grid: LazyGridState)
    fun onLaunchedEffectVerticalScrollEvent(grid: LazyStaggeredGridState)
    fun onSearchResultsEvent(searchResults: ConsumerSearchPostsResponse)
    fun onSearchResultsEvent(searchResults: List<Wish>)
    fun startMediaEventing(id: String, player: ExoPlayer, owner: LifecycleOwner): String
    fun endMediaEventing(id: String)
    fun screenViewCompose(name: String)
    fun setUser(userId: String?)

    //////////////////////////////////////////////////////////
    // View Tracking
    fun viewTracking(name: String, payload: Any? = null)

    // Variants carrying a promotion id
    fun viewTracking(name: String, payload: Any?, promotionId: String?, position: Int) {
        // By default the position is dropped and the call falls through to the three-argument
        // form, unless an implementation overrides this.
        viewTracking(name, payload, promotionId)
    }

    /**
     * By default promotionId is dropped too, so an implementation that overrides only the
     * two-argument viewTracking loses both extra values.
     */
    fun viewTracking(name: String, payload: Any?, promotionId: String?) {
        viewTracking(name, payload)
    }
    //////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////
    // Navigation Tracking
    fun trackNavigation(name: String, type: String, sendToBraze: Boolean = false, extra: Map<String, String>)
    /**
     * In both navigation overloads a defaulted sendToBraze comes before a required map, so callers
     * who skip it must pass the map by name.
     */
    fun trackNavigation(clazz: Class<*>, type: String, sendToBraze: Boolean = false, clazzName: String? = null, properties: Map<String, String>)
    //////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////
    // Event Tracking
    fun logEvent(name: String, eventProperties: JSONObject): Boolean
    fun logTrackingEvent(trackingName: String): Boolean
    fun logEventAction(eventName: String): Boolean
    fun listEvent(index: Int, itemsCount: Int): Boolean

    /**
     * A Pair of Any gives callers no types, so each half has to be cast by whoever reads it.
     */
    fun navigatedIntoAppFromLink(
        fullAppUrl: String,
        eventName: String,
        eventProperties: JSONObject
    ): Pair<Any, Any>
    //////////////////////////////////////////////////////
}
