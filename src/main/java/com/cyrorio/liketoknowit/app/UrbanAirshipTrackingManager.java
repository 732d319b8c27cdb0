/*
 * Ties Airship push to the signed-in user and mirrors notification preferences into Airship tags.
 * setup attaches the user ID as the named user and reports the push token to Amplitude,
 * trackProfileSettings turns two preferences into opt-out tags, and logout detaches the named
 * user.
 */
package com.cyrorio.liketoknowit.app;

import com.cyrorio.liketoknowit.account.User;
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager;
import com.cyrorio.liketoknowit.settings.AccountSettings;
import com.urbanairship.UAirship;

public class UrbanAirshipTrackingManager {

    /** Enables push notifications for the given user and records the push token.
     *
     * @param user
     * Current user
     */
    public static void setup(User user) {
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
        UAirship.shared().getNamedUser().setId(user.getUserId());

        // The token is read after notifications are enabled and is stored under the "push-token"
        // property.
        AmplitudeTrackingManager.INSTANCE.setProperty("push-token", UAirship.shared().getPushManager().getRegistrationToken());
    }

    public static void trackProfileSettings(AccountSettings accountSettings) {
        // Without settings, the existing tags are left as they are.
        if (accountSettings == null || accountSettings.settings == null) {
            return;
        }

        // A disabled preference adds its opt-out tag and an enabled one removes it, so repeated
        // calls match the current settings; each tag edit is applied separately.
        if (!accountSettings.settings.isAnnouncementNotificationsEnabled()) {
            UAirship.shared().getPushManager().editTags().addTag("announcement-optout").apply();
        } else {
            UAirship.shared().getPushManager().editTags().removeTag("announcement-optout").apply();
        }

        if (!accountSettings.settings.isScreenshotNotificationsEnabled()) {
            UAirship.shared().getPushManager().editTags().addTag("screenshot-optout").apply();
        } else {
            UAirship.shared().getPushManager().editTags().removeTag("screenshot-optout").apply();
        }
    }

    /** logout
     *
     * Sets the namedUser Id to null to disassociate the named user.
     */
    static void logout() {
        UAirship.shared().getNamedUser().setId(null);
    }
}
