package com.cyrorio.liketoknowit

/**
 * Drawable resources for the like icons.
 * - [getEmpty]: outlined icon.
 * - [getFilled]: solid icon.
 */
object LikeIcons {
    /**
     * Shown when the item is not liked.
     */
    fun getEmpty(): Int = R.drawable.ic_bookmark_light_vector

    /**
     * Shown when the item is liked.
     */
    fun getFilled(): Int = R.drawable.ic_bookmark_solid_vector
}
