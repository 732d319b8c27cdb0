/*
 * Decides by name alone which tracking events qualify for Fullstory. The mode is a global, mutable
 * switch that starts in PASS_THROUGH.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.fullstory

/**
 * Which events go to Fullstory. Page views ("page/...") and the listed events are allowed; in
 * [Mode.PASS_THROUGH] other events are sent too, and only logged as not allow-listed.
 */
object FullstoryAllowlist {

    enum class Mode { STRICT, PASS_THROUGH }

    var mode: Mode = Mode.PASS_THROUGH

    private const val PAGE_PREFIX = "page/"

    private val allowedEvents = setOf("experiment", "ScreenViewed")

    /** Keeps letters, digits and / - _ . of a name; anything else becomes "_". */
    fun sanitizeKey(name: String): String = name.replace(Regex("[^A-Za-z0-9/_.-]"), "_")

    fun isPageEvent(name: String): Boolean = name.startsWith(PAGE_PREFIX)

    /**
     * The match is exact and case-sensitive: "page/feed" and "ScreenViewed" pass, while
     * "screenviewed" and "/page/feed" do not.
     */
    fun isAllowed(name: String): Boolean = isPageEvent(name) || name in allowedEvents
}
