package com.cyrorio.liketoknowit.customcontrols.recentlyviewedproductscroller

import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.basecontrols.recentlyviewedproduct.RecentlyViewedProductVM

import java.util.ArrayList

class RecentlyViewedProductScrollerVM {
    /**
     * Declared as read-only List, so callers cannot add items through this property; it starts
     * empty.
     */
    val recentlyViewedProducts: List<MutableState<RecentlyViewedProductVM>> = ArrayList()

    /**
     * Both click handlers default to doing nothing until a caller assigns them, so an unassigned
     * tap is silently ignored.
     */
    var onRecentlyViewedProductClick : (MutableState<RecentlyViewedProductVM>) -> Unit = { recentViewedProduct -> }

    var onRecentlyViewedProductLikedClick : (MutableState<RecentlyViewedProductVM>) -> Unit = { recentViewedProduct -> }
}
