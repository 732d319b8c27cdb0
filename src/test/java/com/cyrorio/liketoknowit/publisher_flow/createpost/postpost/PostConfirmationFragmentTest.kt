/*
 * Holds two checks of the post confirmation fragment. The first adds it to a plain
 * FragmentActivity and waits for its Lottie view to load a composition. The second adds it to a
 * themed activity, recreates that activity, and expects the fragment to be gone. In both tests one
 * anonymous object serves as both the lifecycle delegate and the dismiss delegate. Its lifecycle
 * fragment is an empty Fragment that is committed first, so it is attached before the confirmation
 * is created.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.postpost

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.ThemedActivity
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import java.time.Duration
import java.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Edit a post: saving an edit of a published post shows the posting confirmation, whose
 * posting animation is one of the app's assets.
 */
@RunWith(RobolectricTestRunner::class)
class PostConfirmationFragmentTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theConfirmationOfASavedEditShowsItsPostingAnimation() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The plain FragmentActivity has no app theme, so Theme_Rs is applied before the
        // confirmation inflates its views.
        activity.setTheme(R.style.Theme_Rs)
        val editor = Fragment()
        // commitNow attaches the empty fragment at once, so the delegate hands out a fragment that
        // already has a lifecycle.
        activity.supportFragmentManager.beginTransaction().add(editor, "editor").commitNow()
        val host = object : LifeCycleDelegate, DialogDismissedDelegate {
            override fun getLifeCycleFragment(): Fragment = editor
            override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {}
        }
        val confirmation = PostConfirmationFragment.newInstance(host, host, true, false, LocalDateTime.now())
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, confirmation).commitNow()

        val animation = confirmation.requireView().findViewById<LottieAnimationView>(R.id.animation)
        // Lottie can build a composition off the main thread. The loop therefore alternates 50 ms
        // of main-looper time with short real sleeps until a composition appears or 5 seconds
        // pass.
        val deadline = System.currentTimeMillis() + 5_000
        while (animation.composition == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // A null composition after the deadline means the animation asset never loaded.
        assertNotNull(animation.composition)
    }

    @Test
    fun aConfirmationShownWhileTheScreenTurnsDoesNotCrashIt() {
        val controller = Robolectric.buildActivity(ThemedActivity::class.java).setup()
        val editor = Fragment()
        controller.get().supportFragmentManager.beginTransaction().add(editor, "editor").commitNow()
        val host = object : LifeCycleDelegate, DialogDismissedDelegate {
            override fun getLifeCycleFragment(): Fragment = editor
            override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {}
        }
        val confirmation = PostConfirmationFragment.newInstance(host, host, false, false, LocalDateTime.now())
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, confirmation, CONFIRMATION).commitNow()

        // The confirmation was added to the content view with a tag, so after the recreate the
        // fragment manager can be asked for it by that tag.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        // The test expects the recreated activity to hold no fragment under the tag.
        assertNull(controller.get().supportFragmentManager.findFragmentByTag(CONFIRMATION))
    }

    private companion object {
        const val CONFIRMATION = "post_confirmation"
    }
}
