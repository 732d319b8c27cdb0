/*
 * Two checks on LTKVideoPlayerVM under the app's start-up: one counts child jobs of the shared
 * main coroutine scope before creating a view-model and after clearing its store, the other adds
 * an inline listener to its ExoPlayer, hands the player off and compares its listener count with a
 * fresh player's. Koin is stopped after each test so the next start-up can start it again.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import android.content.Context
import android.os.Looper
import android.view.TextureView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import common.CoroutineScope
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A video player's view-model, in the app as RsApplication starts it: clearing it ends the work it started. */
@RunWith(RobolectricTestRunner::class)
class LTKVideoPlayerVMTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aClearedPlayerLeavesNoCollectorOnTheAppsMainScope() {
        val screen = VideoContent("video")
        // The scope's Job holds each running coroutine launched on it as a child, so its child
        // count measures live collectors.
        val mainScopeJob = CoroutineScope.mainScope.coroutineContext[Job]!!
        shadowOf(Looper.getMainLooper()).idle()
        val before = mainScopeJob.children.count()

        val store = ViewModelStore()
        // Going through a ViewModelStore lets store.clear() run the view-model's onCleared, as a
        // screen's teardown does.
        ViewModelProvider(store, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                LTKVideoPlayerVM(emptyList(), ApplicationProvider.getApplicationContext(), "player", 0, screenVideoContent = screen) as T
        })[LTKVideoPlayerVM::class.java]
        shadowOf(Looper.getMainLooper()).idle()
        store.clear()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(before, mainScopeJob.children.count())
    }

    @Test
    fun aPlayerHandedOffToAnotherScreenKeepsNoneOfThisScreensListeners() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val inline = LTKVideoPlayerVM(emptyList(), context, "player", 0, screenVideoContent = VideoContent("video"))
        val player = inline.exoPlayer!!
        // the inline view listens to the player, as LTKVideoPlayer does
        player.addListener(inline.createPlayerListener(TextureView(context)))

        inline.detachForHandoff("https://video.example/a.m3u8")

        // only the player's own listener is left, as on a new player
        val newPlayer = ExoPlayer.Builder(context).build()
        // Comparing with a new player instead of a fixed number keeps the check true whatever
        // listeners ExoPlayer adds for itself.
        assertEquals(listenerCount(newPlayer), listenerCount(player))
        newPlayer.release()
        player.release()
    }

    private fun listenerCount(player: Player): Int {
        // Reads the player's private listeners field by reflection and calls its size method, so a
        // renamed field makes getDeclaredField throw.
        val listeners = player.javaClass.getDeclaredField("listeners").apply { isAccessible = true }.get(player)
        return listeners.javaClass.getMethod("size").invoke(listeners) as Int
    }
}
