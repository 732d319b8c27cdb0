/*
 * Builds the JSON body of a recommendations request with kotlinx.serialization, where @SerialName
 * maps each Kotlin property to its snake_case key. The companion factories assemble Context,
 * Filters and PreviousEngagements for each feed variant, so callers supply only seen post ids,
 * engagement records, tab names and an optional limit. The nested data classes mirror the nested
 * JSON objects, and most of their fields are nullable with a null default.
 */
package api.activities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BanditRecommendationsRequest(
    val context: Context,
    val filters: Filters,
    @SerialName("previous_engagements") val previousEngagements: PreviousEngagements,
    val limit: Int? = null,
    val includes: List<String>? = null,
) {
    companion object {
        const val ENTRY_POINT_HOME_FEED = "home-feed"
        const val ENTRY_POINT_SINGLE_INTEREST_POSTS = "single-interest-posts"
        const val TAG_TYPE_INTEREST = "interest"
        /**
         * Default limit for the three feed factories, so a call that omits limit asks for 10
         * results; forEngagementsFlush leaves limit null.
         */
        const val PIGGYBACK_PAGE_SIZE = 10

        /**
         * The same related-entity list is attached to every feed request, while
         * forEngagementsFlush leaves includes null.
         */
        private val INCLUDES = listOf(
            "attributes", "posts", "products",
            "product_media_objects", "profiles", "media_objects", "mentions",
        )

        /**
         * takeIf turns an empty seenPosts into null rather than an empty list, so seenPosts = []
         * yields seen_posts null while ["a","b"] passes through unchanged.
         */
        fun forHomeFeed(
            seenPosts: List<String>,
            engagements: List<PostEngagementDto>,
            previousTab: String?,
            limit: Int = PIGGYBACK_PAGE_SIZE,
        ) = BanditRecommendationsRequest(
            context = Context(
                entryPoint = ENTRY_POINT_HOME_FEED,
                previousPoint = previousTab,
            ),
            filters = Filters(
                allowStorytelling = true,
                seenPosts = seenPosts.takeIf { it.isNotEmpty() },
                styledOnly = false,
                videoOnly = false,
            ),
            previousEngagements = PreviousEngagements(posts = engagements),
            limit = limit,
            includes = INCLUDES,
        )

        /**
         * Keeps the home-feed entry point but tags the context and filters with the interest, and
         * differs from forSingleInterestPosts only in entryPoint.
         */
        fun forInterestFeed(
            interestId: String,
            seenPosts: List<String>,
            engagements: List<PostEngagementDto>,
            previousTab: String?,
            limit: Int = PIGGYBACK_PAGE_SIZE,
        ) = BanditRecommendationsRequest(
            context = Context(
                entryPoint = ENTRY_POINT_HOME_FEED,
                previousPoint = previousTab,
                entryType = TAG_TYPE_INTEREST,
                entryId = interestId,
            ),
            filters = Filters(
                allowStorytelling = true,
                seenPosts = seenPosts.takeIf { it.isNotEmpty() },
                styledOnly = false,
                videoOnly = false,
                tags = listOf(Tag(type = TAG_TYPE_INTEREST, value = interestId)),
            ),
            previousEngagements = PreviousEngagements(posts = engagements),
            limit = limit,
            includes = INCLUDES,
        )

        /**
         * Same as forInterestFeed except that entryPoint is the single-interest-posts constant, so
         * both send an identical interest tag in filters.
         */
        fun forSingleInterestPosts(
            interestId: String,
            seenPosts: List<String>,
            engagements: List<PostEngagementDto>,
            previousTab: String?,
            limit: Int = PIGGYBACK_PAGE_SIZE,
        ) = BanditRecommendationsRequest(
            context = Context(
                entryPoint = ENTRY_POINT_SINGLE_INTEREST_POSTS,
                previousPoint = previousTab,
                entryType = TAG_TYPE_INTEREST,
                entryId = interestId,
            ),
            filters = Filters(
                allowStorytelling = true,
                seenPosts = seenPosts.takeIf { it.isNotEmpty() },
                styledOnly = false,
                videoOnly = false,
                tags = listOf(Tag(type = TAG_TYPE_INTEREST, value = interestId)),
            ),
            previousEngagements = PreviousEngagements(posts = engagements),
            limit = limit,
            includes = INCLUDES,
        )

        /**
         * Uses the caller's currentTab as the entry point instead of a constant and inverts the
         * filters, turning storytelling off and styled and video only on. It sets no seen posts,
         * tags, limit or includes, so the request carries mainly the engagements list.
         */
        fun forEngagementsFlush(
            currentTab: String,
            previousTab: String?,
            engagements: List<PostEngagementDto>,
        ) = BanditRecommendationsRequest(
            context = Context(
                entryPoint = currentTab,
                previousPoint = previousTab,
            ),
            filters = Filters(
                allowStorytelling = false,
                styledOnly = true,
                videoOnly = true,
            ),
            previousEngagements = PreviousEngagements(posts = engagements),
        )
    }

    /**
     * Only entryPoint is required, and none of the factories in this companion set
     * recommendingProfile.
     */
    @Serializable
    data class Context(
        @SerialName("entry_point") val entryPoint: String,
        @SerialName("previous_point") val previousPoint: String? = null,
        @SerialName("entry_type") val entryType: String? = null,
        @SerialName("entry_id") val entryId: String? = null,
        @SerialName("recommending_profile") val recommendingProfile: String? = null,
    )

    /**
     * Every filter is nullable, so each factory sets only the fields it needs and leaves the rest
     * at null.
     */
    @Serializable
    data class Filters(
        @SerialName("allow_storytelling") val allowStorytelling: Boolean? = null,
        @SerialName("seen_posts") val seenPosts: List<String>? = null,
        @SerialName("styled_only") val styledOnly: Boolean? = null,
        val tags: List<Tag>? = null,
        @SerialName("video_only") val videoOnly: Boolean? = null,
    )

    @Serializable
    data class Tag(
        val type: String,
        val value: String,
    )

    @Serializable
    data class PreviousEngagements(
        val posts: List<PostEngagementDto>,
    )

    /**
     * Only postId is required. The two duration fields default to 0 rather than null, so they
     * always hold a number, while the other engagement signals stay null when not given.
     */
    @Serializable
    data class PostEngagementDto(
        @SerialName("post_id") val postId: String,
        @SerialName("comment_created") val commentCreated: Int? = null,
        @SerialName("comment_sheet_opened") val commentSheetOpened: Boolean? = null,
        val liked: Boolean? = null,
        val saved: Boolean? = null,
        val shared: Boolean? = null,
        @SerialName("time_on_screen_milli") val timeOnScreenMilli: Int = 0,
        @SerialName("watched_duration_milli") val watchedDurationMilli: Int = 0,
        @SerialName("products_viewed") val productsViewed: Int? = null,
        @SerialName("products_saved") val productsSaved: Int? = null,
    )
}
