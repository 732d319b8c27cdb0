/*
 * Feeds the same one-advertiser response to AdvertiserInfo twice. It then checks that a search
 * with an empty name lists that advertiser exactly once, so a repeated fetch must not duplicate
 * entries in the shared list.
 */
package com.cyrorio.liketoknowit.publisher_flow.advertisers

import android.app.Application
import com.cyrorio.liketoknowit.publisher_flow.api.response.Advertiser
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseAdvertiserList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The retailer filter's advertiser list, as two fetches that both finish fill it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdvertiserInfoTest {

    @Test
    fun aSecondFetchListsEachAdvertiserOnce() {
        // The lambda builds a new response on each call, so the two fetches get equal but separate
        // objects.
        val response = {
            ApiResponseAdvertiserList(listOf(Advertiser(id = "1", name = "amazon", displayName = "Amazon", url = "https://amazon.example")))
        }
        AdvertiserInfo.testFilterAndSortAdvertisers(response())
        AdvertiserInfo.testFilterAndSortAdvertisers(response())

        assertEquals(listOf("1"), AdvertiserInfo.searchByName("").map { it.id })
    }
}
