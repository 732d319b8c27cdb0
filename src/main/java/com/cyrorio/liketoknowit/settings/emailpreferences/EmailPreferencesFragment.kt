/*
 * Shows the account's email preference switches as a list and sends each change to the account
 * settings view model. The adapter is built once from the current user's account settings. Bus
 * events arrive only between onResume and onPause, since the fragment registers and unregisters
 * there. Each event handler passes the event's model to updateAccountSettings, and the my-likes
 * handlers also update the adapter first. Tapping any row opens the my-likes frequency screen, and
 * a successful return rebuilds the adapter from the user's settings.
 */
package com.cyrorio.liketoknowit.settings.emailpreferences

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractListFragment
import com.cyrorio.liketoknowit.settings.AccountSettingsViewModel
import com.cyrorio.liketoknowit.settings.emailpreferences.events.MyLikesDisabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.MyLikesEnabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.NewsAndAnnouncementsDisabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.NewsAndAnnouncementsEnabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.TopPicsDisabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.TopPicsEnabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.TrendAlertsDisabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.TrendAlertsEnabled
import com.cyrorio.liketoknowit.settings.emailpreferences.model.MyLikes
import com.cyrorio.liketoknowit.settings.emailpreferences.model.NewsAndAnnouncements
import com.cyrorio.liketoknowit.settings.emailpreferences.model.TopPics
import com.cyrorio.liketoknowit.settings.emailpreferences.model.TrendAlerts
import com.cyrorio.liketoknowit.utilities.MainBus
import com.squareup.otto.Subscribe

class EmailPreferencesFragment : AbstractListFragment<EmailPreferencesAdapter>() {

    override val trackingName: String? = null

    /**
     * Assigned only inside the adapter delegate, so the handlers and onActivityResult that use
     * this field directly depend on that delegate having run first.
     */
    private lateinit var mEmailPreferencesAdapter: EmailPreferencesAdapter

    // Built once from the current user's account settings
    override val adapter: EmailPreferencesAdapter by lazy {
        // The lazy block runs once; when account settings are null on first access the adapter is
        // still built from them, since it copes with null settings.
        if (!::mEmailPreferencesAdapter.isInitialized) {
            mEmailPreferencesAdapter = EmailPreferencesAdapter(currentUser?.accountSettings, requireContext())
        }
        mEmailPreferencesAdapter
    }

    override val layoutResourceId: Int?
        get() = R.layout.account_settings_fragment

    /**
     * Scoped to the host activity, so other fragments in the same activity get this same view
     * model instance.
     */
    private val mAccountSettingsViewModel: AccountSettingsViewModel by activityViewModels()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the view exists, so viewLifecycleOwner is valid when initViewModel reads it.
        initViewModel()
    }

    private fun initViewModel(){
        val result = mAccountSettingsViewModel.result
        // Tied to the view's lifecycle so the observer is dropped with the view; the callback does
        // nothing with the values it receives.
        result.observe(viewLifecycleOwner) {}
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so the Subscribe handlers below receive events
        // only while the fragment is resumed.
        MainBus.sBus.register(this)
    }

    override fun onPause() {
        super.onPause()
        MainBus.sBus.unregister(this)
    }

    override fun onAdapterItemClick(position: Int) {
        super.onAdapterItemClick(position)
        // The position is not checked, so every row opens the frequency screen.
        startActivityForResult(Intent(context, MyLikesFrequencyActivity::class.java), REQUEST_MY_LIKES_FREQUENCY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_MY_LIKES_FREQUENCY) {
            if (resultCode == Activity.RESULT_OK) {
                // Only an OK result with non-null settings refreshes the adapter; a cancelled
                // return or missing settings leaves it as it was.
                if (currentUser?.accountSettings != null) {
                    mEmailPreferencesAdapter.update(currentUser?.accountSettings!!)
                }
            }
        }
    }

    @Subscribe
    fun onTrendAlertsEnabled(event: TrendAlertsEnabled) {
        val trendAlerts: TrendAlerts = event.trendAlerts
        mAccountSettingsViewModel.updateAccountSettings(trendAlerts)
    }

    @Subscribe
    fun onTrendAlertsDisabled(event: TrendAlertsDisabled) {
        val trendAlerts: TrendAlerts = event.trendAlerts
        mAccountSettingsViewModel.updateAccountSettings(trendAlerts)
    }

    @Subscribe
    fun onMyLikesEnabled(event: MyLikesEnabled) {
        // The adapter is changed before the settings update is sent, so the list shows the new
        // state right away.
        mEmailPreferencesAdapter.enableMyLikesEmails()
        val myLikes: MyLikes = event.myLikes
        mAccountSettingsViewModel.updateAccountSettings(myLikes)
    }

    @Subscribe
    fun onMyLikesDisabled(event: MyLikesDisabled) {
        mEmailPreferencesAdapter.disableMyLikesEmails()
        val myLikes: MyLikes = event.myLikes
        mAccountSettingsViewModel.updateAccountSettings(myLikes)
    }

    @Subscribe
    fun onNewsAndAnnouncementsEnabled(event: NewsAndAnnouncementsEnabled) {
        val newsAndAnnouncements: NewsAndAnnouncements = event.newsAndAnnouncements
        mAccountSettingsViewModel.updateAccountSettings(newsAndAnnouncements)
    }

    @Subscribe
    fun onNewsAndAnnouncementsDisabled(event: NewsAndAnnouncementsDisabled) {
        val newsAndAnnouncements: NewsAndAnnouncements = event.newsAndAnnouncements
        mAccountSettingsViewModel.updateAccountSettings(newsAndAnnouncements)
    }

    @Subscribe
    fun onTopPicsEnabled(event: TopPicsEnabled) {
        val topPics: TopPics = event.topPics
        mAccountSettingsViewModel.updateAccountSettings(topPics)
    }

    @Subscribe
    fun onTopPicsDisabled(event: TopPicsDisabled) {
        val topPics: TopPics = event.topPics
        mAccountSettingsViewModel.updateAccountSettings(topPics)
    }

    companion object {

        /**
         * The request code is compared in onActivityResult to recognise results from the frequency
         * screen.
         */
        private const val REQUEST_MY_LIKES_FREQUENCY = 207

        fun newInstance(): EmailPreferencesFragment {
            return EmailPreferencesFragment()
        }
    }
}
