/*
 * Loads one page of a creator's collections and finds the post to show for a collection. fetchData
 * asks the injected CollectionsViewModel for the page, and its completion callback notifies the
 * delegate, passes the whole response to the caller's lambda and records the page view. The
 * companion's findLtk picks a collection's display item from a response and converts the matching
 * post into an LtkWithPublisher.
 */
package com.cyrorio.liketoknowit.compose.collections.collectionscarousel.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.collections.api.responses.ApiResponseCollectionLtks
import com.cyrorio.liketoknowit.collections.api.responses.ApiResponseCollections
import com.cyrorio.liketoknowit.collections.api.responses.Collection
import com.cyrorio.liketoknowit.collections.api.responses.Items
import com.cyrorio.liketoknowit.collections.viewmodels.CollectionsViewModel
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.interfaces.KeyData
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher

import java.util.UUID

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class CollectionsDataVM : IFetchDataVM, KoinComponent {

    override var stopComposition: MutableState<Boolean> = mutableStateOf(false)
    /**
     * A random UUID, so each instance starts with a distinct key.
     */
    override val refreshKey1: MutableState<String> = mutableStateOf(UUID.randomUUID().toString())

    /**
     * Resolved lazily by Koin on first use inside fetchData.
     */
    val collectionsViewModel: CollectionsViewModel by inject()

    override fun fetchData(owner: LifecycleOwner, notifyDelegate: NotifyDelegate, keyData: KeyData?) {
        @Suppress("SimpleRedundantLet")
        Timber.d("creatorColl: CollectionsDataVM: fetchData() profileId: '${keyData?.keyId}', next: '${keyData?.metaNext}'").let {
            // Nothing is fetched and the delegate is never notified when keyData or its keyId is
            // null.
            keyData?.apply {
                keyId?.apply {
                    collectionsViewModel.fetchCollections(
                        profileId = this,
                        next = keyData.metaNext,
                        limit = keyData.limit,
                    ) {
                        // Read from the view model once the fetch completes; a null list is logged
                        // as size -1 but passed on as 0.
                        val collections = collectionsViewModel.dataCollections.collections
                        Timber.d("creatorColl: CollectionsDataVM: fetchData(), notify: 0/${collections?.size ?: -1}")
                        notifyDelegate.notifyChange(NotifyType.GENERIC, 0, collections?.size ?: 0, listOf(this))
                        // Runs after the delegate and receives the full dataCollections response,
                        // not just its collections.
                        keyData.lambda?.invoke(collectionsViewModel.dataCollections)
                        // The tracked publisher gets the first collection's profileId, or "" when
                        // there is none.
                        ViewTracking.setCurrentView(
                            "/page/creator-collection",
                            Publisher(ProfileLegacy(collections?.firstOrNull()?.profileId ?: ""))
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Lookup order is featuredItemId in featuredItems, then in latestItems, then the first
         * latestItemIds entry in latestItems. If featuredItemId matches nothing but latestItemIds
         * starts with an id in latestItems, that latest item's externalId is then matched against
         * postsV3 ids.
         */
        fun findLtk(collection: Collection, data: ApiResponseCollections): LtkWithPublisher {
            var item: Items? = null
            collection.featuredItemId?.let { featuredItemId ->
                // featuredItems are checked before latestItems.
                if (item == null) {
                    data.featuredItems?.let { serviceItems ->
                        item = serviceItems.firstOrNull { item -> item.itemId.eq(featuredItemId) }
                    }
                }
                if (item == null) {
                    data.latestItems?.let { serviceItems ->
                        item = serviceItems.firstOrNull { item -> item.itemId.eq(featuredItemId) }
                    }
                }
            }
            // Reached when there is no featuredItemId or it matched neither list.
            if (item == null) {
                data.latestItems?.let { serviceItems ->
                    item = serviceItems.firstOrNull { item ->
                        item.itemId.eq(collection.latestItemIds?.firstOrNull())
                    }
                }
            }
            data.postsV3?.let { postsV3 ->
                val ltk = postsV3.firstOrNull { ltk ->
                    ltk.id.eq(item?.externalId)
                }
                ltk?.let { post ->
                    post.toLegacyLtkWithPublisher()?.let {
                        return it
                    }
                }
            }
            // Returned when no post matches or the conversion gives null, so callers always get a
            // value, possibly empty.
            return LtkWithPublisher()
        }
        /** Delegate call to above [findLtk] .. */
        fun findLtk(collection: Collection, data: ApiResponseCollectionLtks): LtkWithPublisher = findLtk(
            collection,
            ApiResponseCollections(
                latestItems = data.items,
                featuredItems = data.featuredItems,
                meta = data.meta,
                postsV3 = data.postsV3
            )
        )
    }



}
