/*
 * Refreshes the home activity's creator state by first loading influencer data (terms acceptance)
 * and then the publisher profile list. Control runs refreshMenu → fetchProfiles →
 * fetchInfluencerData, which may wait on Auth0 → fetchInfluencerDataFetch, then back through
 * LiveData observers and callbacks. The results are written into shared state on
 * RsApplication.appBase.homeActivity, PublisherFlowConfig and User. From there they feed the
 * creator account load, the permissions and profile prompt, and the menu adapter. When no profiles
 * are found, showCreateProfileDialog waits two seconds and refetches before prompting an admin to
 * create one.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.AccessLevel
import com.cyrorio.liketoknowit.account.InfluencerData
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.api.error.ApiHttpException
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments.GenericFragmentNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.Nav3FragmentHostVM
import com.cyrorio.liketoknowit.menutab.events.RefreshMenuEvent
import com.cyrorio.liketoknowit.menutab.host.MenuHostFragment
import com.cyrorio.liketoknowit.publisher_flow.InfluencerTosAcceptanceCoordinator
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProfileList
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import common.Repo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import models.CreatorServiceAccount

import org.koin.java.KoinJavaComponent

import timber.log.Timber

/**
 * The object keeps no state of its own beyond two Koin dependencies; all mutable state it touches
 * belongs to the home activity, PublisherFlowConfig or User.
 */
object RefreshMenu {
    /**
     * Koin's inject delegate is lazy, so each dependency is resolved on first use rather than when
     * the object loads.
     */
    private val publisherFlowRepository: PublisherFlowRepository by KoinJavaComponent.inject(PublisherFlowRepository::class.java)
    private val repo: Repo by KoinJavaComponent.inject(Repo::class.java)


    /**
     * The event's forceRefresh flag decides whether the menu adapter is renotified, and
     * event.runWhenDone is deferred until the fetch chain reports back.
     */
    fun IHomeActivity.refreshMenu(event: RefreshMenuEvent) {
        fetchProfiles(
            event.forceRefresh,
        ) { event.runWhenDone() }
    }

    /**
     * The IHomeActivity receiver is not read; everything goes through
     * RsApplication.appBase.homeActivity, and if that is null nothing runs, not even runWhenDone.
     */
    private fun IHomeActivity.fetchProfiles(
        forceRefresh: Boolean = false,
        runWhenDone: () -> Unit,
    ) {
        val activity = RsApplication.appBase.homeActivity
        if (activity != null) {
            // While the create-profile dialog is up, no refetch is made, but runWhenDone still
            // runs so the caller's completion is not lost.
            if (activity.isShowingCreateInfluencerProfile) {
                Timber.d("fetchProfiles() - isShowingCreateInfluencerProfile, skipping")
                runWhenDone()
                return
            }

            // A true result means the influencer fetch was refused by the coordinator or the terms
            // dialog is showing; profiles are then not fetched at all.
            activity.fetchInfluencerData {
                if (it) {
                    runWhenDone()
                    return@fetchInfluencerData
                }

                // The returned LiveData is observed with the activity as lifecycle owner, and
                // runWhenDone runs for every response delivered to this observer.
                val observer = publisherFlowRepository.fetchProfiles(activity.lifecycleScope)

                // A null, unsuccessful or data-less response skips all updates below but still
                // reaches runWhenDone.
                observer.observe(activity) { response ->
                    if (response != null && response.isSuccessful && response.data != null) {
                        // Get the creator account info
                        fetchCreatorAccount()

                        // setPublisherViews runs before publisherHasProfiles is updated from this
                        // response, so its no-profiles check sees the value from the previous
                        // fetch.
                        setPublisherViews()

                        // Every registered isCreatorChanged callback receives the new flag value.
                        activity.isCreator = true
                        activity.isCreatorChangedCallbacks.forEach { it.value.invoke(activity.isCreator) }

                        // A null profile list counts as no profiles, and the same result is copied
                        // to PublisherFlowConfig.hasHadProfiles.
                        activity.publisherHasProfiles =
                            (response.data as ApiResponseProfileList).mProfiles?.isNotEmpty() ?: false
                        PublisherFlowConfig.hasHadProfiles = activity.publisherHasProfiles

                        // Update profile list in user object
                        activity.currentUser?.influencerData?.profiles =
                            (response.data as ApiResponseProfileList).mProfiles ?: emptyList()

                        // Determine which profile is active (either the most recently created or the current one)
                        var profile =
                            (response.data as ApiResponseProfileList).mProfiles?.lastOrNull()
                                ?: PublisherProfile()
                        // The stored currentProfileId overrides the default of the last profile
                        // only when it is non-empty and matches a listed id. With profiles [A, B,
                        // C], an id of "A" picks A, and an id of "Z" keeps C.
                        PublisherFlowConfig.currentProfileId?.takeIf { it.isNotEmpty() }?.let { profileId ->
                            (response.data as ApiResponseProfileList).mProfiles?.firstOrNull { it.id == profileId }
                                ?.let { profile = it }
                        }

                        // Profile info is written only when at least one profile exists, so the
                        // empty placeholder PublisherProfile never reaches PublisherFlowConfig.
                        if (activity.publisherHasProfiles) {
                            PublisherFlowConfig.setProfileInfo(
                                profile.rsAccountId,
                                profile.id,
                                profile.displayName,
                                profile.avatarUrl,
                                profile.bgImageUrl,
                                profile.aboutYou,
                            )

                            // The menu adapter is renotified only on a forced refresh and only
                            // when profiles exist.
                            if (forceRefresh) {
                                notifyMenuAdapter()
                            }
                        }
                    }

                    runWhenDone()
                }
            }
        }
    }

    /**
     * For an Auth0 user whose last user-info fetch did not require terms, the fetch waits on Auth0
     * readiness with a 10000 ms limit; every other user fetches immediately.
     */
    private fun IHomeActivity.fetchInfluencerData(
        runWhenDone: (Boolean) -> Unit,
    ) {
        Timber.d("(+): fetchInfluencerData()")

        val user = User.currentUser
        if (user != null && user.isAuth0Token(null) && !Auth0.auth0.lastFetchUserInfoRequiredTos) {
            Timber.d("(+): fetchInfluencerData() Waiting for isAuth0Busy")
            Auth0.auth0.refreshScreen.waitForAuth0Ready(10000L) {
                fetchInfluencerDataFetch(
                    runWhenDone
                )
            }
        } else {
            fetchInfluencerDataFetch(
                runWhenDone,
            )
        }
    }

    /**
     * The coordinator allows only one influencer fetch at a time. After tryStartInfluencerFetch
     * succeeds, both the null-observer path and the observer call endInfluencerFetch before
     * reporting.
     */
    private fun fetchInfluencerDataFetch(runWhenDone: (Boolean) -> Unit) {
        val activity = RsApplication.appBase.homeActivity
        if (activity != null) {
            val homeActivity = activity
            if (!InfluencerTosAcceptanceCoordinator.tryStartInfluencerFetch(false)) {
                runWhenDone(true)
                return
            }

            Timber.d("(+): fetchInfluencerData() -> repository.fetchInfluencerData()")

            homeActivity.lifecycleScope.launch(
                Dispatchers.Main,
            ) {
                // Launched on the main thread so the LiveData can be observed right away
                val observer = publisherFlowRepository.fetchInfluencerData(this)
                if (observer == null) {
                    InfluencerTosAcceptanceCoordinator.endInfluencerFetch()
                    runWhenDone(false)
                    return@launch
                }

                observer.observe(homeActivity) { response ->
                    InfluencerTosAcceptanceCoordinator.endInfluencerFetch()
                    if (response != null && response.isSuccessful && response.data != null) {
                        // Terms count as accepted only when agreedTos is non-null and non-empty.
                        // The user's influencerData is replaced with the whole response.
                        activity.publisherAcceptedTerms = if ((response.data as InfluencerData).agreedTos.isNullOrEmpty()) false else true
                        activity.currentUser?.apply { influencerData = response.data as InfluencerData }
                        if (!(response.data as InfluencerData).agreedTos.isNullOrEmpty()) {
                            InfluencerTosAcceptanceCoordinator.clearUnsignedTosPending()
                        }
                    } else {
                        // display terms if user not accepted yet
                        if (response?.apiError?.apiException?.isUnsignedTOS == true) {
                            // Only an unsigned-terms API error is handled; other failures change
                            // no state and report showingTermsDialog as it stands.
                            InfluencerTosAcceptanceCoordinator.markUnsignedTosPending()
                            (
                                (response.apiError?.apiException as? ApiHttpException)
                                    ?.response?.headers()
                            )?.let { InfluencerTosAcceptanceCoordinator.captureFromApiResponseHeaders(it) }

                            // The flag is set before the dialog is shown, so repeated failures
                            // while it is open do not stack further terms dialogs.
                            if (!activity.showingTermsDialog) {
                                activity.showingTermsDialog = true;
                                HomeActivity.showTermsDialog(activity, activity);
                            }
                        }
                    }

                    // This reports true whenever a terms dialog is showing, including one opened
                    // by an earlier call, and that makes fetchProfiles skip the profile fetch.
                    runWhenDone(activity.showingTermsDialog);
                }
            }
        }
    }

    /**
     * The method takes the first Menu tab backstack entry whose hosted fragment is a
     * MenuHostFragment and tells its adapter the menu changed; if no entry matches, it does
     * nothing.
     */
    private fun notifyMenuAdapter() {
        val menu = TabScreen.Menu.backstack.asList.firstOrNull {
            val fragment = (it as? GenericFragmentNavKey<*>)?.navState?.value?.let { navState ->
                (navState as? Nav3FragmentHostVM)?.fragment?.get()
            }

            fragment is MenuHostFragment
        }

        if (menu != null) {
            // The match is re-resolved from the chosen key, because the search lambda returns only
            // the key, not the fragment.
            val navState = (menu as? GenericFragmentNavKey<*>)?.navState?.value

            val fragment = (navState as? Nav3FragmentHostVM)?.fragment?.get()

            (fragment as? MenuHostFragment)?.menuAdapter?.notifyMenuChanged(true)
        }
    }

    /**
     * The work is launched on IO in the activity's lifecycleScope. A missing account id or token
     * is sent as an empty string, and null or non-matching data stores a blank
     * CreatorServiceAccount.
     */
    fun fetchCreatorAccount() {
        RsApplication.appBase.homeActivity?.lifecycleScope?.launch(Dispatchers.IO) {
            try {
                var userCreatorServiceAccount: CreatorServiceAccount?
                repo.fetchCreatorAccount(
                    User.currentUser?.rsAccountId ?: "",
                    User.currentUser?.authToken?.id
                        ?: "",
                ).data.also {
                    userCreatorServiceAccount = it as? CreatorServiceAccount
                }

                User.setCreatorServiceAccount(userCreatorServiceAccount ?: CreatorServiceAccount())
            } catch (e: Exception) {
            }
        }

        // This call runs right away, without waiting for the coroutine above, and it still runs
        // when there is no home activity.
        publisherFlowRepository.loadBrandInsightsCommissionProfile()
    }

    fun setPublisherViews() {
        val activity = RsApplication.appBase.homeActivity
        if (activity != null) {
            // The permissions flow is always started first; the profile prompt needs a non-profile
            // admin who has accepted the terms and finished permissions.
            activity.remainingPermissionsFlow()
            if (!activity.publisherHasProfiles && activity.publisherAcceptedTerms && activity.doneWithPermissions) {
                if (activity.currentUser?.influencerData?.accessLevel == AccessLevel.ADMIN.code) {
                    showCreateProfileDialog()
                }
            }
        }
    }

    private fun showCreateProfileDialog() {
        Timber.d("noProfiles: in showCreateProfileDialog()")

        val activity = RsApplication.appBase.homeActivity
        if (activity != null) {
            // The flag blocks a second prompt while one is already open.
            if (activity.isShowingCreateInfluencerProfile) {
                Timber.d("noProfiles: already showing create profile dialog, returning")
                return
            }

            // wait a bit and refetch profiles before showing the dialog
            if (!activity.publisherHasProfiles && NetworkUtilities.isOnlineOrToast) {
                activity.lifecycleScope.launch {
                    Timber.d("noProfiles: waiting 2 seconds in case of network issues")
                    delay(2000) // Pause for 2 seconds

                    Timber.d("noProfiles: waited, fetching profiles again jic")
                    // The refetch uses the default forceRefresh of false, so it never renotifies
                    // the menu adapter.
                    activity.fetchProfiles {
                        if (!activity.publisherHasProfiles) {
                            Timber.d("noProfiles: fetched profiles, still none, showing dialog")

                            // Any earlier dialog is dismissed first so the activity holds only one
                            // instance.
                            if (activity.noInfluencerProfileDialog != null) {
                                activity.noInfluencerProfileDialog?.dismiss()
                                activity.noInfluencerProfileDialog =
                                    null
                            }

                            activity.noInfluencerProfileDialog =
                                activity.let {
                                    AlertDialog.Builder(
                                        activity,
                                    )
                                        .setView(R.layout.pub_dialog_create_ltk_profile_layout)
                                        .setCancelable(false).create()
                                }
                            // The flag is set before showing, which makes fetchProfiles and this
                            // method skip their work until a button clears it.
                            activity.isShowingCreateInfluencerProfile = true
                            activity.noInfluencerProfileDialog?.show()

                            // Buttons are looked up after show(), once the layout given to setView
                            // is attached to the dialog.
                            activity.noInfluencerProfileDialog?.findViewById<View?>(R.id.button_yes)
                                ?.setOnClickListener {
                                    // Each button clears the flag and hands off to the activity;
                                    // the dialog itself is not dismissed here.
                                    activity.isShowingCreateInfluencerProfile = false
                                    activity.createProfileDialogYes()
                                }

                            activity.noInfluencerProfileDialog?.findViewById<View?>(R.id.button_no)
                                ?.setOnClickListener {
                                    activity.isShowingCreateInfluencerProfile = false
                                    activity.createProfileDialogNo()
                                }
                        } else {
                            Timber.d("noProfiles: fetched profiles, found some, not showing dialog")
                        }
                    } // fetchProfiles
                } // launch in lifecycleScope

                // The early return keeps the final log line for the offline or has-profiles case.
                return
            }

            Timber.d("noProfiles: publisherHasProfiles? ${activity.publisherHasProfiles}, returning")
        }
    }

}
