/*
 * Turns a sub tab index into a slug string. forIndex checks the index against the given title
 * resource ids, and forRes maps the id at that position.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.R

object ConsumerProfileSegmentSlug {
    private const val UNKNOWN = "unknown"

    /**
     * Segment slug for the sub tab title at [index].
     * Unknown or out-of-range indices return [UNKNOWN].
     */
    fun forIndex(
        index: Int,
        subTabTitleResIds: List<Int>,
    ): String =
        if (index in subTabTitleResIds.indices) {
            forRes(subTabTitleResIds[index])
        } else {
            UNKNOWN
        }

    /**
     * The slug follows the resource id, not the position; for example, index 0 holding the
     * products heading yields products.
     */
    private fun forRes(resId: Int): String =
        when (resId) {
            R.string.favorites_posts_pill_heading -> "posts"
            R.string.favorite_products_pill_heading -> "products"
            R.string.bottom_tab_creator_shop -> "creators"
            R.string.consumer_profile_segment_brands -> "brands"
            else -> UNKNOWN
        }
}
