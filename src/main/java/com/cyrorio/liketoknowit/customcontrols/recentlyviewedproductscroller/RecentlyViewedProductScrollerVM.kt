package com.cyrorio.liketoknowit.customcontrols.recentlyviewedproductscroller

import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.basecontrols.recentlyviewedproduct.RecentlyViewedProductVM

import java.util.ArrayList

class RecentlyViewedProductScrollerVM {
    /**
     * The products shown, in row order; it starts empty and callers add to it.
     */
    val recentlyViewedProducts: MutableList<MutableState<RecentlyViewedProductVM>> = ArrayList()

    /**
     * Both click handlers default to doing nothing until a caller assigns them, so an unassigned
     * tap is silently ignored.
     */
    var onRecentlyViewedProductClick : (MutableState<RecentlyViewedProductVM>) -> Unit = { recentViewedProduct -> }

    var onRecentlyViewedProductLikedClick : (MutableState<RecentlyViewedProductVM>) -> Unit = { recentViewedProduct -> }
}
