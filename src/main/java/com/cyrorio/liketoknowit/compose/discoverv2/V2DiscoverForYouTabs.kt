/*
 * Turns a fixed table of string-resource pairs and feed selections into tab specs for the For You
 * row. orderedFallbackTabSpecs maps over the private row list in declaration order, resolving each
 * label and subtitle through the Context it is given. Resolution happens on every call, so the
 * same rows produce text for whatever Context is passed, and no state is kept between calls.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import android.content.Context
import com.cyrorio.liketoknowit.R

/**
 * Fallback-only seeding for the DiscoverV2 For You row.
 */
object V2DiscoverForYouTabs {

    /** Display order for fallback tabs. */
    internal fun orderedFallbackTabSpecs(context: Context): List<DiscoverForYouTabSpec> =
        fallbackRows.map { row ->
            DiscoverForYouTabSpec(
                label = context.getString(row.labelRes),
                subtitle = context.getString(row.descriptionRes),
                selection = row.selection,
            )
        }

    /**
     * Holds resource IDs rather than resolved text, so the row table can be built once without a
     * Context; both IDs must name string resources, or getString fails at mapping time.
     */
    private data class FallbackRow(
        val labelRes: Int,
        val descriptionRes: Int,
        val selection: DiscoverFeedSelection,
    )

    /**
     * List order is the tab order, with eight rows: the first selects GlobalFeatured and the other
     * seven select hashtag feeds. Hashtag values are passed exactly as written, with their mixed
     * casing, so reordering or editing here changes the visible tabs directly.
     */
    private val fallbackRows = listOf(
        FallbackRow(
            labelRes = R.string.discover_v2_tab_shared_posts,
            descriptionRes = R.string.discover_v2_for_you_desc_shared_posts,
            selection = DiscoverFeedSelection.GlobalFeatured,
        ),
        FallbackRow(
            labelRes = R.string.discover_v2_tab_creator_owned_brands,
            descriptionRes = R.string.discover_v2_for_you_desc_creator_owned_brands,
            selection = DiscoverFeedSelection.Hashtag("ltkcreatorownedbrands"),
        ),
        FallbackRow(
            labelRes = R.string.discover_v2_tab_brands,
            descriptionRes = R.string.discover_v2_for_you_desc_brands,
            selection = DiscoverFeedSelection.Hashtag("ltkbrands"),
        ),
        FallbackRow(
            labelRes = R.string.discover_v2_tab_spring_trends,
            descriptionRes = R.string.discover_v2_for_you_desc_spring_trends,
            selection = DiscoverFeedSelection.Hashtag("SpringTrends"),
        ),
        FallbackRow(
            labelRes = R.string.discover_v2_tab_active,
            descriptionRes = R.string.discover_v2_for_you_desc_active,
            selection = DiscoverFeedSelection.Hashtag("Active"),
        ),
        FallbackRow(
            labelRes = R.string.discover_v2_tab_ltk_u,
            descriptionRes = R.string.discover_v2_for_you_desc_ltk_u,
            selection = DiscoverFeedSelection.Hashtag("LTKU"),
        ),
        FallbackRow(
            labelRes = R.string.discover_v2_tab_over_40,
            descriptionRes = R.string.discover_v2_for_you_desc_over_40,
            selection = DiscoverFeedSelection.Hashtag("Over40"),
        ),
        FallbackRow(
            labelRes = R.string.discover_v2_tab_home,
            descriptionRes = R.string.discover_v2_for_you_desc_home,
            selection = DiscoverFeedSelection.Hashtag("LTKhome"),
        ),
    )
}
