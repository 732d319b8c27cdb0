package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.lifecycle.ProcessLifecycleOwner
import com.cyrorio.liketoknowit.compose.publishers.fetchData
import com.cyrorio.liketoknowit.start.LocalApi
import com.cyrorio.liketoknowit.start.LocalApi.awaitTrue
import com.cyrorio.liketoknowit.start.LocalApi.json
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
 * Creators list, in the app as RsApplication starts it: the creators grid of a shopper's
 * profile lists the creators the shopper follows, in follow order, with the profiles the page
 * embeds and those it has to fetch.
 */
@RunWith(RobolectricTestRunner::class)
class CreatorsScreenVMTest {

    private var peer3Follows = """{"follows":[{"profile_id":"cr1"}],"profiles":[{"id":"cr1","display_name":"Ann"}]}"""

    private val routes: Map<String, (RecordedRequest) -> MockResponse> = mapOf(
        "GET /api/ltk/v2/follows/peer1" to {
            json(
                """{"follows":[{"profile_id":"cr1"},{"profile_id":"cr2"},{"profile_id":"cr3"}],""" +
                    """"profiles":[{"id":"cr1","display_name":"Ann"},{"id":"cr2","display_name":"Bea"}]}"""
            )
        },
        // an entry whose profile id is JSON null, with the creator under its user id
        "GET /api/ltk/v2/follows/peer2" to {
            json(
                """{"follows":[{"profile_id":"cr1"},{"profile_id":null,"user_id":"cr2"}],""" +
                    """"profiles":[{"id":"cr1","display_name":"Ann"},{"id":"cr2","display_name":"Bea"}]}"""
            )
        },
        "GET /api/ltk/v2/follows/peer3" to { json(peer3Follows) },
        "POST /api/ltk/v1/consumer_profiles" to {
            json("""{"consumer_profiles":[{"profile_id":"cr3","display_name":"Cy"}]}""")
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
    fun listsTheFollowedCreatorsInFollowOrder() {
        val vm = creatorsGridOf("peer1")

        assertEquals(listOf("cr1", "cr2", "cr3"), vm.followers.map { it.profile.id })
        assertEquals(listOf("Ann", "Bea", "Cy"), vm.followers.map { it.profile.displayName })
        assertEquals(1, LocalApi.requestsTo("/api/ltk/v2/follows/peer1").size)
    }

    @Test
    fun anEntryWithANullProfileIdIsListedByItsUserId() {
        val vm = creatorsGridOf("peer2")

        assertEquals(listOf("cr1", "cr2"), vm.followers.map { it.profile.id })
    }

    @Test
    fun aRefreshAfterEveryCreatorWasUnfollowedEmptiesTheGrid() {
        val vm = creatorsGridOf("peer3")
        peer3Follows = """{"follows":[],"profiles":[]}"""

        // as a pull to refresh does
        vm.refreshData()
        fetchData(vm, ProcessLifecycleOwner.get())
        awaitTrue("refreshed") { !vm.isDataRefreshInProgress.value }

        assertEquals(emptyList<String>(), vm.followers.map { it.profile.id })
    }

    /** The creators grid as the consumer profile sets it up for a peer, once it has loaded. */
    private fun creatorsGridOf(peer: String): CreatorsScreenVM {
        val vm = CreatorsScreenVM().apply { publicProfileFollowsUserId = peer }
        val owner = ProcessLifecycleOwner.get()
        // the first call after sign-up only clears the sign-up flag; the screen fetches again
        fetchData(vm, owner)
        fetchData(vm, owner)
        awaitTrue("creators listed") { vm.pageState.intValue == CreatorsScreenVM.stateLoadingComplete }
        return vm
    }
}
