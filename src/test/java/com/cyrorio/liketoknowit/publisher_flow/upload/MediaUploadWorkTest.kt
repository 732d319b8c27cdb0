/*
 * Follows one photo upload from LtkSaveViewModel.uploadImage through WorkManager to a throttled
 * MockWebServer. While queued, the work must stay ENQUEUED with no request sent, even after three
 * seconds of looper time, until CreatorDevice.runScheduledWork runs it. A forever-observer on
 * UploadFileRequestBodyViewModel.uploadProgress records the progress values that
 * PostsInProcessViewModel holds as each event arrives. These must include a value between 0 and
 * 100, and the list must empty once the upload succeeds. A second test checks that a post updated
 * this second is not counted as stuck.
 */
package com.cyrorio.liketoknowit.publisher_flow.upload

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataModel
import com.cyrorio.liketoknowit.publisher_flow.ltk.LtkSaveViewModel
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.PostsInProcessFragment
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.PostsInProcessViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadFileRequestBodyViewModel
import com.cyrorio.liketoknowit.start.CreatorDevice
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import models.PostV3
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Posts in process: a post's photo upload is handed to WorkManager, waits there until
 * the device runs the app's scheduled work (its network constraint holds), then shows on the
 * posts-in-process screen while it runs and leaves it once the photo is at its upload URL.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaUploadWorkTest {

    /**
     * One server per test instance. tearDown shuts it down before Koin stops.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        stopKoin()
    }

    private fun idle(until: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun uploadWaitsForTheDeviceThenShowsWhileItRuns() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // the upload URL is slow to take the bytes, as a far server is
        server.enqueue(MockResponse().throttleBody(48 * 1024, 300, java.util.concurrent.TimeUnit.MILLISECONDS))
        server.start()
        CreatorDevice.installAppProviders()
        val photo = CreatorDevice.addPhoto("beach")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The screen is attached before any upload starts, so its own observer of upload progress
        // is registered ahead of the test's.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PostsInProcessFragment()).commitNow()
        val screen = KoinJavaComponent.get<PostsInProcessViewModel>(PostsInProcessViewModel::class.java)

        // Null while the upload is running. The two callbacks set it to false on error and true on
        // success.
        var done: Boolean? = null
        LtkSaveViewModel().apply {
            draftData = DraftDataModel().apply {
                imageUploadUrl = server.url("/uploads/p1.jpg").toString()
                localHeroImageLocation = photo
            }
            intendToPublish = true
            uploadImage(activity, "p1", runOnUploadError = { done = false }, runOnUploadOk = { done = true })
        }
        val work = WorkManager.getInstance(app)
        idle { work.getWorkInfosByTag(MediaUploadWorker.WORK_TAG).get().isNotEmpty() }
        // Three seconds of main-looper time pass, yet the work stays enqueued and the server sees
        // nothing. The work waits for the device to run it, not for a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(WorkInfo.State.ENQUEUED), work.getWorkInfosByTag(MediaUploadWorker.WORK_TAG).get().map { it.state })
        assertEquals(0, server.requestCount)

        // what the screen shows after each progress event reaches it (the screen's own observer comes first)
        val shown = mutableListOf<Float>()
        val onProgress = androidx.lifecycle.Observer<Any?> {
            // On every progress event, copies the current uploads and records each one's progress
            // value as the screen holds it at that moment.
            screen.uploading.value.toList().forEach { shown += it.progressStateFlow.value.floatValue }
        }
        UploadFileRequestBodyViewModel.uploadProgress.observeForever(onProgress)
        assertEquals(1, CreatorDevice.runScheduledWork())
        idle { done != null }
        UploadFileRequestBodyViewModel.uploadProgress.removeObserver(onProgress)

        assertEquals(true, done)
        val put = server.takeRequest()
        assertEquals("PUT /uploads/p1.jpg", "${put.method} ${put.path}")
        // The upload carries a public-read ACL header with the photo's bytes.
        assertEquals("public-read", put.getHeader("X-Amz-Acl"))
        assertArrayEquals(app.contentResolver.openInputStream(photo)!!.readBytes(), put.body.readByteArray())
        // At least one value strictly between 0 and 100 means progress is reported on a percent
        // scale while the upload runs, not only at its ends.
        assertTrue("progress shown while uploading: $shown", shown.any { it > 0f && it < 100f })
        // A finished upload is removed from the screen's list.
        assertTrue(screen.uploading.value.isEmpty())
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), work.getWorkInfosByTag(MediaUploadWorker.WORK_TAG).get().map { it.state })
    }

    @Test
    fun postJustUpdatedIsNotReportedAsStuck() {
        CreatorDevice.installAppProviders()
        val screen = KoinJavaComponent.get<PostsInProcessViewModel>(PostsInProcessViewModel::class.java)
        // updated_at as the server gives it, in UTC
        val post = PostV3(id = "p1", updatedAt = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString())

        assertEquals(emptyList<String?>(), screen.getStuckPosts(listOf(post)))
    }
}
