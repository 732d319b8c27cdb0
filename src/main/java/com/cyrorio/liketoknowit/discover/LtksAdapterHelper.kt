/*
 * Keeps each list's grid-or-list choice as an int in a private SharedPreferences file, keyed by
 * the list's name. The toggle icon is derived from that stored choice. When no context is passed,
 * the application context is used.
 */
package com.cyrorio.liketoknowit.discover

import android.content.Context
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication

/**
 * Remembers, per list (the name, e.g. "DISCOVER_LAYOUT_MANAGER"), whether LTKs show as a grid
 * or as a list, and gives the toolbar icon that switches to the other layout.
 */
object LtksAdapterHelper {
    const val LIST = 0
    const val GRID = 1

    private const val PREFS = "com.cyrorio.liketoknowit.discover.LayoutManagers"
    private const val FEED = "MY_FEED_LAYOUT_MANAGER"

    /**
     * Falls back to RsApplication.appContext when context is null, so Java callers can leave it
     * out.
     */
    private fun prefs(context: Context?) =
        (context ?: RsApplication.appContext).getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** [GRID] or [LIST]; the feed starts as a list, the other lists as a grid. */
    @JvmStatic
    @JvmOverloads
    fun getLayoutManagerTypeByName(name: String, context: Context? = null): Int =
        prefs(context).getInt(name, if (name == FEED) LIST else GRID)

    /** Switches the list [name] between grid and list. */
    @JvmStatic
    @JvmOverloads
    fun changeLayoutManagerType(name: String, context: Context? = null) {
        // Reads the current value including its default, so a feed that was never toggled (LIST)
        // becomes GRID on its first switch.
        val next = if (getLayoutManagerTypeByName(name, context) == GRID) LIST else GRID
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new value for the next read.
        prefs(context).edit().putInt(name, next).apply()
    }

    /** The icon of the layout a tap switches to. */
    @JvmStatic
    @JvmOverloads
    fun getDrawableByName(name: String, context: Context? = null): Int =
        if (getLayoutManagerTypeByName(name, context) == GRID) R.drawable.ic_list_vector else R.drawable.ic_grid_vector

    /**
     * Returns the same toggle text for every list; name is not read.
     */
    @JvmStatic
    @JvmOverloads
    fun getContentDescByName(name: String, context: Context? = null): String =
        (context ?: RsApplication.appContext).getString(R.string.toggle_grid_list_layout)
}
