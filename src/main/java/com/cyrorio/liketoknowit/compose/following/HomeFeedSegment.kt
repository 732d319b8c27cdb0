package com.cyrorio.liketoknowit.compose.following

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model.UiComponentSourceEntity

/**
 * Home navigation axis: the static Edit / Following / For You chips plus one chip per followed
 * User Interest (see [staticDefault] / [row]).
 *
 * Each variant owns its UI-component module name (see [uiComponentModuleName]): the single source
 * for the tracking context, so a new segment can never silently fall through to a wrong module.
 */
sealed class HomeFeedSegment(val id: String) {

    open val labelRes: Int? = null

    /**
     * Blank for static chips; only Interest supplies a title, and blank titles feed the fallback
     * chain in interestModuleName.
     */
    open val title: String = ""

    /** True for surfaces that should be rendered in the pinned group. */
    open val isPinned: Boolean = true

    /** Edit chip. */
    object Edit : HomeFeedSegment("edit") {
        override val isPinned: Boolean = true
    }

    /** Recommended (For You). */
    object Recommended : HomeFeedSegment("recommended") {
        override val labelRes: Int = R.string.home_feed_segment_all
        override val isPinned: Boolean = true
    }

    /** Following home (Following). */
    object Following : HomeFeedSegment("following") {
        override val labelRes: Int = R.string.home_feed_segment_following
        override val isPinned: Boolean = true
    }

    /** A followed User Interest; [isPinned] is false. */
    class Interest(val interestId: String, override val title: String) :
        HomeFeedSegment("interest:$interestId") {
        override val isPinned: Boolean = false
    }

    /**
     * The `uiComponentModuleName` sent on UI-component events when this segment surfaces content:
     * the static rows map to fixed `home-*` names, interests to a slug-based `home-*` name.
     * Kept exhaustive on purpose: a new segment must take an explicit position, never inherit a
     * wrong module.
     */
    val uiComponentModuleName: String
        get() = when (this) {
            // Matches the objects by equality, which is id-based, so any segment with the same id
            // maps here too.
            Edit -> MODULE_HOME_EDIT
            Recommended -> MODULE_HOME_FOR_YOU
            Following -> MODULE_HOME_FOLLOWING
            is Interest -> interestModuleName(title, interestId)
        }

    /** Identity is the stable [id]. */
    override fun equals(other: Any?): Boolean = other is HomeFeedSegment && other.id == id

    /**
     * Must stay in step with equals: both use id alone.
     */
    override fun hashCode(): Int = id.hashCode()

    companion object {
        /**
         * The static chips: Edit + Following + For You when [includesEdit], otherwise
         * For You + Following.
         */
        fun staticDefault(includesEdit: Boolean): List<HomeFeedSegment> = if (includesEdit) {
            // Order here is display order; Edit leads, and Following precedes For You only in this
            // branch.
            listOf(Edit, Following, Recommended)
        } else {
            listOf(Recommended, Following)
        }

        /**
         * The static chips from [staticDefault], followed by one [Interest] chip per user interest,
         * titled by [titleForInterest].
         */
        fun row(
            interests: List<models.interests.Interest>,
            includesEdit: Boolean,
            titleForInterest: (models.interests.Interest) -> String = { it.name },
        ): List<HomeFeedSegment> = staticDefault(includesEdit) +
            interests.map { interest -> Interest(interest.id, titleForInterest(interest)) }

        /**
         * The `uiComponentModuleName` for a User Interest chip: `home-{slug}` from the slugged
         * [title] when it slugs to a non-empty value, else `home-interest-{slug}` from the slugged
         * [id], else the plain `home-interest`. Each slug is capped to [MODULE_NAME_MAX] with its
         * prefix counted in.
         */
        private fun interestModuleName(title: String, id: String): String =
            cappedHomeSlug(title, PREFIX_HOME)?.let { "$PREFIX_HOME$it" }
                ?: cappedHomeSlug(id, PREFIX_HOME_INTEREST)?.let { "$PREFIX_HOME_INTEREST$it" }
                ?: MODULE_HOME_INTEREST_FALLBACK

        const val MODULE_HOME_EDIT = "home-edit"
        const val MODULE_HOME_FOLLOWING = "home-following"
        const val MODULE_HOME_FOR_YOU = "home-for-you"
        private const val MODULE_HOME_INTEREST_FALLBACK = "home-interest"

        private const val PREFIX_HOME = "home-"
        private const val PREFIX_HOME_INTEREST = "home-interest-"

        /**
         * [UiComponentSourceEntity.moduleNameSlug] of [raw], cut to leave room for the prefix and
         * stripped of trailing dashes — null when nothing is left, letting the caller degrade.
         */
        private fun cappedHomeSlug(raw: String, reservingForPrefix: String): String? {
            val slug = UiComponentSourceEntity.moduleNameSlug(raw) ?: return null
            // The prefix is counted in, so the joined name never exceeds MODULE_NAME_MAX.
            val max = MODULE_NAME_MAX - reservingForPrefix.length
            // Cutting can end on a dash, so trailing dashes go. Worked example: "home-interest-"
            // is 14 chars, leaving 50 for the slug; a 60-char id slug keeps its first 50, giving
            // exactly 64 in all.
            val capped = if (slug.length > max) slug.take(max).trimEnd('-') else slug
            // Empty after trimming counts as no slug, so interestModuleName falls through to the
            // next candidate instead of emitting a bare prefix.
            return capped.ifEmpty { null }
        }

        private const val MODULE_NAME_MAX = 64
    }
}
