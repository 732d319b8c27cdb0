/*
 * Lets the signed-in user switch three kinds of email on and off, and opens a separate screen to
 * pick the My Likes email frequency. Each switch listener checks connectivity, updates the current
 * user's cached settings where it can, and then calls the matching @Subscribe handler directly.
 * That handler sends the change through AccountSettingsViewModel.updateAccountSettings. The My
 * Likes handlers parse the server response with Gson and write the resulting frequency back into
 * the cached User, then update the frequency field on the UI thread. The activity is registered on
 * MainBus only between onResume and onPause, so bus events such as MyLikesFrequencySyncCompleted
 * reach it only while it is in the foreground.
 */
package com.cyrorio.liketoknowit.settings.emailpreferences

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.startActivityForResult
import com.cyrorio.liketoknowit.databinding.PubFragmentEmailPreferencesBinding
import com.cyrorio.liketoknowit.settings.AccountSettings
import com.cyrorio.liketoknowit.settings.AccountSettingsViewModel
import com.cyrorio.liketoknowit.settings.emailpreferences.events.MyLikesDisabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.MyLikesEnabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.MyLikesFrequencySyncCompleted
import com.cyrorio.liketoknowit.settings.emailpreferences.events.NewsAndAnnouncementsDisabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.NewsAndAnnouncementsEnabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.TrendAlertsDisabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.TrendAlertsEnabled
import com.cyrorio.liketoknowit.settings.emailpreferences.model.MyLikes
import com.cyrorio.liketoknowit.settings.emailpreferences.model.NewsAndAnnouncements
import com.cyrorio.liketoknowit.settings.emailpreferences.model.TrendAlerts
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.squareup.otto.Subscribe
import common.extensions.KotlinExtensions.nullIfBlank
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class EmailPreferencesActivity : BaseActivity(), KoinComponent {

    private lateinit var binding: PubFragmentEmailPreferencesBinding

    private val accountSettingsViewModel: AccountSettingsViewModel by inject()

    private var myLikesFrequency: Array<String>? = null
    /**
     * Elapsed-realtime milliseconds of the last accepted tap on the frequency dropdown; the
     * starting value of 0 lets the first tap through.
     */
    private var lastFrequencyClicked: Long = 0
    /**
     * Set by onActivityResult so the My Likes listener can drop the change callback caused by
     * resyncing the switch; the listener clears it on its next call.
     */
    private var ignoreMyLikesClicked = false
    /**
     * Frequency in effect before My Likes was turned off, kept so that turning it back on restores
     * it; null when nothing was recorded or the stored value was DISABLED.
     */
    private var freqWhenDisabled: String? = null

    companion object {
        /**
         * Request code used to launch MyLikesFrequencyActivity and matched again in
         * onActivityResult.
         */
        private const val REQUEST_MY_LIKES_FREQUENCY = 207
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PubFragmentEmailPreferencesBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        init()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setToolbarTitle(R.string.email_preferences)
    }

    override fun onResume() {
        super.onResume()
        MainBus.sBus.register(this)
        // Re-reads the cached frequency every time the screen comes back to the foreground, so the
        // value field follows later changes to the cached settings.
        refreshMyLikesFrequencyUi()
    }

    override fun onPause() {
        super.onPause()
        MainBus.sBus.unregister(this)
    }

    override val trackingName: String?
        get() {
        return null
    }

    private fun init() {
        val currentUser = this.currentUser
        // All seeding and every listener below are set up only when the current user has account
        // settings; otherwise the switches and dropdown get no handlers.
        if (currentUser?.accountSettings != null) {
            val accountSettings = this.currentUser?.accountSettings
            accountSettings?.settings?.let {
                // Each switch is seeded before its listener is attached, so setting the initial
                // state sends no request.
                binding.notificationView.pubTrendAlertsSwitchView.switchView.isChecked =
                    it.isTrendAlertsEnabled
            }
            // When offline, isOnlineOrToast shows a toast and the listener flips the switch back,
            // so the UI keeps matching the unchanged setting. When online, the cached flag changes
            // first and the handler is called directly, not posted to the bus.
            binding.notificationView.pubTrendAlertsSwitchView.switchView
                .setOnCheckedChangeListener { _, checked ->
                    if (NetworkUtilities.isOnlineOrToast()) {
                        // The request body is the account's trendAlerts object, or a default
                        // TrendAlerts() when it is absent.
                        if (checked) {
                            accountSettings?.settings?.enableTrendAlerts()
                            onTrendAlertsEnabled(
                                TrendAlertsEnabled(
                                    accountSettings?.trendAlerts ?: TrendAlerts()
                                )
                            )
                        } else {
                            accountSettings?.settings?.disableTrendAlerts()
                            onTrendAlertsDisabled(
                                TrendAlertsDisabled(
                                    accountSettings?.trendAlerts ?: TrendAlerts()
                                )
                            )
                        }
                    } else
                        binding.notificationView.pubTrendAlertsSwitchView.switchView.isChecked =
                            !binding.notificationView.pubTrendAlertsSwitchView.switchView.isChecked
                }
            accountSettings?.settings?.let {
                binding.notificationView.pubNewsAnnouncementSwitchView.switchView.isChecked =
                    it.isNewslettersEnabled
            }
            // Same flow as trend alerts; a missing newsAndAnnouncements object falls back to
            // NewsAndAnnouncements(false).
            binding.notificationView.pubNewsAnnouncementSwitchView.switchView
                .setOnCheckedChangeListener { _, checked ->
                    // Check if network is Connected
                    if (NetworkUtilities.isOnlineOrToast()) {
                        if (checked) {
                            accountSettings?.settings?.enableNewsAndAnnouncements()
                            onNewsAndAnnouncementsEnabled(
                                NewsAndAnnouncementsEnabled(
                                    accountSettings?.newsAndAnnouncements ?: NewsAndAnnouncements(false)
                                )
                            )

                        } else {
                            accountSettings?.settings?.disableNewsAndAnnouncements()
                            onNewsAndAnnouncementsDisabled(
                                NewsAndAnnouncementsDisabled(
                                    accountSettings?.newsAndAnnouncements ?: NewsAndAnnouncements(false)
                                )
                            )
                        }
                    } else
                        binding.notificationView.pubNewsAnnouncementSwitchView.switchView.isChecked =
                            !binding.notificationView.pubNewsAnnouncementSwitchView.switchView.isChecked
                }
            accountSettings?.settings?.let {
                binding.notificationView.pubMyLikesSwitchView.switchView.isChecked =
                    it.isMyLikesEnabled
            }
            binding.notificationView.pubMyLikesSwitchView.switchView
                .setOnCheckedChangeListener { _, checked ->
                    if (ignoreMyLikesClicked) {
                        // The flag covers only the first callback after it is set. A resync to on
                        // is dropped here, but a resync to off still falls through and sends a
                        // disable request.
                        ignoreMyLikesClicked = false
                        if (checked) {
                            return@setOnCheckedChangeListener
                        }
                    }
                    if (NetworkUtilities.isOnlineOrToast()) {
                        if (checked) {
                            onMyLikesEnabled(
                                MyLikesEnabled(
                                    if (freqWhenDisabled != null) MyLikes(freqWhenDisabled ?: "")
                                    else accountSettings?.myLikes ?: MyLikes("")
                                )
                            )
                        } else {
                            // Read before disableMyLikes() so the captured value is the one in
                            // effect before disabling; for example WEEKLY is kept, while a stored
                            // DISABLED is recorded as null.
                            freqWhenDisabled =
                                accountSettings?.settings?.likesEmailFrequency?.takeIf { it != "DISABLED" }
                            accountSettings?.settings?.disableMyLikes()
                            onMyLikesDisabled(
                                MyLikesDisabled(
                                    accountSettings?.myLikes ?: MyLikes("")
                                )
                            )
                        }
                    } else
                        binding.notificationView.pubMyLikesSwitchView.switchView.isChecked =
                            !binding.notificationView.pubMyLikesSwitchView.switchView.isChecked
                }
            binding.notificationView.myLikesFrequencyDropDown.root.setOnClickListener {
                // Two-second debounce: with lastFrequencyClicked at 5000, a tap at 6500 is ignored
                // because 6500 is not above 7000, and a tap at 7100 opens the screen.
                if (SystemClock.elapsedRealtime() > lastFrequencyClicked + 2000) {
                    lastFrequencyClicked = SystemClock.elapsedRealtime()
                    val intent = Intent(this, MyLikesFrequencyActivity::class.java)
                    intent.startActivityForResult(this, REQUEST_MY_LIKES_FREQUENCY)
                }
            }
            myLikesFrequency = resources.getStringArray(R.array.my_likes_frequency)
            binding.notificationView.myLikesFrequencyDropDown.titleField.text =
                getString(R.string.my_likes_frequency)
            // Runs after the My Likes switch is seeded, because getLikesEmailFrequencyText reads
            // the switch state.
            refreshMyLikesFrequencyUi()
        }
    }

    /**
     * Reads the cached user on each call rather than a captured reference, so it reflects the
     * frequency written back by the My Likes response handlers.
     */
    private fun refreshMyLikesFrequencyUi() {
        binding.notificationView.myLikesFrequencyDropDown.valueField.text =
            getLikesEmailFrequencyText(User.getCurrentUser()?.accountSettings?.settings?.likesEmailFrequency)
    }

    @Subscribe
    fun onMyLikesFrequencySyncCompleted(event: MyLikesFrequencySyncCompleted) {
        refreshMyLikesFrequencyUi()
    }

    /**
     * Yields the frequency only when the switch is on and the value is neither null nor DISABLED;
     * for example, switch on with WEEKLY gives WEEKLY, and switch off with WEEKLY gives an empty
     * string.
     */
    private fun getLikesEmailFrequencyText(likesEmailFrequency: String?): String {
        return if (binding.notificationView.pubMyLikesSwitchView.switchView.isChecked &&
            likesEmailFrequency != null &&
            likesEmailFrequency != "DISABLED") {
            likesEmailFrequency
        } else {
            ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and canceled results leave the screen as it is.
        if (requestCode == REQUEST_MY_LIKES_FREQUENCY && resultCode == Activity.RESULT_OK) {
            val checked = binding.notificationView.pubMyLikesSwitchView.switchView.isChecked
            // Only when the switch differs from the stored flag will the assignment below change
            // it and fire the listener; a missing setting counts as disabled.
            if (checked != (User.getCurrentUser()?.accountSettings?.settings?.isMyLikesEnabled
                    ?: false) ) {
                // ignore the next callback because of the intermediate checked state
                ignoreMyLikesClicked = true
            }
            binding.notificationView.pubMyLikesSwitchView.switchView.isChecked =
                User.getCurrentUser()?.accountSettings?.settings?.isMyLikesEnabled ?: false
            refreshMyLikesFrequencyUi()
        }
    }

    @Subscribe
    fun onTrendAlertsEnabled(event: TrendAlertsEnabled) {
        // The response is only logged; the cached flag was already changed by the switch listener
        // before this request.
        accountSettingsViewModel.updateAccountSettings(event.trendAlerts) {
            Timber.d("TrendAlertsEnabled api response $it")
        }
    }

    @Subscribe
    fun onTrendAlertsDisabled(event: TrendAlertsDisabled) {
        accountSettingsViewModel.updateAccountSettings(event.trendAlerts) {
            Timber.d("TrendAlertsEnabled api response $it")
        }
    }

    @Subscribe
    fun onMyLikesEnabled(event: MyLikesEnabled) {
        // The request sends the frequency remembered at disable time, or "ASAP" when none was
        // remembered; the displayed frequency is settled from the response below.
        val myLikes = MyLikes(freqWhenDisabled ?: "ASAP")
        // The callback receives the raw response, which is parsed as AccountSettings.
        accountSettingsViewModel.updateAccountSettings(myLikes) {
            try {
                val accountSettings =
                    GsonRs.getGsonRs().fromJson(it, AccountSettings::class.java)
                Timber.d("settings: onMyLikesEnabled() " + accountSettings?.myLikes.toString())
                // Precedence: the frequency remembered at disable time, then the frequency
                // returned by the server if the switch is on and it is not "DISABLED", then
                // "ASAP". For example, disabling while on "WEEKLY" and re-enabling sends and shows
                // "WEEKLY".
                val frequency = freqWhenDisabled
                    ?: accountSettings?.settings?.likesEmailFrequency?.let { likesEmailFrequency ->
                        getLikesEmailFrequencyText(likesEmailFrequency).nullIfBlank()
                    }
                    ?: "ASAP"
                // Written back to the cached user so later refreshes and a re-enable show the same
                // value.
                User.getCurrentUser()?.accountSettings?.settings?.likesEmailFrequency = frequency
                // UI writes go through runOnUiThread because the callback is not assumed to run on
                // the main thread.
                runOnUiThread {
                    binding.notificationView.myLikesFrequencyDropDown.valueField.text =
                        frequency
                }
            } catch (e: Exception) {
                // A parse failure is only logged, leaving the cached frequency and the value field
                // unchanged.
                Timber.d("settings: onMyLikesEnabled() " + e.message)
            }
        }
    }

    @Subscribe
    fun onMyLikesDisabled(event: MyLikesDisabled) {
        // Sends the event's MyLikes object as it is.
        val myLikes = event.myLikes
        accountSettingsViewModel.updateAccountSettings(myLikes) {
            try {
                val accountSettings =
                    GsonRs.getGsonRs().fromJson(it, AccountSettings::class.java)
                Timber.d("settings: onMyLikesDisabled() " + accountSettings?.myLikes.toString())
                // Set to DISABLED whatever the parsed body contains.
                User.getCurrentUser()?.accountSettings?.settings?.likesEmailFrequency = "DISABLED"
                // With DISABLED as input, getLikesEmailFrequencyText always returns an empty
                // string, so the value field is cleared.
                runOnUiThread {
                    binding.notificationView.myLikesFrequencyDropDown.valueField.text =
                        getLikesEmailFrequencyText("DISABLED")
                }
            } catch (e: Exception) {
                Timber.d("settings: onMyLikesDisabled() " + e.message)
            }
        }
    }

    @Subscribe
    fun onNewsAndAnnouncementsEnabled(event: NewsAndAnnouncementsEnabled) {
        // As with trend alerts, the response is only logged.
        accountSettingsViewModel.updateAccountSettings(event.newsAndAnnouncements) {
            Timber.d("onNewsAndAnnouncementsEnabled api response $it")
        }
    }

    @Subscribe
    fun onNewsAndAnnouncementsDisabled(event: NewsAndAnnouncementsDisabled) {
        accountSettingsViewModel.updateAccountSettings(event.newsAndAnnouncements) {
            Timber.d("onNewsAndAnnouncementsDisabled api response $it")
        }
    }

    override fun onUpPressed() {
        val intent = Intent()
        // Up returns RESULT_OK with an empty intent to the caller.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        // Back finishes without calling setResult, so the caller receives the Activity default
        // RESULT_CANCELED.
        finish()
    }
}
