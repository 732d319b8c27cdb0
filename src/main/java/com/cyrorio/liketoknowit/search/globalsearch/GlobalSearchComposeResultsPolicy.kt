/*
 * Gating rules for global search results with no side effects. One rule decides whether posts
 * render through Compose, and two decide whether to request another page of posts or publishers.
 * All three need RESULTS mode, a version other than INFLUENCER_SHOP, and influencers not shown.
 */
package com.cyrorio.liketoknowit.search.globalsearch

object GlobalSearchComposeResultsPolicy {
    fun shouldUseComposePostResults(
        mode: Mode,
        isShowingInfluencers: Boolean,
        isNoResultsPosts: Boolean,
        resultsPostsSize: Int,
        version: Version
    ): Boolean {
        // Compose is used only when at least one post is loaded and the no-results state is off.
        return (
            mode == Mode.RESULTS
                && !isShowingInfluencers
                && !isNoResultsPosts
                && resultsPostsSize > 0
                && version != Version.INFLUENCER_SHOP
            )
    }

    fun shouldFetchMoreComposePostResults(
        mode: Mode,
        version: Version,
        isShowingInfluencers: Boolean,
        totalConsumerSearchPost: Int,
        resultsPostsSize: Int,
        resultsPostsCompleted: Boolean?
    ): Boolean {
        // Another page is due when the reported total exceeds the loaded count (for example, 40 >
        // 20) or completion is explicitly false; a null completion does not count.
        return (
            mode == Mode.RESULTS
                && version != Version.INFLUENCER_SHOP
                && !isShowingInfluencers
                && (
                    totalConsumerSearchPost > resultsPostsSize
                        || resultsPostsCompleted == false
                    )
            )
    }

    fun shouldFetchMoreComposePublisherResults(
        mode: Mode,
        version: Version,
        isShowingInfluencers: Boolean,
        totalConsumerSearchPublisher: Int,
        resultsPublishersSize: Int,
        resultsPublishersCompleted: Boolean?
    ): Boolean {
        // Applies the same paging test to publishers.
        return (
            mode == Mode.RESULTS
                && version != Version.INFLUENCER_SHOP
                && !isShowingInfluencers
                && (
                    totalConsumerSearchPublisher > resultsPublishersSize
                        || resultsPublishersCompleted == false
                    )
            )
    }
}
