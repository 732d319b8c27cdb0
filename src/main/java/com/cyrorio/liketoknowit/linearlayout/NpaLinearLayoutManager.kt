/*
 * Returns false from supportsPredictiveItemAnimations, so RecyclerView skips the predictive
 * pre-layout pass; both constructors pass their arguments straight to LinearLayoutManager.
 */
package com.cyrorio.liketoknowit.linearlayout

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A LinearLayoutManager without predictive item animations, see the grid one. */
class NpaLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
