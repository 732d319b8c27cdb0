package com.cyrorio.liketoknowit.video.viewmodels

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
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
        val mainScopeJob = CoroutineScope.mainScope.coroutineContext[Job]!!
        shadowOf(Looper.getMainLooper()).idle()
        val before = mainScopeJob.children.count()

        val store = ViewModelStore()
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
}
