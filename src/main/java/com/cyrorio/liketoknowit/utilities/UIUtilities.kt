/*
 * Stateless Android view helpers: hiding the soft keyboard, making staggered-grid items full
 * width, enabling views in bulk, measuring the screen and grid cells, and tinting drawables. All
 * three keyboard overloads end in the (Context, View) one, which does nothing unless it has both
 * an InputMethodManager and a view. Both cell-width helpers start from the display width in pixels
 * that getScreenWidth reads.
 */
package com.cyrorio.liketoknowit.utilities

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

object UIUtilities {

    /** Number of columns of the LTK grids. */
    private const val GRID_COLUMNS = 2

    /** Hides the soft keyboard from the window of [context]'s Activity. */
    @JvmStatic
    fun hideSoftInputForView(context: Context?) {
        // Unwraps ContextWrappers until it finds an Activity; a context that is not inside an
        // Activity, such as the application context, ends the call without effect.
        val activity = context?.findActivity() ?: return
        // The focused view comes first; the window's decor view stands in when nothing has focus,
        // because hiding needs only a window token.
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        hideSoftInputForView(activity, view)
    }

    /** Hides the soft keyboard shown for [view]. */
    @JvmStatic
    fun hideSoftInputForView(view: View?) {
        view ?: return
        hideSoftInputForView(view.context, view)
    }

    @JvmStatic
    fun hideSoftInputForView(context: Context?, view: View?) {
        // A null context, or a service that is not an InputMethodManager, makes this a no-op
        // before the view is even checked.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        view ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        // Focus is dropped too, so the view no longer counts as focused once the keyboard is gone.
        view.clearFocus()
    }

    /** Lets [holder] span all columns of a staggered grid. */
    @JvmStatic
    fun setFullSpan(holder: RecyclerView.ViewHolder?) {
        // Only items laid out by a StaggeredGridLayoutManager carry these params; any other
        // holder, or one without params, is left as it is.
        val params = holder?.itemView?.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
        params.isFullSpan = true
        // Assigning the params back makes the view request a new layout, so the span change takes
        // effect.
        holder?.itemView?.layoutParams = params
    }

    /**
     * Extension form for Kotlin callers; its JVM name differs so it does not clash with the static
     * setFullSpan(holder), which has the same JVM signature.
     */
    @JvmName("setFullSpanOf")
    fun RecyclerView.ViewHolder.setFullSpan() = setFullSpan(this)

    @JvmStatic
    fun enableOrDisableViews(enable: Boolean, vararg views: View?) {
        views.forEach { it?.isEnabled = enable }
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** Width of one cell of a [columns]-column grid with [marginRes] around and between cells. */
    @JvmStatic
    fun getProductViewHolderWidth(context: Context, @DimenRes marginRes: Int, columns: Int): Int {
        val margin = context.resources.getDimensionPixelSize(marginRes)
        val count = columns.coerceAtLeast(1)
        // Example: a 1080 px screen with a 16 px margin and 2 columns gives (1080 - 16*3) / 2 =
        // 516 px. The margin counts once more than the columns because it sits on both outer edges
        // and between cells, and a columns value of 0 or less is treated as 1, so the division
        // never hits zero.
        return (getScreenWidth(context) - margin * (count + 1)) / count
    }

    /** Width of one cell of the LTK grid. */
    @JvmStatic
    fun getGridViewHolderWidth(context: Context): Int = getScreenWidth(context) / GRID_COLUMNS

    /** [drawableRes] tinted with [colorRes]. */
    @JvmStatic
    fun getColoredDrawable(@DrawableRes drawableRes: Int, context: Context, @ColorRes colorRes: Int): Drawable? {
        // mutate() gives this drawable its own state, so the tint does not recolour other
        // drawables loaded from the same resource; a null drawable makes the result null.
        val drawable = ContextCompat.getDrawable(context, drawableRes)?.mutate() ?: return null
        return DrawableCompat.wrap(drawable).also {
            DrawableCompat.setTint(it, ContextCompat.getColor(context, colorRes))
        }
    }

    /**
     * Follows the baseContext links and returns null as soon as it reaches a context that is not a
     * ContextWrapper without having met an Activity.
     */
    private fun Context.findActivity(): Activity? {
        var current: Context? = this
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
