/*
 * Maps the unsaved and saved states of a favorite toggle to drawable ids, as Kotlin properties and
 * as static fields for Java.
 */
package com.cyrorio.liketoknowit

/** Drawable resources for the favorite (wish) icons: [empty] when not saved, [filled] when saved. */
object WishIcons {
    val empty: Int = R.drawable.ic_heart_empty_wish_vector

    val filled: Int = R.drawable.ic_heart_filled_wish_vector

    /** The same as [empty]. */
    @JvmField val Empty: Int = empty

    /** The same as [filled]. */
    @JvmField val Filled: Int = filled
}
