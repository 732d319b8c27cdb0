package com.cyrorio.liketoknowit.settings.notifications.events

import com.cyrorio.liketoknowit.settings.notifications.AnnouncementNotifications

/** Bus event: the user turned the product announcement notifications on. */
class AnnouncementNotificationsEnabled(val announcementNotifications: AnnouncementNotifications)
