/*
 * Holds the actions that the main menu rows trigger, as an ISettings that MainMenuAdapter builds
 * and hands to MainMenuItems. Each public method is independent and keeps no state of its own
 * beyond the injected Context and LifeCycleDelegate. Navigation goes three ways: tab selection, a
 * composable fragment shown through KotlinExtensions, or activity intents. Some intents launch
 * from the delegate's lifeCycleActivity, while privacyItem casts mContext instead.
 */
package com.cyrorio.liketoknowit.menutab.mainmenu

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity

import com.cyrorio.liketoknowit.Constants
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileDeeplinkStore
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedMenu
import com.cyrorio.liketoknowit.menutab.delegates.ISettings
import com.cyrorio.liketoknowit.menutab.host.MenuHostFragment
import com.cyrorio.liketoknowit.menutab.settingsmenu.SettingsMenuAdapter
import com.cyrorio.liketoknowit.settings.becomeinfluencer.BecomeInfluencerActivity
import com.cyrorio.liketoknowit.settings.privacysettings.PrivacySettingsActivity
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import timber.log.Timber

class MainMenu(
    private val mContext: Context,
    private val mLifeCycleDelegate: LifeCycleDelegate
) : ISettings {
    companion object {
        /**
         * Intent extra key; privacyItem always sets it to true.
         */
        const val ARG_IS_PUBLISHER = "ARG_IS_PUBLISHER"
    }

    /**
     * Opens no screen of its own; it routes to the consumer profile tab through
     * showFollowersScreen.
     */
    fun followingItem() {
        showFollowersScreen()
    }

    fun settingsItem() {
        // Passed as fragment arguments to MenuHostFragment along with TabScreen.Menu.
        val bundle = bundleOf("IS_SUB_MENU_ARG" to true)

        KotlinExtensions.showComposableFragment(
            clazz = MenuHostFragment::class.java,
            args = bundle,
            tabScreen = TabScreen.Menu,
            onFragmentCreated = { fragment, _ ->
                (fragment as MenuHostFragment).adapter = SettingsMenuAdapter(mContext)
            },
            onBack = {
                OnTabSelectedMenu.menuOnBack()
                true
            },
        )
    }

    fun becomeAnInfluencerItem() {
        val intent = Intent(mContext, BecomeInfluencerActivity::class.java)
        KotlinExtensions.startActivity(intent, mLifeCycleDelegate.lifeCycleActivity)
    }

    fun helpCenterItem() {
        // Stops before touching the activity when the network check fails.
        if (!NetworkUtilities.isOnlineOrToast()) return
        val activity = mLifeCycleDelegate.lifeCycleActivity
        // launchUrl is given the activity, so any other activity type only logs a warning and
        // opens nothing.
        if (activity !is AppCompatActivity) {
            Timber.w("helpCenterItem: activity is not AppCompatActivity")
            return
        }
        // A null user or a false flag both give false, selecting the non-publisher help center
        // URL.
        val publisherPath = User.currentUser?.isPublisherById == true
        AndroidUtilities.launchUrl(
            Constants.helpCenterWebUrl(publisherPath),
            activity.getString(R.string.help_center_button).trim(),
            activity
        )
    }

    fun privacyItem() {
        val intent = Intent(mContext, PrivacySettingsActivity::class.java).apply {
            putExtra(ARG_IS_PUBLISHER, true)
        }
        // 206 is the request code for the privacy settings screen
        KotlinExtensions.startActivityForResult(intent, mContext as FragmentActivity, 206)
    }

    fun logoutItem() {
        BaseActivity.logOut(mContext)
    }

    private fun showFollowersScreen() {
        // Sets the deeplink store state first, then selects the ConsumerProfile tab with the flag
        // true.
        ConsumerProfileDeeplinkStore.setSegment(2)
        ConsumerProfileDeeplinkStore.requestScrollProfileTabRowToTop()
        TabScreen.selectTab(TabScreen.ConsumerProfile, true)
    }
}
