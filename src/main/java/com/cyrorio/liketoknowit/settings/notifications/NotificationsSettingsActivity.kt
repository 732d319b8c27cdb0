/*
 * Shows two notification switches, screenshot matches and product announcements, and saves each
 * change through AccountSettingsViewModel. onCreate inflates the layout and calls init, which
 * reads the current user's account settings, sets each switch's starting state and attaches
 * listeners. An online toggle first changes the local settings object and then calls the matching
 * @Subscribe handler directly. That handler sends the event's payload to updateAccountSettings and
 * logs the response; offline, the switch is flipped back. Up returns RESULT_OK before finishing,
 * while Back just finishes.
 */
package com.cyrorio.liketoknowit.settings.notifications

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.databinding.PubFragmentNotificationsSettingsBinding
import com.cyrorio.liketoknowit.settings.AccountSettings
import com.cyrorio.liketoknowit.settings.AccountSettingsViewModel
import com.cyrorio.liketoknowit.settings.notifications.events.AnnouncementNotificationsDisabled
import com.cyrorio.liketoknowit.settings.notifications.events.AnnouncementNotificationsEnabled
import com.cyrorio.liketoknowit.settings.notifications.events.ScreenshotNotificationsDisabled
import com.cyrorio.liketoknowit.settings.notifications.events.ScreenshotNotificationsEnabled
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.squareup.otto.Subscribe
import org.koin.android.ext.android.inject
import timber.log.Timber

class NotificationsSettingsActivity : BaseActivity() {

    private lateinit var binding : PubFragmentNotificationsSettingsBinding
    /**
     * Resolved lazily by Koin on first use, which here is the first handler call.
     */
    private val mAccountSettingsViewModel: AccountSettingsViewModel by inject()
    /**
     * Never assigned here, so the tracking name is null.
     */
    override val trackingName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PubFragmentNotificationsSettingsBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        init()
    }

    /**
     * Must run after onCreate assigns binding; reading the lateinit property earlier throws.
     */
    private fun init() {
        val currentUser = this.currentUser
        // Null when there is no current user; then both switches start off and toggles skip the
        // local settings update.
        val accountSettings: AccountSettings? = currentUser?.accountSettings

        binding.notificationView?.pubScreenshotMatchesSwitchView?.switchView?.apply {
            // Sets the starting state before the listener is attached, so this assignment does not
            // trigger a save.
            isChecked = accountSettings?.settings?.isScreenshotNotificationsEnabled ?: false
            setOnCheckedChangeListener { _, isChecked: Boolean ->
                if (NetworkUtilities.isOnlineOrToast()) {
                    if (isChecked) {
                        accountSettings?.settings?.enableScreenshotNotifications()
                        // When accountSettings or its screenshotNotifications is null, the handler
                        // still runs, with ScreenshotNotifications(false) as the payload.
                        onScreenshotNotificationsEnabled(ScreenshotNotificationsEnabled(accountSettings?.screenshotNotifications ?: ScreenshotNotifications(false)))
                    } else {
                        accountSettings?.settings?.disableScreenshotNotifications()
                        onScreenshotNotificationsDisabled(ScreenshotNotificationsDisabled(accountSettings?.screenshotNotifications ?: ScreenshotNotifications(false)))
                    }
                } else {
                    // Offline: undo the user's toggle
                    binding.notificationView.pubScreenshotMatchesSwitchView.switchView.isChecked =
                        !binding.notificationView.pubScreenshotMatchesSwitchView.switchView.isChecked
                }
            }
        }

        binding.notificationView?.pubProductAnnouncementsSwitchView?.switchView?.apply{
            // Same pattern as the screenshot switch, using the announcement flag and
            // AnnouncementNotifications(false) as the fallback payload.
            isChecked = accountSettings?.settings?.isAnnouncementNotificationsEnabled ?: false
            setOnCheckedChangeListener { _, isChecked: Boolean ->
                if (NetworkUtilities.isOnlineOrToast()) {
                    if (isChecked) {
                        accountSettings?.settings?.enableAnnouncementNotifications()
                        onAnnouncementNotificationsEnabled(AnnouncementNotificationsEnabled(accountSettings?.announcementNotifications ?: AnnouncementNotifications(false)))
                    } else {
                        accountSettings?.settings?.disableAnnouncementNotifications()
                        onAnnouncementNotificationsDisabled(AnnouncementNotificationsDisabled(accountSettings?.announcementNotifications ?: AnnouncementNotifications(false)))
                    }
                } else {
                    // Offline: undo the user's toggle
                    binding.notificationView.pubProductAnnouncementsSwitchView.switchView.isChecked = !binding.notificationView.pubProductAnnouncementsSwitchView.switchView.isChecked
                }
            }
        }
    }

    /**
     * Runs after onCreate has set the content view, so the toolbar title is set once the layout
     * exists.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setToolbarTitle(R.string.notifications)
    }

    /**
     * Marked for Otto delivery and also called directly by the screenshot switch listener; the
     * callback only logs the response string.
     */
    @Subscribe
    fun onScreenshotNotificationsEnabled(event: ScreenshotNotificationsEnabled) {
        mAccountSettingsViewModel.updateAccountSettings(event.screenshotNotifications) {
            response: String ->
            Timber.d("onScreenshotNotificationsDisabled() response: $response")
        }
    }

    @Subscribe
    fun onScreenshotNotificationsDisabled(event: ScreenshotNotificationsDisabled) {
        mAccountSettingsViewModel.updateAccountSettings(event.screenshotNotifications) {
            response: String ->
            Timber.d("onScreenshotNotificationsDisabled() response: $response")
        }
    }

    /**
     * Called directly by the announcements switch listener; like the other handlers, it only logs
     * the string passed to the callback.
     */
    @Subscribe
    fun onAnnouncementNotificationsEnabled(event: AnnouncementNotificationsEnabled) {
        mAccountSettingsViewModel.updateAccountSettings(event.announcementNotifications) {
            response: String ->
            Timber.d("onAnnouncementNotificationsEnabled() response: $response")
        }
    }

    @Subscribe
    fun onAnnouncementNotificationsDisabled(event: AnnouncementNotificationsDisabled) {
        mAccountSettingsViewModel.updateAccountSettings(event.announcementNotifications) {
            response: String ->
            Timber.d("onAnnouncementNotificationsDisabled() response: $response")
        }
    }

    /**
     * Reports RESULT_OK with an empty Intent to the caller before closing.
     */
    override fun onUpPressed() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * Finishes without setResult, so the caller gets the default RESULT_CANCELED.
     */
    override fun onBackPressed() {
        finish()
    }
}
