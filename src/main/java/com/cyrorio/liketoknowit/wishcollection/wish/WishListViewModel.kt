/*
 * Holds wish-list state for the UI and, in what is shown here, only clears it. clearData comes
 * from ClearDataDelegate and wipes the wish table through the injected repository on the disk
 * executor. It then empties meta and resets the clear flag on that same thread.
 */
package com.cyrorio.liketoknowit.wishcollection.wish

import android.app.Application
import android.net.UrlQuerySanitizer

import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.wishcollection.delegates.ClearDataDelegate
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta

import java.util.LinkedList

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class WishListViewModel(application: Application) : RsViewModel<WishListMainDelta>(application), ClearDataDelegate,
    KoinComponent {

    private val wishListRepository : WishListRepository by inject()

    /**
     * Volatile so that writes made on the disk thread in clearData are seen by other threads.
     */
    @Volatile
    private var mShouldClearCachedWishes = false

    private val mUrlQuerySanitizer = UrlQuerySanitizer()

    @Volatile
    private var meta: LinkedList<String> = LinkedList()

    init {
        mUrlQuerySanitizer.allowUnregisteredParamaters = true
    }

    override fun clearData() {
        AppExecutors.appExecutors.diskIO().execute {
            wishListRepository.clearWishList()
            meta.clear()
            mShouldClearCachedWishes = false
        }
    }
}
