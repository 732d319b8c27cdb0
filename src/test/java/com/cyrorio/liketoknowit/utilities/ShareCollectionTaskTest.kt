/*
 * Runs the share task for a wish collection holding only an id, waits for it to finish, then
 * checks that nothing remains under the activity's content root.
 */
package com.cyrorio.liketoknowit.utilities

import android.app.Application
import android.os.AsyncTask
import android.os.Looper
import android.view.ViewGroup
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Sharing a wish list with its picture: a picture that can't be had takes the spinner away again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareCollectionTaskTest {

    class ListActivity : BaseActivity() {
        override val showsLegacyOfflineToastOnLifecycle = false
    }

    @Test
    fun aFailedPictureDownloadHidesTheSpinner() {
        val activity = Robolectric.buildActivity(ListActivity::class.java).setup().get()
        val task = ShareCollectionTask(activity, "link", WishCollection(id = "l1"), "", "wishlist")

        task.execute()
        val end = System.currentTimeMillis() + 10_000
        // Background work runs on a real thread while Robolectric holds the main looper paused, so
        // each pass sleeps and then idles the main looper to run posted result callbacks; after
        // ten seconds the loop stops and the next assertion fails.
        while (task.status != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(AsyncTask.Status.FINISHED, task.status)
        assertEquals(0, activity.findViewById<ViewGroup>(android.R.id.content).childCount)
    }
}
