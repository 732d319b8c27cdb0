package com.cyrorio.liketoknowit.gridlayout

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * A StaggeredGridLayoutManager without predictive item animations, which keeps RecyclerView
 * from crashing with an inconsistency when the adapter's data changes during a layout.
 */
class NpaStaggeredGridLayoutManager(spanCount: Int, orientation: Int) :
    StaggeredGridLayoutManager(spanCount, orientation) {
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
