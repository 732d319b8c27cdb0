/*
 * Backs the publisher menu screen: each menu action either opens a composable fragment or posts an
 * event on MainBus. fetchProfiles observes the repository's LiveData on the delegate's lifecycle
 * owner and refills the cached `_profiles` list. viewProfile and viewPerformance look up the
 * current profile in that cache, so they only find it after a fetch has filled the cache. Profile
 * switching goes through a lazily built bottom sheet. When that sheet is dismissed, the
 * EditProfileViewHolder row is refreshed, and done() asks the menu to refresh through
 * RefreshMenuEvent.
 */
package com.cyrorio.liketoknowit.publisher_flow.menutab.mainmenu

import android.content.Context
import android.view.View

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.AccessLevel
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.feedback.Feedback
import com.cyrorio.liketoknowit.menutab.delegates.ISettings
import com.cyrorio.liketoknowit.menutab.events.RefreshMenuEvent
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.FoldersAndFavoritesDataRequestImpl
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.AddProductsFoldersFragment
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProfileList
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.createpost.profilechange.ProfileChangeBottomSheet
import com.cyrorio.liketoknowit.publisher_flow.linkninja.RetailerSearchFragment
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publisher_flow.performance.PerformanceLtkViewerFragment
import com.cyrorio.liketoknowit.publisher_flow.performance.PerformanceViewerFragment
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.PostsInProcessFragment
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.DoneDelegate
import com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile.EditProfileFragment
import com.cyrorio.liketoknowit.publisher_flow.scheduling.SchedulingFragment
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.PublisherViewerFragment
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowersStatisticsDelta
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowersViewModel
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.MathUtils
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ResourceManager
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import common.CoroutineScope
import common.format
import common.api.Api

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import models.SingleProfileDelta

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * The RecyclerView is supplied as a function so that it is read again on each use and may be null
 * once the view is gone; the adapter is notified directly when a row needs redrawing.
 */
class PublisherMainMenu(
    private val context: Context,
    private val recyclerView: () -> RecyclerView?,
    private val lifeCycleDelegate: LifeCycleDelegate,
    private val adapter: RecyclerView.Adapter<*>
) : DialogDismissedDelegate, DoneDelegate, ISettings, KoinComponent {

    private val resourceManager: ResourceManager by inject()
    private val publisherFlowRepository: PublisherFlowRepository by inject()
    private val api: Api by inject()

    /**
     * Starts empty until a caller assigns `followers`; viewProfile forwards this text unchanged in
     * PublisherSelectedEvent.
     */
    private var _followers = ""
    /**
     * Empty until fetchProfiles first delivers a result; afterwards its contents are replaced on
     * every emission.
     */
    private val _profiles = mutableListOf<PublisherProfile>()

    /**
     * Set when the folders fragment is created and read by its back handler to decide between
     * closing the selector and leaving the screen.
     */
    private var foldersFragment: AddProductsFoldersFragment? = null



    /**
     * Lazy, so one sheet instance is built and reused for every selectProfile call, with this menu
     * passed for both delegate parameters. The predicate returns true only for an admin whose
     * profile count is zero or less: an admin with 0 profiles gives true, an admin with 1 gives
     * false, and a non-admin always gives false.
     */
    private val profileChangeBottomSheet: ProfileChangeBottomSheet by lazy {
        ProfileChangeBottomSheet.newInstance(this, this)
        { profileCount: Int ->
            User.currentUser?.influencerData?.accessLevel == AccessLevel.ADMIN.code
                    && profileCount <= 0
        }
    }

    var followers: String
        get() = _followers
        set(value) { _followers = value }

    /**
     * Always null, so no badge value is supplied for the link search item.
     */
    val linkNinjaBadge: Int?
        get() = null

    val profiles: List<PublisherProfile>
        get() = _profiles

    /**
     * Created on first access and scoped to lifeCycleFragment's ViewModelStore, so later calls get
     * the same FollowersViewModel for as long as that fragment lives.
     */
    private val followersViewModel: FollowersViewModel by lazy {
        val owner = lifeCycleDelegate.lifeCycleFragment
        ViewModelProvider(owner).get(FollowersViewModel::class.java)
    }

    /**
     * The current profile id is matched ignoring case, so "AbC" finds a profile whose id is "abc".
     * A match is first updated with the display name and avatar held in PublisherFlowConfig. With
     * no match, the event carries a Publisher built from an empty ProfileLegacy and a null
     * profile.
     */
    fun viewProfile() {
        val currentProfileId = PublisherFlowConfig.currentProfileId ?: ""
        val profile = _profiles.firstOrNull {
            it.id.equals(currentProfileId, true)
        }
        profile?.let {
            it.displayName = PublisherFlowConfig.currentProfileDisplayName
            it.avatarUrl = PublisherFlowConfig.currentProfileAvatarUrl
        }
        val publisher = Publisher(profile?.copyToProfile() ?: ProfileLegacy())
        MainBus.sBus.post(
            PublisherSelectedEvent(
                publisher,
                viewMode = PublisherViewerFragment.ViewMode.PUBLISHER,
                followers = followers,
                profile = profile
            )
        )
    }

    /**
     * Opens the performance screen through viewPerformance; onClick is not invoked.
     */
    fun performanceItem(onClick: () -> Unit) {
        viewPerformance()
    }

    fun productSearchItem(onClick: () -> Unit) {
        onClick()
    }

    /**
     * onClick is not invoked here. The scheduling screen opens with no date and no draft and with
     * IS_CHANGE set to true.
     */
    fun scheduledPostsItem(onClick: () -> Unit) {
        KotlinExtensions.showComposableFragment(
            SchedulingFragment::class.java,
            args = bundleOf(
                "SCHEDULE_DATE" to null,
                "LTK_DRAFT" to null,
                "IS_CHANGE" to true
            )
        )
    }

    fun linkNinjaItem() {
        KotlinExtensions.showComposableFragment(RetailerSearchFragment::class.java, animate = false)
    }

    fun notificationCenterItem(onClick: () -> Unit) {
        onClick()
    }

    fun showPostsInProcessing() {
        KotlinExtensions.showComposableFragment(PostsInProcessFragment::class.java)
    }

    /**
     * Opens the folders fragment in edit mode. Once the fragment is created, it is remembered and
     * wired to a data request that serves as both of its delegates.
     */
    fun favoriteFoldersItem() {
        KotlinExtensions.showComposableFragment(
            AddProductsFoldersFragment::class.java,
            args = bundleOf(
                "PRESENTATION_MODE"
                        to AddProductsFoldersFragment.PresentationMode.EDIT_FOLDERS
            ),
            onFragmentCreated = { fragment, _ ->
                foldersFragment = fragment as AddProductsFoldersFragment
                val dataRequest = FoldersAndFavoritesDataRequestImpl(
                    fragment,
                    fragment,
                    fragment
                ).apply {
                    // Tag under which this screen's folder and favorite requests are tracked.
                    trackingPage = "my-favorites-folders"
                }
                fragment.setDelegates(
                    dataRequest,
                    dataRequest
                )
            },
            onBack = {
                val selectorFragment = foldersFragment?.addProductsSelectorFragment?.get()

                if (selectorFragment != null) {
                    // When a product selector is open, its container is hidden before the activity
                    // back stack is popped, so no empty container is left on screen.
                    foldersFragment?.view?.rootView
                        ?.findViewById<View>(R.id.selector_container)
                        ?.visibility = View.GONE

                    RsApplication.appBase.homeActivity?.supportFragmentManager?.popBackStack()

                    // Clearing the reference makes the next back press take the else branch and
                    // pop the tab's back stack.
                    foldersFragment?.addProductsSelectorFragment = WeakReference(null)
                } else {
                    // With no selector open, back leaves the folders screen through the selected
                    // tab's back stack. The handler returns true in both branches.
                    TabScreen.appTabSelected.backstack.pop()
                }

                true
            }
        )
    }

    fun emailOurTeamItem() {
        // Without a signed-in user this does nothing.
        if (User.currentUser != null) {
            Feedback.sendPublisherEmail(context)
        }
    }

    /**
     * The edit fragment is given this menu as its DoneDelegate, so finishing the edit calls done()
     * and the menu refreshes.
     */
    fun createProfile() {
        KotlinExtensions.showComposableFragment(
            EditProfileFragment::class.java,
            args = bundleOf(
                "PROFILE_ID_KEY" to ""
            ),
            onFragmentCreated = { fragment, _ ->
                (fragment as EditProfileFragment).setDelegates(this)
            }
        )
    }

    /**
     * runWhenDone is called on every emission, whatever its outcome. A null, failed or empty
     * response adds nothing to the local list, and the callback still receives the list.
     */
    fun fetchProfiles(runWhenDone: (List<PublisherProfile>) -> Unit) {
        val lifecycleOwner = lifeCycleDelegate.viewOrLifeCycleOwner
        val profiles = mutableListOf<PublisherProfile>()

        publisherFlowRepository.fetchProfiles(lifecycleOwner.lifecycleScope)
            .observe(lifecycleOwner) { response ->

                if (response != null) {
                    if (response.isSuccessful) {
                        if (response.data != null) {

                            if (!(response.data as ApiResponseProfileList).mProfiles.isNullOrEmpty()) {

                                // Set only when the response holds at least one profile.
                                PublisherFlowConfig.hasHadProfiles = true

                                profiles.addAll((response.data as ApiResponseProfileList).mProfiles ?: emptyList())

                                // For profiles [A, B, C]: no stored id gives C; a stored id of "b"
                                // matching B gives B; a stored id that matches nothing also falls
                                // back to C.
                                val currentProfileId = PublisherFlowConfig.currentProfileId

                                // Update the PublisherFlowConfig
                                val currentProfile = if (currentProfileId.isNullOrEmpty()) {
                                    // If currentProfileId is null or empty, pick the last profile in the list
                                    profiles.lastOrNull()
                                } else {
                                    // If currentProfileId is not null or empty, find the profile with the matching ID
                                    profiles.firstOrNull { it.id.equals(currentProfileId, true) } ?: profiles.lastOrNull()
                                }

                                currentProfile?.let {
                                    PublisherFlowConfig.setProfileInfo(
                                        rsAccountId = it.rsAccountId,
                                        profileId = it.id,
                                        profileDisplayName = it.displayName,
                                        profileAvatarUrl = it.avatarUrl,
                                    )
                                }
                            }
                        }
                    }
                }

                // The cache is refilled from the local list, and the current user's influencer
                // data is given that same list object.
                _profiles.clear()
                _profiles.addAll(profiles)
                User.currentUser?.influencerData?.profiles = profiles
                runWhenDone(profiles)
            }
    }

    /**
     * Runs on the IO scope, and PublisherFlowConfig is updated from that background thread.
     * runWhenDone is always called on the main thread, after either success or failure.
     */
    fun fetchProfile(profileId: String, runWhenDone: () -> Unit) {
        CoroutineScope.ioScope.launch {
            try {

                val profileResponse = api.profile.fetchProfileById(profileId, false)

                // The raw response text is decoded with the shared `format` instance, so a body
                // that does not match SingleProfileDelta throws and ends up in the catch block.
                val singleProfileDelta = format.decodeFromString(SingleProfileDelta.serializer(), profileResponse)
                val profile = singleProfileDelta.profile
                PublisherFlowConfig.setProfileInfo(
                    rsAccountId = profile.rsAccountId,
                    profileId = profile.id,
                    profileDisplayName = profile.displayName,
                    profileAvatarUrl = profile.avatarUrl
                )

            } catch (ex: Exception) {

                // Failures are only logged at debug level, and the config keeps its previous
                // profile values.
                Timber.d("fetchProfile -> exception: ${ex.message}")
            }

            // Callback on main thread
            withContext(Dispatchers.Main) {
                runWhenDone()
            }
        }
    }


    fun selectProfile() {
        // Offline, the sheet is not shown.
        if (!NetworkUtilities.isOnlineOrToast()) {
            return
        }
        // The sheet is attached to the activity's fragment manager under a tag taken from string
        // resources.
        profileChangeBottomSheet.show(lifeCycleDelegate.lifeCycleActivity.supportFragmentManager,
            resourceManager.getString(R.string.profile_change_bottom_sheet_tag))
    }

//region Private methods

    private fun isNoCommissionDetail(): Boolean =
        User.currentUser?.influencerData?.accessLevel ?: AccessLevel.NO_ACCESS ==
                AccessLevel.NO_COMMISSION_DETAIL.code

    /**
     * Users at the no-commission-detail access level get the LTK viewer with the cached profile as
     * is. Everyone else gets the performance viewer after the name and avatar are overwritten from
     * config. A missing profile becomes a default PublisherProfile in both cases.
     */
    private fun viewPerformance() {
        val currentProfileId = PublisherFlowConfig.currentProfileId ?: ""
        val profile = _profiles.firstOrNull {
            it.id.equals(currentProfileId, true)
        }

        if (isNoCommissionDetail()) {
            showLtkFragment(profile)
            return
        }

        profile?.let {
            it.displayName = PublisherFlowConfig.currentProfileDisplayName
            it.avatarUrl = PublisherFlowConfig.currentProfileAvatarUrl
        }

        KotlinExtensions.showComposableFragment(
            PerformanceViewerFragment::class.java,
            onFragmentCreated = { fragment, _ ->
                (fragment as PerformanceViewerFragment).publisherProfile = profile ?: PublisherProfile()
            }
        )
    }

    private fun showLtkFragment(profile: PublisherProfile?) {
        KotlinExtensions.showComposableFragment(
            PerformanceLtkViewerFragment::class.java,
            onFragmentCreated = { fragment, _ ->
                (fragment as PerformanceLtkViewerFragment).profile = profile ?: PublisherProfile()
            }
        )
    }

//endregion

//region Delegates

    override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {
        // Only dismissals of the profile sheet are handled; other fragments are ignored.
        if (fragment is ProfileChangeBottomSheet) {
            try {
                with(fragment) {
                    dismiss()

                    // A null RecyclerView yields -1 and the scan is skipped. The range is
                    // inclusive, so a childCount of 3 checks adapter positions 0 through 3.
                    val endRange = recyclerView()?.childCount ?: -1
                    if (endRange >= 0) {
                        for (i in 0..endRange) {
                            // Only the first position holding an EditProfileViewHolder is redrawn,
                            // after which the scan stops.
                            if (recyclerView()?.findViewHolderForAdapterPosition(i) is EditProfileViewHolder) {
                                adapter.notifyItemChanged(i)
                                break
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception from dismissing or notifying is logged and swallowed.
                Timber.e("Unable to dismiss dialog or notify adapter")
            }
        }
    }

    /**
     * If the ViewModel returns no LiveData, runWhenDone gets an empty string at once. Otherwise it
     * runs on every emission.
     */
    fun fetchFollowers(profileId: String, runWhenDone: (String) -> Unit) {
        val lifecycleOwner = lifeCycleDelegate.viewOrLifeCycleOwner
        val live = followersViewModel.getFollowersStatisticsForProfileId(profileId)

        if (live != null) {
            live.observe(lifecycleOwner) { response ->
                val data = if (response != null) {
                    if (response.isSuccessful) {
                        // A successful response whose data is not a FollowersStatisticsDelta would
                        // fail this cast.
                        response.data as FollowersStatisticsDelta?
                    } else {
                        null
                    }
                } else {
                    null
                }

                val followers = if (data != null) {
                    // Missing statistics count as 0 followers. formatFollowers picks the plural
                    // form from the exact count and displays the value shortened by
                    // MathUtils.reduceNumber. A null or failed response gives an empty string
                    // instead.
                    formatFollowers(data.followersStatistics?.followersCount ?: 0)
                } else ""
                runWhenDone(followers)
            }
        } else {
            runWhenDone("")
        }
    }

    /**
     * Called when profile editing finishes. The posted event asks the menu to refresh its
     * contents.
     */
    override fun done() {
        MainBus.sBus.post(RefreshMenuEvent())
    }

//endregion

//region Formatters

    private fun formatFollowers(number: Int) =
        resourceManager.getQuantityString(
            R.plurals.followers_count,
            number,
            MathUtils.reduceNumber(number)
        )

//endregion
}
