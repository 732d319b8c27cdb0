/*
 * Converts dp to pixels with the platform's applyDimension at the current display density; for
 * example, 10 dp at density 2.0 gives 20 px.
 */
package com.cyrorio.liketoknowit.publisher_flow.thumby

import android.content.Context
import android.util.TypedValue

/**
 * Converts density-independent pixels to pixels of the screen.
 */
object DisplayMetricsUtil {
    fun convertDpToPixel(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
