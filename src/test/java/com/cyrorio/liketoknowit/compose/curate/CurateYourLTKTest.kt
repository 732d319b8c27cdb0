/*
 * Checks two view models that write interest choices to the connections service. The first test
 * points the Api at this class's MockWebServer and reads the select and then the dismiss request
 * in the order CurateYourLTKVM sends them. The second test serves a route that drops the
 * connection after each request and listens on CurateChangeBus to see the add announced and then
 * withdrawn. stopKoin and the server shutdown run after each test.
 */
package com.cyrorio.liketoknowit.compose.curate

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.start.LocalApi
import com.cyrorio.liketoknowit.start.LocalApi.awaitTrue
import common.api.Api
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import models.interests.Interest
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Interest feeds, curate your LTK: adding interests puts them first in the list and
 * selects them on the server; removing one dismisses it there and offers it back at its place.
 */
@RunWith(RobolectricTestRunner::class)
class CurateYourLTKTest {

    /**
     * The server is started as the instance is made, since there is no setup hook. JUnit makes a
     * fresh instance per test, so each test gets its own server.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun addedInterestsAreSelectedAndARemovedOneIsDismissed() {
        GlobalContext.get().get<Api>().buildConfig.API_URL_BASE_STRIPPED = server.url("/").toString()
        // Two empty bodies answer the select and the dismiss in turn, because queued responses are
        // handed out in order.
        repeat(2) { server.enqueue(MockResponse().setBody("{}")) }
        val shoes = Interest("i-shoes", "Shoes")
        val denim = Interest("i-denim", "Denim")
        // Starting with shoes already curated makes shoes a duplicate in the add below.
        val vm = CurateYourLTKVM(listOf(shoes))

        // Adding denim and shoes puts the new interest first and keeps the duplicate in a single
        // place, giving denim then shoes.
        vm.addInterests(listOf(denim, shoes))

        assertEquals(listOf(denim, shoes), vm.uiState.value.interests)
        val select = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("POST", select.method)
        assertTrue(select.path, select.path!!.matches(Regex("/ltk/v1/connections/user/[^/]*/selects/dynamic_interest")))
        val selected = JSONObject(select.body.readUtf8())
        // Only denim is sent to select, since shoes was already there.
        assertEquals("[\"i-denim\"]", selected.getJSONArray("entity_ids").toString())
        assertEquals("curate-your-ltk", selected.getString("origin"))

        // Removing denim leaves shoes and sends a dismiss naming only denim.
        vm.remove(denim)

        assertEquals(listOf(shoes), vm.uiState.value.interests)
        val dismiss = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertTrue(dismiss.path, dismiss.path!!.endsWith("/dismisses/dynamic_interest"))
        assertEquals("[\"i-denim\"]", JSONObject(dismiss.body.readUtf8()).getJSONArray("entity_ids").toString())
    }

    /**
     * An interest feed's CURATE tap whose select the server never stores (the connection drops, on
     * each of the client's tries) goes back to not curated and tells the other screens it was
     * removed, instead of still showing the interest as curated.
     */
    @Test
    fun aCurateAddTheServerDoesNotStoreIsTakenBack() {
        // Every POST under the user's connections is answered by dropping the socket after the
        // request is read, so each retry fails the same way.
        LocalApi.serve(mapOf("POST /api/ltk/v1/connections/user/" to {
            MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        }))
        val owner = ProcessLifecycleOwner.get()
        val posted = mutableListOf<CurateChange.Kind>()
        // Collection starts before the toggle so it catches both bus events. The job is cancelled
        // at the end so it does not outlive the test.
        val listening = owner.lifecycleScope.launch { CurateChangeBus.changes.collect { posted += it.kind } }
        val vm = SingleInterestFeedVM("i-shoes", "Shoes", owner = owner)

        vm.toggleCurated()

        // The tap shows the interest as curated at once, before any answer comes back.
        assertTrue(vm.isCurated.value)
        // The long timeout leaves room for the client's retries before it gives up and reverts.
        awaitTrue("failed add taken back", timeoutMs = 30_000) { !vm.isCurated.value }
        val select = LocalApi.requestsTo("/api/ltk/v1/connections/user/").first()
        assertTrue(select.path, select.path!!.endsWith("/selects/dynamic_interest"))
        // The bus must carry the add and then the removal, so other screens undo the curate too.
        assertEquals(listOf(CurateChange.Kind.ADDED, CurateChange.Kind.REMOVED), posted)
        listening.cancel()
    }
}
