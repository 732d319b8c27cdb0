package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import api.brands.Brands
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.interfaces.KeyData
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.matchmaking.MatchMakingSelectedEvent
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowersViewModel
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import models.brands.request.UserIdsRequest
import models.brands.response.follows.ConsumerV2FollowsResponse
import models.brands.response.profiles.ConsumerProfile
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View model for the Creators screen.
 */
class CreatorsScreenVM: IFetchDataVM, ITabScreen, ScrollToTopDelegate, KoinComponent {
    val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val gridState = LazyGridState()
    override var stopComposition = mutableStateOf(false)
    val refreshKey = mutableStateOf(UUID.randomUUID().toString())
    override val refreshKey1 = mutableStateOf(UUID.randomUUID().toString())

    val pageState = mutableIntStateOf(stateLoading)
    var onBackPressed: () -> Unit = {}
    var onEmptyStateActionButtonClicked: () -> Unit = {
        MainBus.sBus.post(MatchMakingSelectedEvent())
    }
    var onFollowerSelected: (Publisher) -> Unit = { follower ->
        MainBus.sBus.post(PublisherSelectedEvent(follower))
    }

    val followers = mutableStateListOf<Publisher>()
    val viewModel: FollowersViewModel = KoinJavaComponent.get(FollowersViewModel::class.java)
    val isCreatorsListTopBarDisabled = mutableStateOf(false)
    val useIosProfileFollowersListLayout = mutableStateOf(false)
    val areAllShopsLoaded = mutableStateOf(false)
    val scrollToTopRequested = mutableStateOf(false)
    val isPullToRefreshActive = mutableStateOf(true)
    val isDataRefreshInProgress = mutableStateOf(false)
    val isLoadingMore = mutableStateOf(false)
    val hasDataDownloadStarted = mutableStateOf(false)
    var refreshLoaderState = LoaderVM(
        alignment = Alignment.TopCenter,
        offsetY = 45.dp,
        isLoaderVisible = isDataRefreshInProgress,
    )

    private var isDisposed = false

    /**
     * Set when opening a peer's public profile "Follows" grid; [null] for the logged-in user's Creators tab.
     */
    var publicProfileFollowsUserId: String? = null

    fun dispose() {
        // Guards against cancelling twice; once cancelled, vmScope starts no further work, so this
        // VM cannot be reused after dispose().
        if (isDisposed) return
        isDisposed = true
        vmScope.cancel()
    }

    /**
     * The page state and refresh keys are left unchanged by a reset.
     */
    override fun reset() {
        followers.clear()
        isCreatorsListTopBarDisabled.value = false
        areAllShopsLoaded.value = false
        scrollToTopRequested.value = false
        isPullToRefreshActive.value = true
        isDataRefreshInProgress.value = false
        isLoadingMore.value = false
        hasDataDownloadStarted.value = false
    }

    override fun scrollToTop(runWhenDone: () -> Unit) {
        // Scrolling the grid state must run on the main thread, while vmScope defaults to IO.
        vmScope.launch(Dispatchers.Main) {
            gridState.scrollToItem(0)
            runWhenDone()
        }
    }

    val isInitialCreatorsRevealComplete = mutableStateOf(false)

    fun markInitialCreatorsRevealComplete() {
        isInitialCreatorsRevealComplete.value = true
    }

    /**
     * True when the creators grid can show content without blocking on [isInitialCreatorsRevealComplete]
     * (reveal already finished, followers present, or page no longer loading).
     */
    fun isInitialCreatorsRevealContentReady(): Boolean =
        isInitialCreatorsRevealComplete.value ||
            followers.isNotEmpty() ||
            pageState.intValue != stateLoading

    override fun fetchData(
        owner: LifecycleOwner,
        notifyDelegate: NotifyDelegate,
        keyData: KeyData?,
    ) {
        // A blank id is treated like null, so the logged-in user's followers are loaded instead.
        val targetId = publicProfileFollowsUserId?.takeIf { it.isNotBlank() }
        Timber.d("CreatorsScreenVM.fetchData publicProfileFollowsUserId=%s", targetId)
        if (targetId != null) {
            fetchPeerFollowsViaBrandsApi(targetId, notifyDelegate)
            return
        }
        // Read here so a pull to refresh, started by refreshData(), asks the followers view model
        // to refresh from sync.
        val refreshFollowersFromSync = isDataRefreshInProgress.value
        viewModel.fetchFollowers(
            notifyDelegate,
            refreshFollowersFromSync,
            null,
        )
    }

    /** Loads the peer's follows through the Brands API and hydrates them into publishers. */
    private fun fetchPeerFollowsViaBrandsApi(peerId: String, notifyDelegate: NotifyDelegate) {
        vmScope.launch {
            try {
                val brandsResp = Brands.fetchConsumerIsFollowing(peerId, false)
                val raw = brandsResp.data
                // A null or blank body ends the list with zero items instead of being parsed.
                if (raw.isNullOrBlank()) {
                    withContext(Dispatchers.Main) {
                        notifyDelegate.notifyChange(NotifyType.END_OF_CONTENT, 0, 0, null)
                    }
                    return@launch
                }
                // Blocked profiles are filtered out before the ids are read, so a page made up
                // only of blocked creators ends as empty.
                val page = ConsumerV2FollowsResponse.parseConnectionPage(raw).filterBlocked()
                val ids = page.ids
                if (ids.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        notifyDelegate.notifyChange(NotifyType.END_OF_CONTENT, 0, 0, null)
                    }
                    return@launch
                }
                val publishers = hydrateProfileIdsToPublishers(ids, page.embeddedProfiles)
                withContext(Dispatchers.Main) {
                    // The result is END_OF_CONTENT when no ids could be hydrated, even though the
                    // page listed some.
                    notifyDelegate.notifyChange(
                        if (publishers.isEmpty()) NotifyType.END_OF_CONTENT else NotifyType.MORE_CONTENT,
                        0,
                        publishers.size,
                        publishers,
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation, such as from dispose(), is not logged or
                // reported as a failed load by the generic handler below.
                throw e
            } catch (e: Exception) {
                Timber.w(e, "CreatorsScreenVM.fetchPeerFollowsViaBrandsApi")
                // A failure still notifies with MORE_CONTENT and a null list, unlike the
                // empty-data paths, which report END_OF_CONTENT.
                withContext(Dispatchers.Main) {
                    notifyDelegate.notifyChange(NotifyType.MORE_CONTENT, 0, 0, null)
                }
            }
        }
    }

    private suspend fun hydrateProfileIdsToPublishers(
        profileIds: List<String>,
        embeddedProfiles: List<ConsumerProfile>,
    ): List<Publisher> {
        val byId = LinkedHashMap<String, ConsumerProfile>()
        for (cp in embeddedProfiles) {
            // A profile with neither id is stored under an empty key; later profiles resolving to
            // the same key replace earlier ones.
            val id = cp.resolvedLtkProfileId() ?: cp.userId ?: ""
            byId[id] = cp
        }
        val orderedHydrated = mutableListOf<Publisher>()
        val missingIds = mutableListOf<String>()
        for (id in profileIds) {
            val cp = byId[id]
            if (cp != null) {
                // Embedded profiles keep the order of the page ids, and fetched ones are appended
                // after them, so the final list is not in page order when some profiles were
                // missing.
                orderedHydrated.add(cp.toPublisher(id))
            } else {
                missingIds.add(id)
            }
        }
        // Profiles not embedded in the page are fetched in batches and appended.
        for (batch in missingIds.chunked(20)) {
            try {
                val batchResp = Brands.fetchConsumerProfiles(UserIdsRequest(userIds = batch), false)
                val filtered = batchResp.data?.let { it.filterBlocked() }
                val profiles = filtered?.consumerProfiles ?: emptyList()
                for (cp in profiles) {
                    // Fetched profiles without any id are skipped rather than keyed by an empty
                    // string.
                    val id = cp.resolvedLtkProfileId() ?: cp.userId ?: continue
                    orderedHydrated.add(cp.toPublisher(id))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.w(e, "CreatorsScreenVM.hydrateProfileIdsToPublishers")
            }
        }
        return orderedHydrated
    }

    private fun ConsumerProfile.toPublisher(id: String): Publisher {
        // Falls back to name when displayName is null or blank; name falls back the other way when
        // it is null.
        val name = displayName?.takeIf { it.isNotBlank() } ?: this.name
        return Publisher(
            profile = ProfileLegacy(
                id = id,
                avatarUrl = avatarUrl,
                blogName = this.name,
                displayName = name,
                fullName = this.name ?: displayName
            )
        )
    }

    fun refreshData() {
        isDataRefreshInProgress.value = true
        // A new random key changes the state value, prompting whatever observes refreshKey to
        // reload.
        refreshKey.value = UUID.randomUUID().toString()
    }

    private val preferences: SharedPreferences by inject()

    fun isFirstLaunchAfterSignup(): Boolean {
        // Defaults to true, so a missing key counts as the first launch until
        // setIsFirstLaunchAfterSignup() writes false.
        return preferences.getBoolean(FLAG_FIRST_LAUNCH_AFTER_SIGNUP, true)
    }

    fun setIsFirstLaunchAfterSignup() {
        val editor = preferences.edit()
        editor.putBoolean(FLAG_FIRST_LAUNCH_AFTER_SIGNUP, false)
        // apply() writes asynchronously, so a read right after still sees false from the in-memory
        // preferences.
        editor.apply()
    }

    override fun onTabSelected() {}

    companion object {
        const val stateLoading = 1
        const val stateLoadingComplete = 2
        const val stateError = 3

        /** Preference key for the first Creators tab load after signup. */
        const val FLAG_FIRST_LAUNCH_AFTER_SIGNUP = "FollowersDataVM_FLAG_FIRST_LAUNCH_AFTER_SIGNUP"
    }
}
