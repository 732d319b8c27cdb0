/*
 * Holds mutable Zendesk ids that stay empty until they are assigned, fixed country and tab tables,
 * and a builder for the help center address. The @JvmField members are plain static fields to Java
 * callers, while Java reads the tab triples through getters.
 */
package com.cyrorio.liketoknowit

/**
 * App-wide constants: the Zendesk ids (filled from the app secrets at start), the EU countries,
 * the bottom-bar tabs as (title, selected icon, unselected icon) and the help center address.
 */
object Constants {

    /**
     * Empty until start-up code assigns it, so any code that reads it earlier sees an empty
     * string.
     */
    @JvmField
    var ZENDESK_CONSUMER_APPLICATION_ID: String = ""

    @JvmField
    var ZENDESK_CONSUMER_OAUTH_CLIENT_ID: String = ""

    /** The country codes of the EU and the EEA, where the privacy policies must be accepted. */
    @JvmField
    val EU_LOCALES: Set<String> = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
        "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
    )

    /**
     * Resource ids only; the strings and drawables are resolved when a tab is drawn, so these
     * triples need no Context.
     */
    val homeTab = Triple(R.string.tab_home, R.drawable.ic_tab_home_selected, R.drawable.ic_tab_home_unselected)
    val watchTab = Triple(R.string.watch, R.drawable.ic_tab_watch_selected, R.drawable.ic_tab_watch_unselected)
    val collabsTab = Triple(R.string.collabs, R.drawable.ic_tab_collabs_selected, R.drawable.ic_tab_collabs_unselected)
    val creatorTab = Triple(R.string.tab_creators, R.drawable.ic_tab_creators_selected, R.drawable.ic_tab_creators_unselected)
    val discoverTab = Triple(R.string.discover, R.drawable.ic_tab_discover_selected, R.drawable.ic_tab_discover_unselected)
    val activityCenterTab = Triple(R.string.tab_activity, R.drawable.ic_tab_activity_selected, R.drawable.ic_tab_activity_unselected)
    val consumerProfileTab = Triple(R.string.tab_profile, R.drawable.ic_tab_profile_selected, R.drawable.ic_tab_profile_unselected)
    val searchTab = Triple(R.string.search, R.drawable.ic_tab_search_selected, R.drawable.ic_tab_search_unselected)
    val favoriteTab = Triple(R.string.tab_favorites, R.drawable.ic_tab_favorites_selected, R.drawable.ic_tab_favorites_unselected)
    val menuTab = Triple(R.string.menu, R.drawable.ic_tab_menu_selected, R.drawable.ic_tab_menu_unselected)

    /**
     * The section is appended under hc/en-us/categories/, so true ends in creators and false ends
     * in shoppers.
     */
    private const val HELP_CENTER_URL = "https://help.support.example"

    /** The help center section for creators or for shoppers. */
    fun helpCenterWebUrl(isPublisher: Boolean): String =
        "$HELP_CENTER_URL/hc/en-us/categories/" + if (isPublisher) "creators" else "shoppers"
}
