/*
 * Lets a row model reuse the extras-based daily edit check by delegating to the map extension.
 */
@file:JvmName("ActivityShortNewsCardKt")

package com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews

import com.cyrorio.liketoknowit.compose.activity.isDailyEditNotificationCard

fun ActivityShortNewsCard.isDailyEditNotificationCard(): Boolean = extras.isDailyEditNotificationCard()
