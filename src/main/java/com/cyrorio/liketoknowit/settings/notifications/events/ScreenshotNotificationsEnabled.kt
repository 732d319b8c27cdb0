package com.cyrorio.liketoknowit.settings.notifications.events

import com.cyrorio.liketoknowit.settings.notifications.ScreenshotNotifications

/** Bus event: the user turned the screenshot match notifications on. */
class ScreenshotNotificationsEnabled(val screenshotNotifications: ScreenshotNotifications)
