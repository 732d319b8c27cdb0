/*
 * Runs the PostLikedBy screen's VM against routes that LocalApi serves. The route keys pair an
 * HTTP method with a path; the second page's key includes its query. Page one lists u1 and u2 with
 * next cursor c2. Page two repeats u2 and adds u3, so the VM has to drop the repeat and end with
 * three likers. Names come from a consumer-profiles POST that replies in reverse order, which
 * shows the VM orders by liker and not by reply.
 */
package com.cyrorio.liketoknowit.compose.postlikedby

import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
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
 * Post "liked by" list, in the app as RsApplication starts it: the PostLikedBy screen's VM
 * pages through the post's likers and shows their consumer profiles in the likers' order, without
 * repeating a liker that a later page lists again.
 */
@RunWith(RobolectricTestRunner::class)
class PostLikedByVMTest {

    /**
     * Worked case: page one gives [u1, u2], page two gives [u2, u3]. The expected display list is
     * Ann, Bea, Cy, with Bea only once.
     */
    private val routes: Map<String, (RecordedRequest) -> MockResponse> = mapOf(
        "GET /api/ltk/v1/connections/post/p1/likes/sample?limit=20&next=c2" to {
            json("""{"nodes":[{"user_id":"u2"},{"user_id":"u3"}],"meta":{}}""")
        },
        "GET /api/ltk/v1/connections/post/p1/likes/sample" to {
            json("""{"nodes":[{"user_id":"u1"},{"user_id":"u2"}],"meta":{"next":"c2"}}""")
        },
        "POST /api/ltk/v1/consumer_profiles" to { request ->
            val all = mapOf("u1" to "Ann", "u2" to "Bea", "u3" to "Cy")
            // The reply includes only the ids that appear quoted in the request body, so each
            // page's lookup returns just that page's names.
            val body = request.body.readUtf8()
            // answers in another order than asked, as the service may
            json(all.filterKeys { "\"$it\"" in body }.entries.reversed().joinToString(",", """{"consumer_profiles":[""", "]}") {
                """{"user_id":"${it.key}","display_name":"${it.value}"}"""
            })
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
    fun likersArePagedInOrderWithoutRepeats() {
        // The VM is taken from the screen key's state, the same way the screen gets it.
        val vm = Screen.PostLikedBy("p1").state!!.value
        vm.start()
        awaitTrue("first page") { vm.likers.size == 2 && !vm.loading.value }
        assertEquals(listOf("Ann", "Bea"), vm.likers.map { it.displayName })
        // Page one's meta has a next cursor, so more pages remain.
        assertEquals(true, vm.hasMore.value)

        vm.loadMore()
        awaitTrue("second page") { vm.likers.size == 3 && !vm.loadingMore.value }
        assertEquals(listOf("Ann", "Bea", "Cy"), vm.likers.map { it.displayName })
        // Page two's meta has no next, so paging stops.
        assertEquals(false, vm.hasMore.value)
    }
}
