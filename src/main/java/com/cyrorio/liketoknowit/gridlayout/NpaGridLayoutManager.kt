/*
 * GridLayoutManager subclass whose only change is turning predictive item animations off. Both
 * constructors pass straight to the superclass.
 */
package com.cyrorio.liketoknowit.gridlayout

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A GridLayoutManager without predictive item animations, which avoids the RecyclerView
 * inconsistency crash when the adapter's data changes during a layout pass.
 */
class NpaGridLayoutManager : GridLayoutManager {
    constructor(context: Context?, spanCount: Int) : super(context, spanCount)
    constructor(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
        super(context, spanCount, orientation, reverseLayout)

    /**
     * Returning false means RecyclerView runs no predictive pre-layout for item changes.
     */
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
