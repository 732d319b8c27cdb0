package com.cyrorio.liketoknowit.publishers.followers

import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.start.LocalApi
import com.cyrorio.liketoknowit.start.LocalApi.json
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Follows of a set of creators, in the app as RsApplication starts it: the Rx lookup (the Deals
 * screen's follow check) hands back the follows the server sends and stores them.
 */
@RunWith(RobolectricTestRunner::class)
class FollowersRepositoryTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theRxLookupReturnsAndStoresTheFetchedFollows() {
        LocalApi.serve(mapOf(
            "GET /api/shop/v2/follows/?profile_ids%5B%5D=cr41" to {
                json("""{"follows":[{"id":"f1","profile_id":"cr41","user_id":"u1","date_followed":"2024-05-01T10:00:00Z"}]}""")
            },
        ))
        val repository = GlobalContext.get().get<FollowersRepository>()

        val followers = repository.getFollowsForProfileIdsRx(arrayOf("cr41")).timeout(10, TimeUnit.SECONDS).blockingGet()

        assertEquals(listOf("f1"), followers.followers?.map { it.id })
        val stored = GlobalContext.get().get<AppDatabase>().followersDao.getFollowerByUserIdRx("cr41", "u1")
            .subscribeOn(Schedulers.io()).timeout(10, TimeUnit.SECONDS).blockingGet()
        assertEquals("f1", stored.id)
    }
}
