/*
 * Checks that LtkViewerAdapter redraws its top post when handed a newer copy of the same post. A
 * Viewer fragment supplies the RecyclerView and implements every delegate the test passes in, each
 * with an empty body. The show helper launches the adapter's suspending update in the fragment's
 * lifecycle scope, then advances the main looper so the list can lay out. The test shows one post,
 * shows it again with an edited caption and reads the caption view.
 */
package com.cyrorio.liketoknowit.ltkviewer

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Post viewer (legacy list), in the manifest's application: the post at the top shows the post the viewer was last given. */
@RunWith(RobolectricTestRunner::class)
class LtkViewerAdapterTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun thePostShownAtTheTopFollowsANewerCopyOfIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val viewer = Viewer()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, viewer).commitNow()
        // The same Viewer instance fills four argument slots, since it implements the like,
        // follow, wish and lifecycle delegate interfaces.
        val adapter = LtkViewerAdapter(false, viewer, viewer, viewer, viewer, activity, null, null, VideoContent("viewer"))
        // commitNow has already run onCreateView, so list is set by the time the adapter is
        // attached here.
        viewer.list.adapter = adapter

        // Both copies share id p1 and the 800 by 1000 hero size; only the caption differs between
        // the two calls.
        adapter.show(viewer, post("Linen for summer"))
        // the caption is edited, and the viewer hands the adapter the post again
        adapter.show(viewer, post("Linen for summer, now in blue"))

        // findViewById returns the first caption_field in the list's view tree, which is read as
        // the top post's caption.
        val caption = viewer.list.findViewById<TextView>(R.id.caption_field)
        assertEquals("Linen for summer, now in blue", caption.text.toString())
    }

    /**
     * The publisher argument is omitted, so LtkWithPublisher's default for it is used.
     */
    private fun post(caption: String) = LtkWithPublisher(
        Ltk().apply { id = "p1"; this.caption = caption; heroImageWidth = 800; heroImageHeight = 1000 },
    )

    private fun LtkViewerAdapter.show(viewer: Fragment, post: LtkWithPublisher) {
        // update suspends, so it is launched in the fragment's scope; work it leaves on the main
        // looper runs while 100 ms of looper time is idled.
        viewer.lifecycleScope.launch { update(post) }
        // the list lays out its change in the next frames
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    class Viewer : Fragment(), LikeLtkDelegate, FollowPublisherDelegate, WishForProductDelegate, LifeCycleDelegate {
        /**
         * Assigned in onCreateView, so it can only be read after the fragment's view exists.
         */
        lateinit var list: RecyclerView

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            RecyclerView(requireContext()).apply { layoutManager = LinearLayoutManager(context) }.also { list = it }

        override fun getLifeCycleFragment(): Fragment = this
        override fun likeLtk(ltkWithPublisher: LtkWithPublisher, likedSource: LikedSource, isDoubleTap: Boolean, runWhenDone: (Boolean) -> Unit) {}
        override fun unlikeLtk(ltkWithPublisher: LtkWithPublisher, runWhenDone: (Boolean) -> Unit) {}
        override fun followPublisher(publisher: Publisher, page: String?, lifeCycleScope: CoroutineScope, runWhenDone: (Boolean) -> Unit) {}
        override fun unfollowPublisher(publisher: Publisher, page: String?, lifeCycleScope: CoroutineScope, runWhenDone: (Boolean) -> Unit) {}
        /**
         * The same lifecycle scope that show launches update in.
         */
        override fun getFollowLifeCycleScope(): CoroutineScope = lifecycleScope
        override fun wishForProduct(product: Product) {}
        override fun unWishForProduct(product: Product) {}
    }
}
