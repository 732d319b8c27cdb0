package com.cyrorio.liketoknowit.discover

import android.content.Context
import android.content.SharedPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.cyrorio.liketoknowit.R

/**
 * Whether each LTK list (named by its layout-manager key, e.g. "DISCOVER_LAYOUT_MANAGER") shows
 * as a list ([LIST]) or a grid ([GRID]); the choice is kept in the shared preferences.
 */
object LtksAdapterHelper : KoinComponent {

    const val LIST = 0
    const val GRID = 1

    private val preferences: SharedPreferences by inject()

    @JvmStatic
    @JvmOverloads
    fun getLayoutManagerTypeByName(name: String, context: Context? = null): Int =
        preferences.getInt(name, LIST)

    /** Switches [name] between list and grid. */
    @JvmStatic
    @JvmOverloads
    fun changeLayoutManagerType(name: String, context: Context? = null) {
        val newType = if (getLayoutManagerTypeByName(name) == GRID) LIST else GRID
        preferences.edit().putInt(name, newType).apply()
    }

    /** The icon of the toggle: the layout a tap switches to. */
    @JvmStatic
    fun getDrawableByName(name: String, context: Context?): Int =
        if (getLayoutManagerTypeByName(name) == GRID) R.drawable.ic_list_vector else R.drawable.ic_grid_vector

    @JvmStatic
    fun getContentDescByName(name: String, context: Context): String =
        context.getString(R.string.toggle_grid_list_layout)
}
