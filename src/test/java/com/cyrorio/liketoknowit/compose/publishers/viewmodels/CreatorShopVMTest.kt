/*
 * Builds CreatorShopVM as it is built for a tapped creator, with only an id to start from, and
 * serves the shop's endpoints through LocalApi. fetchInitialData loads the profile, follower
 * statistics and collections; fetchVideosTabData loads the Videos tab's posts. The refresh test
 * overrides the collections route to check that a second reply replaces the carousel's items
 * rather than adding to them. The last test uses FollowingListFlow directly, sending several
 * follow changes back to back.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ProcessLifecycleOwner
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.start.LocalApi
import com.cyrorio.liketoknowit.start.LocalApi.awaitTrue
import com.cyrorio.liketoknowit.start.LocalApi.json
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow
import models.flows.flowlistchange.FlowListChange
import models.flows.flowlistchange.FlowListChangeType
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Creator profile / shop, in the app as RsApplication starts it: the shop's VM, made as
 * ScreenNavigation.showCreatorShopScreen makes it for a tapped creator, loads the creator's profile
 * and follower count; the fetch completes even when other sections of the shop fail to load. The
 * Videos tab's grid gets the creator's videos.
 */
@RunWith(RobolectricTestRunner::class)
class CreatorShopVMTest {

    /**
     * The shared routes give an empty collections reply and a single video post. Any endpoint not
     * listed here is left for LocalApi to answer.
     */
    private val routes: Map<String, (RecordedRequest) -> MockResponse> = mapOf(
        "GET /api/shop/v2/profiles/cr1" to {
            json("""{"profile":{"id":"cr1","display_name":"Cleo Styles","blog_name":"cleo"}}""")
        },
        "GET /api/shop/v2/followers_statistics/?profile_id=cr1" to {
            json("""{"followers_statistics":{"followers_count":1234,"profile_id":"cr1"}}""")
        },
        // the shop's collections section: this creator has none
        "GET /api/shop/v2/collections/?profile_id=cr1" to { json("""{"collections":[]}""") },
        // the Videos tab's feed: one video post
        "GET /api/shop/v3/activities/posts/profile/cr1" to {
            // Only a request whose path contains video=true gets the post; any other request to
            // this endpoint gets a 404.
            if ("video=true" in it.path!!) json("""{"posts":[{"id":"v1","profile_id":"cr1"}]}""") else MockResponse().setResponseCode(404)
        },
    )

    @Before
    fun setUp() {
        LocalApi.serve(routes)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun loadsTheTappedCreatorsProfileAndFollowerCount() {
        // The tapped creator has an id but no display name, so the name asserted later can only
        // have come from the profile fetch.
        val tapped = Publisher(ProfileLegacy(id = "cr1"))
        val vm = CreatorShopVM(creatorId = mutableStateOf(tapped.profile.id), creator = mutableStateOf(tapped))

        // ProcessLifecycleOwner stands in for the screen's lifecycle owner.
        vm.fetchInitialData(ProcessLifecycleOwner.get())
        // All three conditions are awaited because the assertions below read each value.
        awaitTrue("initial fetch complete") {
            vm.isInitialCreatorShopFetchComplete.value && vm.followersStatistics.value != null &&
                vm.creator.value?.profile?.displayName != null
        }

        assertEquals("Cleo Styles", vm.creator.value?.profile?.displayName)
        assertEquals(1234L, vm.followersStatistics.value?.followersCount)
        // The profile endpoint must be hit exactly once during the initial fetch.
        assertEquals(1, LocalApi.requestsTo("/api/shop/v2/profiles/cr1").size)

        // the Videos tab's grid shows the creator's videos
        vm.fetchVideosTabData()
        // postList is indexed by tab, and VIDEO_POSTS picks the Videos tab's list.
        awaitTrue("videos tab") { vm.postList[CreatorShopVM.VIDEO_POSTS].value.postsV3Posts.isNotEmpty() }
        assertEquals(listOf("v1"), vm.postList[CreatorShopVM.VIDEO_POSTS].value.postsV3Posts.map { it.id })
    }

    /** A pull to refresh must not add the collections reply's items to the carousel a second time. */
    @Test
    fun refreshDoesNotDoubleTheCollectionsCarouselItems() {
        // Adding a pair to a Map replaces the value under an existing key, so only the collections
        // route changes: it now returns one collection, Summer, with one item, i1.
        LocalApi.serve(routes + ("GET /api/shop/v2/collections/?profile_id=cr1" to {
            json(
                """{"collections":[{"id":"c1","profile_id":"cr1","title":"Summer","latest_item_ids":["i1"]}],""" +
                    """"latest_items":[{"id":"i1","item_id":"i1","external_id":"post1"}]}"""
            )
        }))
        val tapped = Publisher(ProfileLegacy(id = "cr1"))
        val vm = CreatorShopVM(creatorId = mutableStateOf(tapped.profile.id), creator = mutableStateOf(tapped))
        // The carousel VM is captured once, and the same instance is read after the refresh.
        val carousel = vm.collectionsCarouselVM

        vm.fetchInitialData(ProcessLifecycleOwner.get())
        awaitTrue("collections carousel filled") { carousel.items.isNotEmpty() }
        // Each collections reply sets a new inner carousel, so this reference is how the test
        // tells when the refresh's reply has arrived.
        val loadedCarousel = carousel.carouselVM
        assertEquals(listOf("i1"), carousel.items.map { it.itemId })

        // each collections reply sets a new carousel, so a new one means the refresh's reply is in
        vm.pullToRefresh(ProcessLifecycleOwner.get())
        awaitTrue("collections carousel refreshed") { carousel.carouselVM !== loadedCarousel }
        // Still [i1] and not [i1, i1]: the refreshed reply replaced the items.
        assertEquals(listOf("i1"), carousel.items.map { it.itemId })
        assertEquals(listOf("Summer"), carousel.collections.map { it.title })
    }

    /** Follow changes that come together, as a fetch of the user's follows sends them, each reach their creator's button. */
    @Test
    fun everyCreatorFollowedInOneBurstShowsAsFollowed() {
        val ids = listOf("fa1", "fa2", "fa3")
        // updateOnCreate = false keeps the flows from updating themselves when created, so only
        // the changes sent below can set them.
        val followButtons = ids.map { FollowingListFlow.createFollowingFlow(it, FollowingFollowerType.CREATOR, updateOnCreate = false) }

        // Three ADD changes are sent one right after another, the way a fetch of the user's
        // follows sends them.
        ids.forEach { FollowingListFlow.updateProfile(FlowListChange(it, FlowListChangeType.ADD, FollowingFollowerType.CREATOR)) }

        awaitTrue("every follow button shows following") { followButtons.all { it.isFollowing.value } }
    }
}
