package com.cyrorio.liketoknowit.compose.curate

import common.api.Api
import java.util.concurrent.TimeUnit
import models.interests.Interest
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
 * Job 32 (interest feeds, curate your LTK): adding interests puts them first in the list and
 * selects them on the server; removing one dismisses it there and offers it back at its place.
 */
@RunWith(RobolectricTestRunner::class)
class CurateYourLTKTest {

    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun addedInterestsAreSelectedAndARemovedOneIsDismissed() {
        GlobalContext.get().get<Api>().buildConfig.API_URL_BASE_STRIPPED = server.url("/").toString()
        repeat(2) { server.enqueue(MockResponse().setBody("{}")) }
        val shoes = Interest("i-shoes", "Shoes")
        val denim = Interest("i-denim", "Denim")
        val vm = CurateYourLTKVM(listOf(shoes))

        vm.addInterests(listOf(denim, shoes))

        assertEquals(listOf(denim, shoes), vm.uiState.value.interests)
        val select = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("POST", select.method)
        assertTrue(select.path, select.path!!.matches(Regex("/ltk/v1/connections/user/[^/]*/selects/dynamic_interest")))
        val selected = JSONObject(select.body.readUtf8())
        assertEquals("[\"i-denim\"]", selected.getJSONArray("entity_ids").toString())
        assertEquals("curate-your-ltk", selected.getString("origin"))

        vm.remove(denim)

        assertEquals(listOf(shoes), vm.uiState.value.interests)
        val dismiss = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertTrue(dismiss.path, dismiss.path!!.endsWith("/dismisses/dynamic_interest"))
        assertEquals("[\"i-denim\"]", JSONObject(dismiss.body.readUtf8()).getJSONArray("entity_ids").toString())
    }
}
