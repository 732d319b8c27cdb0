/*
 * Carries out the settings menu actions: password reset, navigation to the notification and email
 * settings screens, an informational screenshots dialog, and toggle handling. Screens and the
 * dialog use the context that homeActivityLet hands to its callback. The toggle handlers map true
 * to an enable helper and false to a disable helper on PermissionHelper or
 * CustomNotificationPermissionsHelper. enableNotificationsItem also syncs a row's toggle widget
 * and calls a helper only when the toggle's state actually changes. update() applies a screenshot
 * preference and records the notification flag.
 */
package com.cyrorio.liketoknowit.menutab.settingsmenu

import android.content.DialogInterface
import android.content.Intent

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.network.LowDataModePreference
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions.startActivity
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.menutab.delegates.ISettings
import com.cyrorio.liketoknowit.menutab.host.IconTextToggleBadgeSettingsViewHolder
import com.cyrorio.liketoknowit.settings.emailpreferences.EmailPreferencesActivity
import com.cyrorio.liketoknowit.settings.notifications.NotificationsSettingsActivity
import com.cyrorio.liketoknowit.utilities.AlertUtilities
import com.cyrorio.liketoknowit.utilities.CustomNotificationPermissionsHelper
import com.cyrorio.liketoknowit.utilities.PermissionHelper

import org.koin.core.component.KoinComponent

import timber.log.Timber

class SettingsMenu : ISettings, KoinComponent {

    /**
     * Hands off entirely to the Auth0 web auth reset flow; nothing else is changed here.
     */
    fun changeAuth0Password() {
        Auth0.auth0.webAuth.doResetPassword()
    }

    /**
     * Only shows an explanatory alert; no screenshots are looked up or removed by this method.
     */
    fun cleanUpYourScreenshotsItem() {
        showDontHaveAnyScreenshotsAlert()
    }

    /**
     * Holds the notification flag from the most recent update() call.
     */
    private var allowToSendNotifications = false
    private fun showDontHaveAnyScreenshotsAlert() {
        // The dialog has a single OK button, which dismisses it.
        RsApplication.appBase.homeActivityLet { context ->
            AlertUtilities.newDialogBuilder(
                context,
                context.getString(R.string.clean_up_your_screenshots),
                context.getString(R.string.feature_allows_you_to_clear_screenshots)
            )
                .setPositiveButton(R.string.ok) { di: DialogInterface?, button: Int -> di!!.dismiss() }
                .create().show()
        }

    }

    fun notificationsItem() {
        RsApplication.appBase.homeActivityLet { context ->
            Intent(context, NotificationsSettingsActivity::class.java).also {
                it.startActivity(context)
            }
        }
    }

    fun emailPreferencesItem() {
        RsApplication.appBase.homeActivityLet { context ->
            Intent(context, EmailPreferencesActivity::class.java).also {
                it.startActivity(context)
            }
        }
    }

    /**
     * true calls allowScreenshotting and false calls disallowScreenshotting, the same mapping
     * update() uses for its first argument.
     */
    fun updateMatchMyScreenShotPreference(toggleState: Boolean) {
        Timber.d("SettingsMenu:updateMatchMyScreenShotPreference, toggleState $toggleState")

        if (toggleState) {
            onStoragePermissionsEnabled()
        }else{
            onStoragePermissionsDisabled()
        }
    }

    /**
     * true enables and false disables notification permissions through
     * CustomNotificationPermissionsHelper.
     */
    fun updateEnableNotificationPreference(toggleState: Boolean) {
        Timber.d("SettingsMenu:updateEnableNotificationPreference, toggleState $toggleState")

        if (toggleState) {
            onNotificationPermissionsEnabled()
        }else{
            onNotificationPermissionsDisabled()
        }
    }

    fun updateLowDataModePreference(toggleState: Boolean) {
        Timber.d("SettingsMenu:updateLowDataModePreference, toggleState $toggleState")
        // Uses the application context, so this does not depend on homeActivityLet supplying a
        // context.
        LowDataModePreference.setEnabled(RsApplication.appContext, toggleState)
    }

    /**
     * onClick is not a click handler; it is called once to obtain the row's view holder. If that
     * holder is not an IconTextToggleBadgeSettingsViewHolder, nothing happens. Example: set=true
     * with the toggle already checked makes no helper call.
     */
    fun enableNotificationsItem(set: Boolean, onClick: () -> AbstractViewHolder<*>) {
        val viewHolder = onClick.invoke()
        if (viewHolder is IconTextToggleBadgeSettingsViewHolder) {
            val compat = viewHolder.binding.toggle
            if (set) {
                if (!compat.isChecked) {
                    // The widget is updated before the helper runs, so the toggle reflects the
                    // requested state even while the helper works.
                    compat.isChecked = true
                    onNotificationPermissionsEnabled()
                }
            } else {
                if (compat.isChecked) {
                    compat.isChecked = false
                    onNotificationPermissionsDisabled()
                }
            }
        }
    }

    /**
     * Unlike enableNotificationsItem, this applies the screenshot preference unconditionally, even
     * if it is unchanged.
     */
    fun update(allowToMatchMyScreenshots:Boolean, allowToSendNotifications:Boolean) {
        this.allowToSendNotifications = allowToSendNotifications
        if (allowToMatchMyScreenshots) {
            PermissionHelper.allowScreenshotting()
        } else {
            PermissionHelper.disallowScreenshotting()
        }
    }

    private fun onStoragePermissionsEnabled() {
        PermissionHelper.allowScreenshotting()
    }

    fun onNotificationPermissionsEnabled() {
        CustomNotificationPermissionsHelper.enableNotificationPermissions()
    }

    fun onNotificationPermissionsDisabled() {
        CustomNotificationPermissionsHelper.disableNotificationPermissions()
    }

    fun onStoragePermissionsDisabled() {
        PermissionHelper.disallowScreenshotting()
    }

}
