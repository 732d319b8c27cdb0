package com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowdailyedit.viewmodels

import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.ActivityShortNewsCard

/**
 * View model for Daily Edit notification cards
 */
data class ActivityScreenRowDailyEditNotificationVM(
    val notificationItem: ActivityShortNewsCard
)
