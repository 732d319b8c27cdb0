/*
 * Staggered-grid counterpart of NpaGridLayoutManager; it takes a span count and orientation and
 * reports no predictive item animations.
 */
package com.cyrorio.liketoknowit.gridlayout

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/** A StaggeredGridLayoutManager without predictive item animations, see [NpaGridLayoutManager]. */
class NpaStaggeredGridLayoutManager(spanCount: Int, orientation: Int) : StaggeredGridLayoutManager(spanCount, orientation) {
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
