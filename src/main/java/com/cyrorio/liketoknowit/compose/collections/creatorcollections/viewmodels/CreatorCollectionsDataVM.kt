/*
 * Holds the Compose state for a creator's collections page, along with helpers that fetch its data
 * and open it. Fetching is handed to the inner CollectionsDataVM. Its completion callback copies
 * that VM's results into dataCollections, clears needToFetchData and, if anything came back, marks
 * the page visible. The click handlers record tracking, push a screen onto Backstack and set
 * refreshKey, needToFetchData and isCollectionVisible so the destination fetches and redraws. Most
 * helpers act on the state passed in rather than on this, so one instance can drive another.
 */
package com.cyrorio.liketoknowit.compose.collections.creatorcollections.viewmodels

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.collections.api.responses.ApiResponseCollections
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.viewmodels.CollectionsCarouselVM
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.viewmodels.CollectionsDataVM
import com.cyrorio.liketoknowit.compose.collections.singlecollection.viewmodels.SingleCollectionDataVM
import com.cyrorio.liketoknowit.compose.composablehostfragment.IComposableHostVM
import com.cyrorio.liketoknowit.compose.composablehostfragment.IOnBackPressed
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.interfaces.KeyData
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.page.notify
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.blockprofile.ReportTarget
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.mappers.firstPostsV3Publisher
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtk
import java.util.UUID
import timber.log.Timber

/**
 * Being a data class, equals, hashCode, copy and toString cover only these constructor properties;
 * a copy gets fresh body properties such as collectionsDataVM and an empty dataCollections.
 */
data class CreatorCollectionsDataVM (

    var profileId: String = "",

    val refreshKey: MutableState<String> = mutableStateOf(UUID.randomUUID().toString()),


    /**
     * Whether the collections are shown; set to true once data has been fetched
     * or the collections page has been opened
     */
    val isCollectionVisible: MutableState<Boolean> = mutableStateOf(false),



    /**
     * If true, data is fetched the next time the composable recomposes; set to false once fetched
     */
    val needToFetchData: MutableState<Boolean> = mutableStateOf(false),

    val initialPublisher: MutableState<Publisher?> = mutableStateOf(null),

    ) : IFetchDataVM, IComposableHostVM, IOnBackPressed {

    /**
     * Does the actual network fetch; after its callback, its collectionsViewModel.dataCollections
     * holds the results that get copied below.
     */
    val collectionsDataVM : CollectionsDataVM = CollectionsDataVM()

    /**
     * Replaced by a newly built object after each non-empty fetch; its meta.next is sent as the
     * paging cursor on the following fetch.
     */
    var dataCollections : MutableState<ApiResponseCollections> = mutableStateOf(ApiResponseCollections())

    /**
     * Once true, it stays true here, so the reveal check below short-circuits from then on.
     */
    val isInitialCreatorCollectionsRevealComplete: MutableState<Boolean> = mutableStateOf(false)

    fun markInitialCreatorCollectionsRevealComplete() {
        isInitialCreatorCollectionsRevealComplete.value = true
    }

    /**
     * Reports ready in any of three cases: the reveal already finished, collections are loaded, or
     * the page is visible with no fetch pending. For example, visible with a fetch pending and no
     * collections yields false.
     */
    fun isInitialCreatorCollectionsRevealContentReady(): Boolean {
        if (isInitialCreatorCollectionsRevealComplete.value) {
            return true
        }
        if (!dataCollections.value.collections.isNullOrEmpty()) {
            return true
        }
        return isCollectionVisible.value && !needToFetchData.value
    }

    override var stopComposition: MutableState<Boolean> =
        mutableStateOf(false) // Default should be false

    override val refreshKey1: MutableState<String> =
        mutableStateOf(UUID.randomUUID().toString())

    /**
     * No-op until a host assigns a handler.
     */
    override var onBackPressed: () -> Unit = {}

    override fun fetchData(
        owner: LifecycleOwner,
        notifyDelegate: NotifyDelegate,
        keyData: KeyData?
    ) {
        Timber.d("creatorColl: CreatorCollectionsDataVM: fetchData()")
        // keyData is passed through unchanged, so paging and profile selection come from the
        // caller.
        collectionsDataVM.fetchData(owner, notifyDelegate, keyData)
    }


    fun setLtkScaffoldTopBarProfileVM(
        state : CreatorCollectionsDataVM,
        context: Context
    ): ProfileVM {

        // Profile, follow button and click target are all built from the publisher of the first
        // postsV3 entry.
        val publisher = state.dataCollections.value.postsV3.firstPostsV3Publisher()

        // The report target falls back to an empty Ltk when there are no posts. Clicking the title
        // posts PublisherSelectedEvent on MainBus only if the online check passes.
        return ProfileVM(
            id = publisher.profile.id,
            titleFontSize = defaultTitleSize,
            alternateTitle = context.getString(R.string.collections),
            followButtonVM = FollowButtonVM.create(
                cacheKey = publisher.profile.id,
                isFollowButtonVisible = mutableStateOf(true),
                publisher = mutableStateOf(publisher),
                reportLtk = state.dataCollections.value.postsV3?.firstOrNull()?.toLegacyLtk()
                    ?: Ltk(),
                reportTarget = ReportTarget.PROFILE,
            ),
            onClick = {
                if(NetworkUtilities.isOnlineOrToast())
                MainBus.sBus.post(
                    PublisherSelectedEvent(
                        publisher,
                    )
                )

            }
        )
    }

    /**
     * Fetches the collections through [fetchData] on [state] and runs [runWhenDone] afterwards
     */
    fun fetchData(
        state : CreatorCollectionsDataVM,
        owner: LifecycleOwner,
        profileId: String,
        runWhenDone: () -> Unit
    ) {
        Timber.d("creatorColl: CreatorCollectionsComposable: fetchData()")
        // The profileId argument, not state.profileId, is sent, and the current meta.next cursor
        // is read when the request is built.
        state.fetchData(
            owner,
            notify { list ->
                state.needToFetchData.value = false
                // needToFetchData is cleared on every completion, but an empty list leaves the
                // previous data and visibility untouched.
                if (list.isNotEmpty()) {
                    // A new ApiResponseCollections is filled by cp from the inner VM's data rather
                    // than sharing that object.
                    state.dataCollections.value = ApiResponseCollections().apply { cp(state.collectionsDataVM.collectionsViewModel.dataCollections) }
                    Timber.d("creatorColl: CreatorCollectionsComposable: page: collections.size ${state.dataCollections.value.collections?.size}")
                    // Lets composition resume after new data arrives.
                    state.stopComposition.value = false
                    state.isCollectionVisible.value = true
                }
                // Runs whether or not the fetch returned anything.
                runWhenDone.invoke()
            },
            KeyData(
                profileId,
                false,
                metaNext = state.dataCollections.value.meta?.next
            )
        )
    }

    fun onClickShowCreatorCollections(
        state : CreatorCollectionsDataVM,
        parentState: CollectionsCarouselVM
    ) {
        //Custom analytics event for view more tracking
        ViewTracking.setCurrentView("creator-collection")
        // Both analytics events read the publisher and collection count from parentState, not from
        // state.
        EventTrackingManager.creatorCollectionsViewAll(parentState.profileVM.followButtonVM.publisher.value)
        EventTrackingManager.creatorCollections(
            parentState.collections.size,
            parentState.profileVM.followButtonVM.publisher.value,
            "page-publisher")
        // Launch the full creator collections page
        Backstack.navigateTo(Screen.CreatorCollections(mutableStateOf(state)))
        // Trigger a fetch and refresh of the page
        state.refreshKey.value = UUID.randomUUID().toString()
        // A new refreshKey plus needToFetchData makes the pushed screen fetch on its next
        // recomposition. Here this happens after navigateTo, while onClickShowSingleCollection
        // sets it before navigating.
        state.needToFetchData.value = true
        state.isCollectionVisible.value = true

    }

    fun onClickShowSingleCollection(
        state : SingleCollectionDataVM,
        source: String,
        referrerOverride: String? = null,
    ) {
        state.apply {
            // eventSource is always overwritten; referrerOverride changes only when a non-null
            // value is given, so an earlier override otherwise survives.
            eventSource = source
            referrerOverride?.let { this.referrerOverride = it }
        }
        //Custom analytics event for view more tracking
        ViewTracking.setCurrentView("view-all-collections")

        // Trigger a fetch and refresh of the page
        state.refreshKey.value = UUID.randomUUID().toString()
        state.needToFetchData.value = true
        state.isCollectionVisible.value = true

        // Launch the single collection page
        Backstack.navigateTo(Screen.SingleCreatorCollections(mutableStateOf(state)))
    }

    companion object {
        const val trackingNameCollections = "CreatorCollections"
        const val trackingNameSingleCollection = "SingleCollection"

        /**
         * Each TrackingInfo repeats the tracking name in its last three arguments, with the first
         * being the "/page/" path.
         */
        val trackingInfoCollections  = TrackingInfo("/page/$trackingNameCollections", trackingNameCollections, trackingNameCollections, trackingNameCollections)
        val trackingInfoSingleCollections  = TrackingInfo("/page/$trackingNameSingleCollection", trackingNameSingleCollection, trackingNameSingleCollection, trackingNameSingleCollection)

        const val TYPE_KEY = "type"
    }
}
