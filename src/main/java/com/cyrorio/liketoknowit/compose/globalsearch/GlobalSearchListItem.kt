/*
 * Models each kind of row or header in the global search list as one subclass of a sealed type, so
 * a `when` over it can be exhaustive. Header, banner, loading and empty-state entries take a fixed
 * default key, while row entries carry an id or term plus a key the caller must supply. Nothing
 * here checks that keys are unique across a list.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

/**
 * Entries of the global search list, each identified by a [stableKey].
 */
sealed class GlobalSearchListItem {
    /**
     * Every subclass overrides this, and all eighteen default keys shown differ, so single entries
     * never clash by default.
     */
    abstract val stableKey: String

    data class Loading(override val stableKey: String = "loading") : GlobalSearchListItem()

    data class InfluencerShopNoInitial(override val stableKey: String = "shop_no_initial") : GlobalSearchListItem()

    data class InfluencerShopNoResults(override val stableKey: String = "shop_no_results") : GlobalSearchListItem()

    data class NoResultsZeroHeader(override val stableKey: String = "no_res_zero_hdr") : GlobalSearchListItem()

    data class NoResultsPopularInfluencersHeader(override val stableKey: String = "no_res_pop_hdr") : GlobalSearchListItem()

    /**
     * Data-class equality compares both fields, so `("a","k1")` and `("a","k2")` are unequal.
     */
    data class NoResultsPopularInfluencerRow(
        val id: String,
        override val stableKey: String,
    ) : GlobalSearchListItem()

    data class NoResultsOtherSearchesHeader(override val stableKey: String = "no_res_other_hdr") : GlobalSearchListItem()

    /**
     * Holds the raw term and no display data; the key is chosen outside this class.
     */
    data class SearchTermRow(
        val term: String,
        override val stableKey: String,
    ) : GlobalSearchListItem()

    data class IncrementalNoPrefixes(override val stableKey: String = "incr_no_prefixes") : GlobalSearchListItem()

    data class IncrementalMatchingBrandsHeader(override val stableKey: String = "hdr_brands") : GlobalSearchListItem()

    /**
     * Uses `brandId` where the other rows use `id` or `term`.
     */
    data class IncrementalBrandRow(
        val brandId: String,
        override val stableKey: String,
    ) : GlobalSearchListItem()

    data class IncrementalSuggestedPublishersHeader(override val stableKey: String = "hdr_sug_pub") : GlobalSearchListItem()

    data class IncrementalSuggestedPublisherRow(
        val id: String,
        override val stableKey: String,
    ) : GlobalSearchListItem()

    data class IncrementalRelatedSearchesHeader(override val stableKey: String = "hdr_related") : GlobalSearchListItem()

    data class IncrementalNoResults(override val stableKey: String = "incr_no_results") : GlobalSearchListItem()

    data class ResultsNoResultsBanner(override val stableKey: String = "no_results_banner") : GlobalSearchListItem()

    /**
     * The default key does not repeat the class name, so match on the type, not on the key text.
     */
    data class ResultsPublishersHeader(override val stableKey: String = "hdr_creators_pills") : GlobalSearchListItem()

    data class ResultsPostsHeader(override val stableKey: String = "hdr_posts_pills") : GlobalSearchListItem()

    /**
     * The key and `postId` are separate fields, so nothing here makes them agree.
     */
    data class PostCell(
        val postId: String,
        override val stableKey: String,
    ) : GlobalSearchListItem()

    data class ClickInRecommendedPublishersHeader(override val stableKey: String = "hdr_rec_pub") : GlobalSearchListItem()

    data class RecommendedPublisherRow(
        val id: String,
        override val stableKey: String,
    ) : GlobalSearchListItem()

    data class ClickInPopularSearchesHeader(override val stableKey: String = "hdr_popular_searches") : GlobalSearchListItem()

    data class ClickInRecentInfluencersHeader(override val stableKey: String = "hdr_recent_inf") : GlobalSearchListItem()

    data class ClickInRecentSearchesHeader(override val stableKey: String = "hdr_recent_searches") : GlobalSearchListItem()

    /**
     * The caller must keep these keys distinct from other rows with the same id.
     */
    data class RecentInfluencerRow(
        val id: String,
        override val stableKey: String,
    ) : GlobalSearchListItem()
}
