package com.cyrorio.liketoknowit.ltkviewer

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishes.CheckDuplicateWishes

/*
    Checks the product being wished against the wishes: a duplicate shows the duplicate wish alert,
    otherwise the wish is made.
 */
class WishDuplicateCheck(private val fragment: LtkViewerFragment, private val wishes: List<Wish>) {
    fun run() {
        val product = fragment.productBeingWished
        // With no product being wished, nothing is checked.
        product?.let {
            // A missing LTK is swapped for an empty one so the check can still run.
            val duplicateCheck = CheckDuplicateWishes(fragment as LifeCycleDelegate, fragment.viewerLtkWithPublisher
                ?: LtkWithPublisher(), product, {
                fragment.showAddDuplicateWishAlert(product)
            }) {
                fragment.makeWish(product)
            }
            duplicateCheck.check(wishes.toMutableList())
        }
    }
}
