/*
 * Builds a post p1 by creator u1, a saved wish of product a taken from that post, and a lifecycle
 * delegate backed by a bare FragmentActivity, then runs the check with two callbacks that each
 * record their outcome. The test waits for a callback before comparing, since the result may
 * arrive later.
 */
package com.cyrorio.liketoknowit.wishes

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.start.LocalApi.awaitTrue
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Product card's save: a product already saved from the same creator's post asks about the duplicate. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CheckDuplicateWishesTest {

    @Test
    fun aProductSavedFromTheSameCreatorsPostIsADuplicate() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val post = LtkWithPublisher(Ltk().apply { id = "p1" }, Publisher(ProfileLegacy(id = "u1")))
        // The wish's ltkId, productId and attached post all match the post and product checked
        // below.
        val saved = Wish(id = "w1", ltkId = "p1", productId = "a").apply { ltkWithPublisher = post }
        val outcomes = mutableListOf<String>()
        val delegate = object : LifeCycleDelegate { override fun getViewOrLifeCycleOwner() = activity }

        // Callbacks follow constructor order: the first records a duplicate, the second a new
        // save.
        CheckDuplicateWishes(delegate, post, Product(id = "a"), { outcomes += "duplicate" }, { outcomes += "new" })
            .check(mutableListOf(saved))

        awaitTrue("checked") { outcomes.isNotEmpty() }
        assertEquals(listOf("duplicate"), outcomes)
    }
}
