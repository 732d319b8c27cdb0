/*
 * Handles actions from the subscribe modal through the shared SubscribedListFlow: subscribing or
 * unsubscribing a profile by id and closing the modal. It can also send the user to this app's
 * system notification settings when notifications are off.
 */
package com.cyrorio.liketoknowit.compose.subscribemodal.viewmodels

import android.content.Context
import android.content.Intent
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.Eventing

import models.flows.subscripedlistflow.SubscribedListFlow

import org.koin.core.component.KoinComponent

class SubscribeModalVM():KoinComponent {
    fun subscribe(profileId: String): Boolean {
        SubscribedListFlow.subscribe(profileId)
        // The returned Boolean is the event logger's result, not whether the subscription itself
        // succeeded.
        return Eventing.logEventAction("/coachmark/opt-in-creator-notifs")
    }

    /**
     * Any exception from unsubscribing is caught and dropped, so the call returns normally either
     * way.
     */
    fun unsubscribe(profileId: String) =
        try { SubscribedListFlow.unsubscribe(profileId) } catch (e:Exception){}

    fun dismissModal() {
        SubscribedListFlow.updateIsModalOpen(false)
    }

    fun checkToLaunchSystemNotifications(context: Context) {
        var notificationManager = NotificationManagerCompat.from(context)
        var bool = notificationManager.areNotificationsEnabled()
        if (!bool) {
            // Nothing opens when no latest activity is recorded; the package extra points the
            // settings screen at this app.
            RsApplication.appBase.latestActivity?.let { latestActivity ->
                latestActivity.startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, latestActivity.packageName)
                )
            }
        }
    }
}
