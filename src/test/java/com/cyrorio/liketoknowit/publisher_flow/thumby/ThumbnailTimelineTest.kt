/*
 * Registers an exception for one video Uri in Robolectric's metadata retriever, so setting that
 * source fails. It then calls showTimeline and waits up to 10 seconds for the completion callback,
 * which must still run.
 */
package com.cyrorio.liketoknowit.publisher_flow.thumby

import android.app.Application
import android.net.Uri
import android.os.Looper
import com.cyrorio.liketoknowit.app.BaseActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** The cover picker's timeline of frames for a video the device cannot read. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThumbnailTimelineTest {

    /**
     * Hosts the timeline; the override turns off the legacy offline toast for this activity.
     */
    class CoverActivity : BaseActivity() {
        override val showsLegacyOfflineToastOnLifecycle = false
    }

    @Test
    fun aVideoWhoseFramesCannotBeReadStillFinishes() {
        val activity = Robolectric.buildActivity(CoverActivity::class.java).setup().get()
        val video = Uri.parse("content://media/external/video/media/7")
        // The key is built from the same context and Uri that the timeline gets, so setting that
        // data source throws IllegalArgumentException.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(activity, video), IllegalArgumentException("unreadable"))
        val timeline = ThumbnailTimeline(activity).also { activity.setContentView(it) }

        var done = false
        timeline.showTimeline(video, null) { done = true }
        val end = System.currentTimeMillis() + 10_000
        // Sleeps, then idles the main looper, so a result posted from another thread can run. On
        // timeout done stays false and the assertion fails.
        while (!done && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(done)
    }
}
