/*
 * Builds a ConsumerProfileTabVM for a peer surface from the tapped Publisher and checks its shell
 * state before and after the consumer profile fetch. One POST route returns a profile whose fields
 * differ from the tapped card's, so each assertion shows which source a value came from.
 * Construction alone sets the card name and the creators grid's user id.
 * fetchPeerConsumerShellIfNeeded must be called for the rest, and the test polls until the VM
 * records the fetched user as applied.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.lifecycle.ProcessLifecycleOwner
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.start.LocalApi
import com.cyrorio.liketoknowit.start.LocalApi.awaitTrue
import com.cyrorio.liketoknowit.start.LocalApi.json
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Consumer profile, in the app as RsApplication starts it: a shopper's profile opened from
 * a "followed by" list (made as ShowPeerConsumerProfileScreen makes it) first shows the tapped
 * card's name, then the shopper's handle, name and avatar from the consumer profile service; its
 * creators grid reads that shopper's follows.
 */
@RunWith(RobolectricTestRunner::class)
class ConsumerProfileTabVMTest {

    private val routes: Map<String, (RecordedRequest) -> MockResponse> = mapOf(
        "POST /api/ltk/v1/consumer_profiles" to {
            json(
                """{"consumer_profiles":[{"user_id":"u7","display_name":"Ann B","username":"annb",""" +
                    """"avatar_url":"https://img.shop.example/u7.png"}]}"""
            )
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
    fun peerProfileShowsTheShoppersProfile() {
        // The card's lowercase name differs from the served one, which is how the later assertion
        // proves the override was replaced.
        val tapped = Publisher(ProfileLegacy(id = "u7", displayName = "ann"))
        val vm = ConsumerProfileTabVM(
            owner = ProcessLifecycleOwner.get(),
            surfaceKind = ConsumerProfileSurfaceKind.PeerFromDiscoverFollowedBy,
            peerPublisherForSurface = tapped,
        )
        // Before any request, the shell already carries the tapped card's name, and the follows
        // grid is keyed to the same user id.
        assertEquals("ann", vm.shellState.value.displayNameOverride)
        assertEquals("u7", vm.creatorsState.publicProfileFollowsUserId)

        vm.fetchPeerConsumerShellIfNeeded()
        // The test waits for the VM to record u7 as applied before it reads the handle, name and
        // avatar.
        awaitTrue("peer profile loaded") { vm.peerShellAppliedForUserId == "u7" }

        assertEquals("annb", vm.shellState.value.profileHandleTitle)
        assertEquals("Ann B", vm.shellState.value.displayNameOverride)
        assertEquals("https://img.shop.example/u7.png", vm.shellState.value.avatarUrlOverride)
        // The request body must name the peer's id, and single() shows one fetch was made.
        assertTrue("\"u7\"" in LocalApi.requestsTo("/api/ltk/v1/consumer_profiles").single().body.readUtf8())
    }
}
