/*
 * Installed as the Braze notification factory, so every Braze push is built here. It logs the
 * notification and Braze extras, builds the notification with the SDK's default factory and
 * returns a clone of it, logging channel details when the payload has a context. A null from the
 * default factory is returned as null.
 */
package com.cyrorio.liketoknowit.braze

import android.app.Notification
import android.content.Context

import androidx.core.app.NotificationManagerCompat

import com.braze.IBrazeNotificationFactory
import com.braze.models.push.BrazeNotificationPayload
import com.braze.push.BrazeNotificationFactory

import timber.log.Timber

class RsBrazeNotificationFactory : IBrazeNotificationFactory {

    override fun createNotification(payload: BrazeNotificationPayload): Notification? {
        // Logs the full extras bundles at debug level, including every payload value.
        Timber.d("NotificationExtras Keys: ${payload.notificationExtras.keySet()?.toList().orEmpty()}");
        Timber.d("NotificationExtras Bundle: ${payload.notificationExtras}");
        Timber.d("AppBoy Extras Bundle Keys: ${payload.brazeExtras.keySet()?.toList().orEmpty()}");
        Timber.d("AppBoy Extras Bundle: ${payload.brazeExtras}");

        val defaultNotification = BrazeNotificationFactory.instance
            .createNotification(payload)
        defaultNotification?.let { notification ->
            val updatedNotification = notification.clone()
            setupForHeadsUpDisplayOnPreAndroidO(updatedNotification)
            // Channel logging needs a context; without one the clone is returned without that
            // logging.
            payload.context?.let { context ->
                logChannelDetails(context, updatedNotification)
            }
            return updatedNotification
        }

        return null
    }

    private fun setupForHeadsUpDisplayOnPreAndroidO(updatedNotification: Notification) {
    }

    private fun logChannelDetails(context: Context, notification: Notification) {
        Timber.d("Notification Log Channel ID: ${notification.channelId}")
        // getImportance reports the app-wide notification importance, not the channel's own, and
        // the channel lookup gives null when no channel has that id.
        val importance = NotificationManagerCompat.from(context).getImportance()
        val channel = NotificationManagerCompat.from(context).getNotificationChannel(notification.channelId)
        Timber.d("Notification Log - Importance: $importance")
        Timber.d("Notification Log - Channel: $channel")

    }
}
