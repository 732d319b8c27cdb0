/*
 * Receives Airship channel and notification callbacks and only logs each one under a fixed tag.
 * Depending on the event, the log line carries the channel ID, the alert text, the notification ID
 * or the button ID. None of the callbacks keep state or depend on each other, so any one of them
 * can be changed on its own.
 */
package com.cyrorio.liketoknowit.app;

import android.content.Context;
import android.support.annotation.NonNull;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import timber.log.Timber;

/**
 * {@link com.urbanairship.AirshipReceiver} that logs channel and notification events.
 */
public class RsAirshipReceiver extends AirshipReceiver {


    /**
     * Tag used by every log line here; it has no effect on push handling.
     */
    private static final String TAG = "SampleAirshipReceiver";

    @Override
    protected void onChannelCreated(@NonNull Context context, @NonNull String channelId) {
        Timber.tag(TAG).i("Channel created. Channel Id:" + channelId + ".");
    }

    @Override
    protected void onChannelUpdated(@NonNull Context context, @NonNull String channelId) {
        Timber.tag(TAG).i("Channel updated. Channel Id:" + channelId + ".");
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Timber.tag(TAG).i("Channel registration failed.");
    }

    @Override
    protected void onPushReceived(@NonNull Context context, @NonNull PushMessage message, boolean notificationPosted) {
        // notificationPosted tells whether the SDK showed a notification for this push; here it is
        // only logged.
        Timber.tag(TAG).i("Received push message. Alert: " + message.getAlert() + ". posted notification: " + notificationPosted);
    }

    @Override
    protected void onNotificationPosted(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Timber.tag(TAG).i("Notification posted. Alert: " + notificationInfo.getMessage().getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Timber.tag(TAG).i("Notification opened. Alert: " + notificationInfo.getMessage().getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());
        // Returning false reports that this receiver did not handle the open itself, so the
        // Airship SDK's default open behavior stays in place.
        return false;
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo, @NonNull ActionButtonInfo actionButtonInfo) {
        Timber.tag(TAG).i("Notification action button opened. Button ID: " + actionButtonInfo.getButtonId() + ". NotificationId: " + notificationInfo.getNotificationId());
        // Action button opens are handled the same way: the button ID is logged and the open is
        // left to the SDK.
        return false;
    }

    @Override
    protected void onNotificationDismissed(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Timber.tag(TAG).i("Notification dismissed. Alert: " + notificationInfo.getMessage().getAlert() + ". Notification ID: " + notificationInfo.getNotificationId());
    }
}
