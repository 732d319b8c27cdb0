package com.cyrorio.liketoknowit.settings.notifications.events

import com.cyrorio.liketoknowit.settings.notifications.ScreenshotNotifications

/** Bus event: the user turned the screenshot match notifications off. */
class ScreenshotNotificationsDisabled(val screenshotNotifications: ScreenshotNotifications)
