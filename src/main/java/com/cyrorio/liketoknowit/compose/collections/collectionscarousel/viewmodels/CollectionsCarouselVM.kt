/*
 * Builds the collection cards of a profile carousel from the shared collections, featured items
 * and posts. setCarouselItems rebuilds carouselVM's item list in collection order and gives each
 * card its own SingleCollectionDataVM and thumbnail URLs. A card with no thumbnails starts its own
 * fetch, and a notify delegate later writes the resolved URLs into that card, so cards show first
 * and gain images afterwards. Tapping a card opens it through one shared CreatorCollectionsDataVM.
 */
package com.cyrorio.liketoknowit.compose.collections.collectionscarousel.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.collections.api.responses.Collection
import com.cyrorio.liketoknowit.collections.api.responses.Items
import com.cyrorio.liketoknowit.collections.api.responses.Meta
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.collections.resolveCollectionThumbnailUrls
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.CollectionCardItemContent
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.CollectionCardVM
import com.cyrorio.liketoknowit.compose.collections.creatorcollections.viewmodels.CreatorCollectionsDataVM
import com.cyrorio.liketoknowit.compose.collections.singlecollection.viewmodels.SingleCollectionDataVM
import com.cyrorio.liketoknowit.compose.composablehostfragment.IOnBackPressed
import com.cyrorio.liketoknowit.compose.interfaces.KeyData
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import models.PostV3

/**
 * ltkImageSide is the default card width, and postsV3 defaults to a list holding one argument-less
 * PostV3, not an empty list.
 */
class CollectionsCarouselVM(
    var profileVM: ProfileVM,
    var carouselVM: MutableState<CarouselVM>,
    val collections: SnapshotStateList<Collection> = mutableStateListOf(),
    val items: SnapshotStateList<Items> = mutableStateListOf(),
    val postsV3: SnapshotStateList<PostV3> = mutableStateListOf(PostV3()),
    var meta: MutableState<Meta> = mutableStateOf(Meta()),

    var ltkImageSide: Dp = 156.dp,
) : IOnBackPressed {

    override var onBackPressed: () -> Unit = {}
    var collectionsCount = 0

    /**
     * Fill collections, items and postsV3 first, since thumbnails are resolved from them at call
     * time. Each call drops all earlier cards, but a fetch from an earlier call still updates the
     * old card object that its delegate captured.
     */
    fun setCarouselItems(width: Dp = ltkImageSide, owner: LifecycleOwner) {
        carouselVM.value.itemContents.clear()
        collections.forEachIndexed { index, collection ->
            val singleCollectionDataVM = SingleCollectionDataVM(
                index = index, collection = collection
            ).apply { stopComposition = mutableStateOf(true) }
            var collectionImages = getImageUrlsForCollection(collection)
            val carouselCard = createCollectionCardItemContent(collection, collectionImages, width, singleCollectionDataVM)
            // Only cards whose thumbnail list is empty fetch: with three collections and one
            // lacking images, one fetch starts.
            if (collectionImages.isEmpty()) {
                // We don't have any card images -- make the api call to fetch them.
                singleCollectionDataVM.fetchData(
                    owner = owner, notifyDelegate = getNotifyDelegate(
                        singleCollectionDataVM, carouselCard, collection = collection
                    ), keyData = KeyData()
                )
            }
            // The card is added even while a fetch is pending, so order matches collections and
            // the fetch only changes imageUrls in place.
            carouselVM.value.itemContents.add(carouselCard)
        }
    }

    /**
     * latestItems is empty here, so before a fetch only shared featured items and posts can supply
     * thumbnails.
     */
    private fun getImageUrlsForCollection(collection: Collection) = resolveCollectionThumbnailUrls(
        collection = collection,
        featuredItems = items.toList(),
        latestItems = emptyList(),
        posts = postsV3.toList()
    )

    private fun getNotifyDelegate(
        dataVM: SingleCollectionDataVM, itemContent: CollectionCardItemContent, collection: Collection
    ): NotifyDelegate = object : NotifyDelegate {
        // Null lists from the fetched collection become empty lists. The URLs are replaced only
        // when the result is non-empty, so a fetch that also finds nothing leaves the card as it
        // was.
        override fun notifyChange(type: NotifyType, sizeBefore: Int, sizeAfter: Int, data: List<Any?>) {
            val postsV3 = dataVM.singleCollection.value.postsV3 ?: listOf()
            val featuredItems = dataVM.singleCollection.value.featuredItems ?: listOf()
            val latestItems = dataVM.singleCollection.value.items ?: listOf()

            val resolvedImages = resolveCollectionThumbnailUrls(
                collection = collection, featuredItems = featuredItems, latestItems = latestItems, posts = postsV3
            )
            if (resolvedImages.isNotEmpty()) {
                itemContent.state.imageUrls.value = resolvedImages
            }
        }
    }

    /**
     * The title falls back to "" and the item count to 0 when the collection lacks them.
     */
    private fun createCollectionCardItemContent(
        collection: Collection, imageUrls: List<String>, width: Dp, singleCollectionDataVM: SingleCollectionDataVM
    ) = CollectionCardItemContent(
        state = CollectionCardVM(
            title = mutableStateOf(collection.title ?: ""),
            itemCount = mutableStateOf(collection.itemCount ?: 0),
            imageUrls = mutableStateOf(imageUrls),
            width = width,
            onClick = {
                if (NetworkUtilities.isOnlineOrToast()) {
                    // Dropped when isOnlineOrToast returns false; otherwise the card's own data
                    // VM, possibly already filled by the thumbnail fetch, is opened with the
                    // publisher source.
                    creatorCollectionsDataVM.onClickShowSingleCollection(
                        singleCollectionDataVM, SINGLE_COLLECTION_SOURCE_PUBLISHER
                    )
                }
            })
    )

    /**
     * Declared below the methods but created with the instance, so it exists before any onClick
     * runs.
     */
    private val creatorCollectionsDataVM = CreatorCollectionsDataVM()

    companion object {
        // Only the publisher source is used in this class.
        const val SINGLE_COLLECTION_SOURCE_PUBLISHER = "page-publisher"
        const val SINGLE_COLLECTION_SOURCE_VIEW_ALL = "view-all-collections"
        const val SOURCE_DEEPLINK = "deeplink"
    }

}
