/*
 * Checks the matchmaking flow end to end against a local mock server. The repo fetch that the
 * matchmaking screen makes on entry is run by hand, and its result is handed to
 * DiscoverCreatorDataVM.filterAndAssignData. The test then presses "not my style" and reads the
 * pass request the VM sends. The two enqueued replies are consumed in request order: the profile
 * fetch first, then the interaction POST.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import com.cyrorio.liketoknowit.compose.matchmaking.viewmodels.DiscoverCreatorDataVM
import common.Repo
import common.api.Api
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Matchmaking: the creator cards load as the matchmaking screen loads them, and "not my
 * style" on the card shown sends a matchmaking pass for that creator.
 */
@RunWith(RobolectricTestRunner::class)
class MatchmakingTest {

    /**
     * The server starts as soon as the test instance is built. No startKoin call appears here, so
     * GlobalContext.get() depends on the application Robolectric creates having started Koin
     * already.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun notMyStyleSendsAPassForTheCreatorOnTheCard() {
        // The Api must point at the mock server before the repo fetch below, or the request would
        // go to the configured host.
        GlobalContext.get().get<Api>().buildConfig.API_URL = server.url("/api/").toString()
        // Only p1 carries a recommendation id (r1). The test still expects both p1 and p2 on the
        // cards, in reply order.
        server.enqueue(
            MockResponse().setBody(
                """{"ltk_profile_recommendations":[{"profile_id":"p1","recommendation_id":"r1"}],""" +
                    """"profiles":[{"id":"p1","display_name":"Ana"},{"id":"p2","display_name":"Bo"}]}"""
            )
        )
        // The empty object answers the matchmaking pass POST; no assertion reads it.
        server.enqueue(MockResponse().setBody("""{}"""))
        val state = DiscoverCreatorDataVM()

        // what DiscoverCreatorComposable does when it enters the screen
        val loaded = runBlocking { GlobalContext.get().get<Repo>().fetchMatchMakingProfileSideLoad(25) }
        state.filterAndAssignData(loaded.data!!)
        assertEquals(listOf("p1", "p2"), state.data.value?.profiles?.map { it.id })
        assertFalse(state.showEmptyView.value)
        // The timeout keeps the test from hanging. If no request arrives, the `!!` fails the test.
        val fetch = server.takeRequest(5, TimeUnit.SECONDS)!!.path!!
        assertTrue(fetch, fetch.startsWith("/api/ltk_profile_recommendations/?limit=25&"))

        // The pass is sent on Dispatchers.IO, off this thread, so the next takeRequest waits up to
        // ten seconds for it.
        state.onNotMyStyleButtonClicked(CoroutineScope(Dispatchers.IO))

        val pass = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/api/recommendation_interactions/", pass.path)
        val interaction = JSONObject(pass.body.readUtf8())
            .getJSONArray("recommendation_interactions").getJSONObject(0)
        // p1 is the first card, so the pass must name p1 as item_id rather than its recommendation
        // id r1.
        assertEquals("p1", interaction.getString("item_id"))
        assertEquals("matchmaking_pass", interaction.getString("interaction_type"))
        assertEquals(DiscoverCreatorDataVM.AnimationState.NotMyStyle, state.animationState.value)
    }
}
