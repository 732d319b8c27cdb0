/*
 * Saves an entry's expiry times under its key, then builds a second TimeToLive with that key and
 * autoLoad on and checks it reads the same times.
 */
package models

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** A cache entry's time to live, in the app's storage as RsApplication sets it up. */
@RunWith(RobolectricTestRunner::class)
class TimeToLiveTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aSavedEntryLoadsWithTheExpiryTimesItWasSavedWith() {
        // One hour is 3,600,000 ms, so online lasts 3,600,000 ms and offline 7,200,000 ms.
        val hour = 60L * 60 * 1000
        val saved = TimeToLive("recent.products.cache", onlineTimeToLiveDuration = hour, offlineTimeToLiveDuration = 2 * hour)
        saved.updateTimeToLive()
        saved.saveToLocalStorage()

        val loaded = TimeToLive("recent.products.cache", autoLoad = true)

        assertEquals(saved.onlineTimeToLiveUntil, loaded.onlineTimeToLiveUntil)
        assertEquals(saved.offlineTimeToLiveUntil, loaded.offlineTimeToLiveUntil)
    }
}
