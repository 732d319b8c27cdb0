/*
 * Renders one page's worth of a creator's collections as cards in a fixed two-column grid, read
 * from parentViewModel.dataCollections. Each collection gets a card model with its title, count
 * and thumbnail URLs, which are resolved from the featured, latest and post lists of the same
 * response. Tapping a card hands a SingleCollectionDataVM to the parent view model, but only while
 * online. Paging works through the parent view model's state: at the end of the grid, when
 * meta.next names a page and no fetch is pending, it sets needToFetchData and a fresh refreshKey.
 */
package com.cyrorio.liketoknowit.compose.collections.creatorcollections

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.CollectionCardComposable
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.CollectionCardVM
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.viewmodels.CollectionsCarouselVM
import com.cyrorio.liketoknowit.compose.collections.creatorcollections.viewmodels.CreatorCollectionsDataVM
import com.cyrorio.liketoknowit.compose.collections.resolveCollectionThumbnailUrls
import com.cyrorio.liketoknowit.compose.collections.singlecollection.viewmodels.SingleCollectionDataVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import java.util.UUID

/**
 * All collections of a creator, two cards to a row, each with its title, item count and cover
 * images; a tap opens the collection. Scrolling to the end asks [parentViewModel] for the next
 * page while the loaded page names one.
 */
@Composable
fun VerticalGridOfLtksComposable(
    parentViewModel: CreatorCollectionsDataVM,
    pageVM: PageDataVM,
    pageAvatarUrlBg: MutableState<Color>,
    pageDisplayNameTextColor: MutableState<Color>,
    maxScreenWidthDp: Dp,
) {
    // Reading .value subscribes this composable, so replacing dataCollections recomposes the grid.
    val data = parentViewModel.dataCollections.value
    // Null collections show as an empty grid.
    val collections = data.collections.orEmpty()
    // Two cards share the width, less 6 dp on each side of a card.
    val cardWidth = maxScreenWidthDp / 2 - 12.dp
    // The grid state survives recomposition and also feeds the paging effect below.
    val gridState = rememberLazyGridState()

    // For example, a 360 dp screen gives cards 360 / 2 − 12 = 168 dp wide inside the 6 dp content
    // padding.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        state = gridState,
        contentPadding = PaddingValues(6.dp),
    ) {
        // The index is part of the key so that two entries with the same collectionId, or a null
        // id, still get unique keys; the lazy grid rejects duplicate keys.
        itemsIndexed(collections, key = { index, collection -> "${collection.collectionId}:$index" }) { index, collection ->
            val card = remember(collection, data) {
                // The card is remembered against both the collection and the whole data object, so
                // a new page of data rebuilds every card, including its index.
                val singleCollectionDataVM = SingleCollectionDataVM(index = index, collection = collection)
                // Missing fields fall back to an empty title and a count of 0.
                CollectionCardVM(
                    title = mutableStateOf(collection.title ?: ""),
                    itemCount = mutableStateOf(collection.itemCount ?: 0),
                    imageUrls = mutableStateOf(
                        resolveCollectionThumbnailUrls(
                            collection = collection,
                            featuredItems = data.featuredItems.orEmpty(),
                            latestItems = data.latestItems.orEmpty(),
                            posts = data.postsV3.orEmpty()
                        )
                    ),
                    width = cardWidth,
                    onClick = {
                        if (NetworkUtilities.isOnlineOrToast()) {
                            // When isOnlineOrToast returns false, the tap does nothing here.
                            parentViewModel.onClickShowSingleCollection(
                                singleCollectionDataVM,
                                CollectionsCarouselVM.SINGLE_COLLECTION_SOURCE_VIEW_ALL
                            )
                        }
                    }
                )
            }
            CollectionCardComposable(card)
        }
    }

    // At the end of the grid the next page is asked for, once per loaded page.
    LaunchedEffect(gridState.canScrollForward, collections.size) {
        // A null meta, or a null or blank next, means there are no more pages.
        val next = data.meta?.next
        // The effect reruns when the end state or the item count changes. The empty-list check
        // keeps the initial empty grid from paging, and the needToFetchData check stops a second
        // request while one is pending.
        if (!gridState.canScrollForward && collections.isNotEmpty() && !next.isNullOrBlank() &&
            !parentViewModel.needToFetchData.value
        ) {
            // The pending flag is raised before the key changes, so a rerun of this effect sees it
            // and does not ask again.
            parentViewModel.needToFetchData.value = true
            // A random UUID always differs from the previous key, so the change is observed even
            // for repeated requests.
            parentViewModel.refreshKey.value = UUID.randomUUID().toString()
        }
    }
}
