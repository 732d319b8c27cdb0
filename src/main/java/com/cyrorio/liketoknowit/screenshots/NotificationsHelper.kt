/*
 * Holds the id shared by the code that posts the match notification and the code that removes it.
 * Cancelling under the same id is what lets closeNotification reach that notification, and
 * cancelling when none is shown does nothing.
 */
package com.cyrorio.liketoknowit.screenshots

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * The local notification that tells the user a screenshot was matched to a post
 * (FingerprintSearchManager.showNotification posts it under [MATCH_NOTIFICATION_ID]).
 */
object NotificationsHelper {

    const val MATCH_NOTIFICATION_ID = 1002

    /** Removes the match notification, if one is showing. */
    @JvmStatic
    fun closeNotification(context: Context) {
        NotificationManagerCompat.from(context).cancel(MATCH_NOTIFICATION_ID)
    }
}
