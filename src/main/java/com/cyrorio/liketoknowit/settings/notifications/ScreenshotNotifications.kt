package com.cyrorio.liketoknowit.settings.notifications

import com.google.gson.annotations.SerializedName

/**
 * Whether the user is told about screenshot matches; Gson writes it as the "screenshot_notifications" settings field.
 */
class ScreenshotNotifications(@field:SerializedName("screenshot_notifications") val mScreenshotNotifications: Boolean)
