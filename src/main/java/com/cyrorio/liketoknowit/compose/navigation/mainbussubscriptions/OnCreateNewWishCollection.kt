/*
 * Opens the create-new-wish-collection screen for a product. Its arguments carry the product id,
 * the product URL, the already-taken collection ids and the only-create flag. An object-level flag
 * drops calls that arrive while an earlier one is still inside this handler.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import androidx.core.os.bundleOf

import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.wishcollection.busevents.CreateNewWishCollectionEvent
import com.cyrorio.liketoknowit.wishcollection.createnewwishcollection.CreateNewWishCollectionFragment

object OnCreateNewWishCollection {
    /**
     * Shared by every caller of this object. It is true only between the guard and the reset at
     * the end.
     */
    private var mIsCreatingNewWishCollection = false

    fun IHomeActivity.onCreateNewWishCollection(
        event: CreateNewWishCollectionEvent
    ) {

        if (mIsCreatingNewWishCollection) {
            // We wait until the transaction for creating the collection has finished.
            return
        }
        mIsCreatingNewWishCollection = true

        val taken = event.takenWishCollectionIds
        // The taken ids are converted to an array before they go into the bundle.
        val takenWishCollections = taken.toTypedArray()
        if (RsApplication.appBase.homeActivity != null) {
            KotlinExtensions.showComposableFragment(
                CreateNewWishCollectionFragment::class.java, bundleOf(
                    "PRODUCT_KEY" to
                            event.productId,
                    "PRODUCT_URL_KEY" to
                            event.productUrl,
                    "TAKEN_WISH_COLLECTIONS_KEY" to
                            takenWishCollections,
                    "ONLY_CREATE" to event.isOnlyCreate
                ))
        }

        // Reached whether or not a home activity existed, so a missing activity does not leave the
        // flag set.
        mIsCreatingNewWishCollection = false
    }
}
