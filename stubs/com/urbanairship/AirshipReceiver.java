// Stand-in for Urban Airship's AirshipReceiver (push service, not available here). No push
// channel exists here, so no Airship broadcast arrives and no callback is called.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushMessage;

/**
 * Subclasses override the empty callbacks; both onNotificationOpened forms return false, which in
 * Airship lets the SDK launch the app itself.
 */
public class AirshipReceiver extends BroadcastReceiver {

    /** A posted push notification. */
    public static class NotificationInfo {
        private final PushMessage message;
        private final int notificationId;

        public NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public PushMessage getMessage() {
            return message;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }

    /** A tapped notification action button. */
    public static class ActionButtonInfo {
        private final String buttonId;

        public ActionButtonInfo(String buttonId) {
            this.buttonId = buttonId;
        }

        public String getButtonId() {
            return buttonId;
        }
    }

    /**
     * Ignores every intent, whereas Airship's receiver reads its broadcasts and calls the matching
     * callback.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelUpdated(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }
}
