/*
 * Holds one flag that Gson maps to the JSON key announcement_notifications.
 */
package com.cyrorio.liketoknowit.settings.notifications

import com.google.gson.annotations.SerializedName

class AnnouncementNotifications(@field:SerializedName("announcement_notifications") val mAnnouncementNotifications: Boolean)
