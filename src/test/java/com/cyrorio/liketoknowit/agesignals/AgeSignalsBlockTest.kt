/*
 * Signs a user in, lets PlayAgeSignalsClient read a fake Play reading of ages 13 to 15, and checks
 * that the status is UNDERAGE. It then passes that status to the AgeSignalsCoordinator from Koin
 * and checks that the block activity was started and its blocked flag set. Nothing here calls
 * startKoin, so the running application must have started it, and tearDown stops it.
 */
package com.cyrorio.liketoknowit.agesignals

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.account.AuthToken
import com.cyrorio.liketoknowit.account.User
import com.google.android.play.agesignals.AgeSignalsAccessResult
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Age signals: an under-age reading from Play for a signed-in user puts the block screen
 * in front, through the coordinator the app registers (the gate stays in force).
 */
@RunWith(RobolectricTestRunner::class)
class AgeSignalsBlockTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun anUnderAgeReadingBlocksTheSignedInUser() {
        // A current user is set before the reading, since the block applies to a signed-in user.
        User.setCurrentUser("shopper@example.com", "", AuthToken(refreshToken = "refresh"), null)
        val shown = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Play answers (its own test double): signals shared, age range 13-15 from a verified source
        val play = FakeAgeSignalsManager().apply {
            setNextAgeSignalsAccessResult(AgeSignalsAccessResult.builder().setAgeSignalsStatus(1).build())
            setNextAgeSignalsResult(AgeSignalsResult.builder().setAgeRangeSource(3).setAgeLower(13).setAgeUpper(15).build())
        }
        // The IO job's progress is polled, idling the main looper every 10 ms, so any work the
        // client posts to the main thread can run while this thread waits.
        val reading = runBlocking {
            val pending = CoroutineScope(Dispatchers.IO).async { PlayAgeSignalsClient(play) { shown }.fetchStatus() }
            while (!pending.isCompleted) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            pending.await()
        }
        assertEquals(LtkAgeSignalsStatus.UNDERAGE, reading.status)

        // evaluate is a suspend call, and the activity start it causes is only visible after the
        // main looper is idled.
        runBlocking { GlobalContext.get().get<AgeSignalsCoordinator>().evaluate(reading.status) }
        shadowOf(Looper.getMainLooper()).idle()

        // The start is read from the application's shadow, which is where this start is recorded.
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(AgeSignalsBlockActivity::class.java.name, started?.component?.className)
        assertTrue(AgeSignalsBlockActivity.blocked)
    }
}
