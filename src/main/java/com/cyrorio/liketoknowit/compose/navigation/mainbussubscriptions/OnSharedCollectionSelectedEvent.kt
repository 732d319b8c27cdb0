/*
 * Resolves a shared wish collection from its share hash and then opens it. The event handler gets
 * a result source from the repository, bound to the activity's lifecycle scope, stores it on the
 * activity, and observes it with one shared observer. On a failed or empty response the observer
 * shows a "collection not found" toast. On success it calls callWishCollectionSelected, which
 * forwards a WishCollectionSelectedEvent to OnWishCollectionSelected and then detaches the
 * observer from the stored source.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.api.ShareHash
import com.cyrorio.liketoknowit.wishcollection.busevents.SharedCollectionSelectedEvent
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionSelectedEvent
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishCollection
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

import org.koin.java.KoinJavaComponent

internal object OnSharedCollectionSelectedEvent {
  private val wishCollectionRepository: WishCollectionRepository by KoinJavaComponent.inject(WishCollectionRepository::class.java)
  private val toastFactory: ToastFactory by KoinJavaComponent.inject(ToastFactory::class.java)

  /**
   * A single observer instance lives as long as the object, so removeObserver can later be given
   * the same reference.
   */
  private val sharedCollectionSelectedObserver = Observer<ApiResponse<ApiResponseWishCollection>> {
    // A null response or a missing wishCollection counts as not found, and in that branch the
    // observer stays attached.
    if (it?.isSuccessful == false || it?.data?.wishCollection == null) {
      toastFactory.showMessage(R.string.collection_not_found)
    } else {
      if (RsApplication.appBase.homeActivity != null) {
        val collection = it.data?.wishCollection ?: return@Observer
        callWishCollectionSelected(collection.id, collection)
      }
    }
  }

  fun IHomeActivity.onSharedCollectionSelectedEvent(event: SharedCollectionSelectedEvent) {
    RsApplication.appBase.homeActivity?.let { activity ->
      val shareHash = ShareHash(event.hash)

      // Each event overwrites the stored source, so the later removeObserver acts only on the most
      // recent one.
      activity.sharedCollectionResultSource =
        wishCollectionRepository.createSharedCollection(shareHash, activity.lifecycleScope)

      activity.sharedCollectionResultSource?.observe(activity, sharedCollectionSelectedObserver)
    }
  }

  fun callWishCollectionSelected(id: String, sharedWishCollection: WishCollection?) {
    RsApplication.appBase.homeActivity?.let { activity ->
      with(OnWishCollectionSelected) {
        activity.onWishCollectionSelected(WishCollectionSelectedEvent(id, sharedWishCollection))
      }
      activity.sharedCollectionResultSource?.removeObserver(sharedCollectionSelectedObserver)
    }
  }
}
