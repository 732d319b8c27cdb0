/*
 * Drives a creator matchmaking card in Compose by holding the side-loaded profiles, an index into
 * them, and UI flags as observable state. filterAndAssignData must publish data first. Until then
 * the profile list size reads as 0, so the follow, skip, save and logging paths find no profile
 * and do nothing. The follow and skip handlers read the profile at currentIndex, log tracking
 * events, set the card animation and launch repo calls in the caller's scope. The badge and
 * dismiss-dialog flags persist in SharedPreferences under the companion keys.
 */
package com.cyrorio.liketoknowit.compose.matchmaking.viewmodels

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.matchmaking.CreatorFollowed
import com.cyrorio.liketoknowit.matchmaking.events.ShowFollowersEvent
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import com.cyrorio.liketoknowit.utilities.MainBus

import common.Repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import models.FollowType
import models.FollowersRequestData
import models.MatchMakingSideLoad
import models.Profile
import models.RecommendationInteraction

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DiscoverCreatorDataVM : KoinComponent {

    /**
     * Follow and NotMyStyle are set by the button handlers, and this class never sets None again
     * after it is first assigned.
     */
    enum class AnimationState { Follow, NotMyStyle, None }

    val appDatabase by inject<AppDatabase>()
    private val repo by inject<Repo>()

    val data = mutableStateOf<MatchMakingSideLoad?>(null)
    val isResponseReceived = mutableStateOf(false)
    val primeViewDataIndex = mutableStateOf(-1)
    val bufferViewDataIndex = mutableStateOf(-1)
    /**
     * Every handler reads the profile at this index, and a value at or beyond the list size makes
     * the handler skip its work.
     */
    val currentIndex: MutableState<Int> = mutableStateOf(0)
    val animationState = mutableStateOf<AnimationState>(AnimationState.None)
    val showBadge = mutableStateOf(false)
    val showEmptyView = mutableStateOf(false)
    val showDismissMatchMakingDialog = mutableStateOf(false)
    val preference: SharedPreferences by inject()
    /**
     * Any profile whose id appears here is dropped from incoming data by filterAndAssignData.
     */
    val followedProfileList = mutableListOf<String>()


    var startShopping: () -> Unit = {}

    init {
        // The stored flag defaults to false, so on first launch hasUserSeenLatestFollowers is
        // false and the badge starts visible.
        showBadge.value = !hasUserSeenLatestFollowers()
    }

    fun onCreatorCardIconClicked() {
        EventTrackingManager.logViewFollowingListEvent()
        // Persists the seen flag so that the next instance of this class starts with the badge
        // hidden.
        setHasUserSeenLatestFollowers(true)
        MainBus.sBus.post(ShowFollowersEvent())
    }

    fun onFollowButtonClicked(scope: CoroutineScope) {
        // Logging runs first and reads the same currentIndex profile as the request below.
        logInAppMatchMakingEvent("/page/creator-intro/follow")
        // A follow turns the badge on in memory only; the stored seen flag is not touched here.
        showBadge.value = true
        animationState.value = AnimationState.Follow
        // Sending Request

        var profileId: String? = null
        var recommendationId: String? = null

        // With 3 profiles, indexes 0 to 2 pass. An index of 3 or null data gives a size of 0, so
        // profileId stays null and no request is launched.
        if (currentIndex.value < data.value?.profiles?.size ?: 0) {
            profileId = data.value?.profiles?.get(currentIndex.value)?.id
            recommendationId =
                data.value?.ltkProfileRecommendations?.find { it.profileId == profileId }?.recommendationId
        }

        profileId?.let {
            scope.launch {
                repo.addFollows(FollowersRequestData(it, FollowType.USER), true)
            }
        }
    }

    fun onNotMyStyleButtonClicked(scope: CoroutineScope) {
        logInAppMatchMakingEvent("/page/creator-intro/skip")
        animationState.value = AnimationState.NotMyStyle
        var profileId: String? = null
        if (currentIndex.value < data.value?.profiles?.size ?: 0) {
            profileId = data.value?.profiles?.get(currentIndex.value)?.id
        }
        profileId?.let {
            scope.launch {
                // Wraps a single interaction for this profile, timestamped at launch time, using
                // the pass defaults of getRecommendationInteraction.
                val recommendationInteraction = getRecommendationInteraction(it)
                repo.postMatchmakingPassEvent(recommendationInteraction)
            }
        }
    }

    fun onCreatorCardLoaded() {
        logInAppMatchMakingEvent("/page/creator-intro")
    }

    fun hasDismissMatchMakingAlreadyBeenShown(): Boolean {
        return preference.getBoolean(KEY_DISMISS_MATCH_MAKING_SHOWN, false)
    }

    fun setHasDismissMatchMakingAlreadyBeenShown(status: Boolean) {
        preference.edit().putBoolean(KEY_DISMISS_MATCH_MAKING_SHOWN, status).apply()
    }

    fun hasUserSeenLatestFollowers(): Boolean {
        return preference.getBoolean(KEY_HAS_USER_SEEN_LATEST_FOLLOWERS, false)
    }

    fun setHasUserSeenLatestFollowers(status: Boolean) {
        preference.edit().putBoolean(KEY_HAS_USER_SEEN_LATEST_FOLLOWERS, status).apply()
    }

    fun showDismissMatchMakingDialog() {
        showDismissMatchMakingDialog.value = true
    }

    fun hideDismissMatchMakingDialog() {
        showDismissMatchMakingDialog.value = false
    }


    /**
     * Filters in two stages: blocked profiles are removed by filterBlocked, then already-followed
     * ids are removed from a copy. For example, profiles [a, b, c] with followedProfileList [b]
     * yield [a, c].
     */
    fun filterAndAssignData(data: MatchMakingSideLoad) {

        val filteredProfile = data.filterBlocked()
        val updatedList = mutableListOf<Profile>()
        updatedList.addAll(filteredProfile.profiles ?: emptyList())
        filteredProfile.profiles?.let {
            for (profile in it) {
                if (profile.id in followedProfileList) {
                    // Removing from the copy while iterating the original avoids modifying the
                    // list being looped over. remove drops the first equal element.
                    updatedList.remove(profile)
                }
            }
        }

        if (updatedList.size == 0) {
            // Only ever sets the empty view on; a later non-empty load does not clear it here.
            showEmptyView.value = true
        }

        // The filtered list is written back into the object returned by filterBlocked before that
        // object is published to the state.
        filteredProfile.profiles = updatedList
        this.data.value = filteredProfile
    }

    fun saveFollowedProfileInLocalDB(scope: CoroutineScope) {
        var profile: Profile? = null;
        if (currentIndex.value < data.value?.profiles?.size ?: 0) {
            profile = data.value?.profiles?.get(currentIndex.value)
        }
        profile?.let {
            // The insert runs on the IO dispatcher, and a null profile id is stored as an empty
            // string.
            scope.launch(Dispatchers.IO) {
                appDatabase.creatorFollowedDao.insert(CreatorFollowed(it.id.orEmpty()))
            }
        }
    }

    private fun logInAppMatchMakingEvent(eventAction: String) {
        var profile: Profile? = null;
        if (currentIndex.value < data.value?.profiles?.size ?: 0) {
            profile = data.value?.profiles?.get(currentIndex.value)
        }
        profile?.let { profile ->
            val profileId = profile.id
            val profileName = profile.displayName
            // Nothing is logged unless both id and display name are non-null and non-empty.
            if (profileId?.isNotEmpty() == true && profileName?.isNotEmpty() == true) {
                EventTrackingManager.logInAppMatchMakingEvent(
                    eventAction,
                    profileId,
                    profileName
                )
                // A follow additionally records publisherFollowed with the source "creator-intro".
                if (eventAction == "/page/creator-intro/follow") {
                    EventTrackingManager.publisherFollowed(
                        profileId,
                        profileName,
                        "creator-intro"
                    )
                }
            }
        }
    }

    private fun getRecommendationInteraction(
        profileId: String,
        itemType: String = "profile",
        interactionType: String = "matchmaking_pass",
        source: String = "matchmaking android"
    ): RecommendationInteraction {
        // Fields are passed positionally in the order id, item type, interaction type, formatted
        // timestamp and source.
        val interaction = RecommendationInteraction.Interaction(
            profileId,
            itemType,
            interactionType,
            DateFormatter.getFormattedDate(
                System.currentTimeMillis(), DateFormat.API_DATE_FORMAT
            ),
            source
        )
        return RecommendationInteraction(listOf(interaction))
    }

    companion object {
        const val KEY_DISMISS_MATCH_MAKING_SHOWN = "KEY_DISMISS_MATCH_MAKING_SHOWN"
        const val KEY_HAS_USER_SEEN_LATEST_FOLLOWERS = "KEY_HAS_USER_SEEN_LATEST_FOLLOWERS"
    }
}
