/*
 * Shows the current user's notification settings as a list and forwards toggle events from the
 * app-wide Otto bus to an account settings view model shared with the hosting activity. The
 * fragment registers on MainBus.sBus in onResume and unregisters in onPause, so the four
 * @Subscribe handlers receive events only while it is resumed. Each handler hands the setting
 * carried by its event to updateAccountSettings. The list adapter is built lazily from the current
 * user's account settings.
 */
package com.cyrorio.liketoknowit.settings.notifications

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractListFragment
import com.cyrorio.liketoknowit.settings.AccountSettingsViewModel
import com.cyrorio.liketoknowit.settings.notifications.events.AnnouncementNotificationsDisabled
import com.cyrorio.liketoknowit.settings.notifications.events.AnnouncementNotificationsEnabled
import com.cyrorio.liketoknowit.settings.notifications.events.ScreenshotNotificationsDisabled
import com.cyrorio.liketoknowit.settings.notifications.events.ScreenshotNotificationsEnabled
import com.cyrorio.liketoknowit.utilities.MainBus
import com.squareup.otto.Subscribe

class NotificationsSettingsFragment : AbstractListFragment<NotificationsSettingsAdapter>() {

    private lateinit var mNotificationsSettingsAdapter: NotificationsSettingsAdapter
    /**
     * Scoped to the activity through activityViewModels, so this fragment and the activity's other
     * fragments share one view model instance.
     */
    private val mAccountSettingsViewModel: AccountSettingsViewModel by activityViewModels()

    override val trackingName: String? = null

    override val layoutResourceId: Int? = R.layout.account_settings_fragment

    /**
     * Built once, on first access; the adapter takes the current user's account settings and the
     * hosting activity as its context; null when there is no current user or no account settings.
     */
    override val adapter: NotificationsSettingsAdapter? by lazy {
        if (!::mNotificationsSettingsAdapter.isInitialized) {
            if (this.currentUser?.accountSettings != null) {
                mNotificationsSettingsAdapter = NotificationsSettingsAdapter(
                // dereference is safe here, the check occurs just above
                this.currentUser?.accountSettings!!, activity)
            }
        }

        // Lazy caches this first result, so if the adapter was null at first access it stays null
        // for this fragment instance, even if account settings appear later.
        return@lazy if (::mNotificationsSettingsAdapter.isInitialized) mNotificationsSettingsAdapter else null
    }

    companion object {
        fun newInstance(): NotificationsSettingsFragment {
            return NotificationsSettingsFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Called after super so that viewLifecycleOwner exists when the observer is attached. The
        // observation then ends with the fragment's view, not with the fragment.
        initViewModel()
    }

    private fun initViewModel() {
        mAccountSettingsViewModel.result.observe(viewLifecycleOwner) { response ->

        }
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause keeps the two calls paired. A second
        // register without an unregister in between would fail on the Otto bus.
        MainBus.sBus.register(this)
    }

    override fun onPause() {
        super.onPause()
        MainBus.sBus.unregister(this)
    }

    /**
     * The enabled and disabled handlers pass the same event field on, so the value inside the
     * event, not which handler ran, decides what updateAccountSettings receives.
     */
    @Subscribe
    fun onScreenshotNotificationsEnabled(event: ScreenshotNotificationsEnabled) {
        mAccountSettingsViewModel
                .updateAccountSettings(event.screenshotNotifications)
    }

    @Subscribe
    fun onScreenshotNotificationsDisabled(event: ScreenshotNotificationsDisabled) {
        mAccountSettingsViewModel
                .updateAccountSettings(event.screenshotNotifications)
    }

    @Subscribe
    fun onAnnouncementNotificationsEnabled(event: AnnouncementNotificationsEnabled) {
        mAccountSettingsViewModel
                .updateAccountSettings(event.announcementNotifications)
    }

    @Subscribe
    fun onAnnouncementNotificationsDisabled(event: AnnouncementNotificationsDisabled) {
        mAccountSettingsViewModel
                .updateAccountSettings(event.announcementNotifications)
    }
}
