/*
 * Builds the brand-style row state for a short-news card by reading the brand logo URL and display
 * name from the card's extras.
 */
package com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowshortnewsbrand.viewmodels

import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.ActivityShortNewsCard

import org.koin.core.component.KoinComponent

data class ActivityScreenRowShortNewsBrandVM(val notificationItem: ActivityShortNewsCard) : KoinComponent {
    var avatarUrl = ""
    var displayName = ""

    init {
        // A missing key yields an empty string rather than null, so both fields are never null.
        avatarUrl = notificationItem.extras.getOrDefault("brand_logo_url", "")
        displayName = notificationItem.extras.getOrDefault("display_name", "")
        notificationItem.formatDisplayName(displayName)
    }
}
