/*
 * Turns a null list into an empty one and rounds to the nearest Int, with halves rounding up: 2.5
 * gives 3 and -2.5 gives -2.
 */
package com.cyrorio.liketoknowit.utilities

import kotlin.math.roundToInt

object DataUtilities {

    /** [list], or an empty list when it is null. */
    @JvmStatic
    fun <T> nullSafe(list: List<T>?): List<T> = list ?: emptyList()

    @JvmStatic
    fun toInt(value: Float): Int = value.roundToInt()

    @JvmStatic
    fun toInt(value: Double): Int = value.roundToInt()
}
