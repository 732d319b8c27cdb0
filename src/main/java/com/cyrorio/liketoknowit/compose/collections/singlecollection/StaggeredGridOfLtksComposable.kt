/*
 * Shows a collection's LTKs in a two-column lazy staggered grid and asks for the next page once
 * the grid can no longer scroll forward. The composable removes duplicate LTK ids, matches each
 * LTK to its PostV3 by id to read a live likes count, and passes follow actions to a
 * FollowingViewModel built from the same state and lifecycle owner. Like actions go straight to
 * the SingleCollectionDataVM. Paging only sets flags on that view model; the composable never
 * fetches anything itself. The private helpers build carousel, favorite and hero image view models
 * for a single LTK.
 */
package com.cyrorio.liketoknowit.compose.collections.singlecollection

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.collections.singlecollection.viewmodels.SingleCollectionDataVM
import com.cyrorio.liketoknowit.compose.favoriteposts.StaggeredGridLtkItemInPostsComposable
import com.cyrorio.liketoknowit.compose.lazystaggered.distinctByLtkId
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.FollowingViewModel
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.FavoritedLtksVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteObserversAndDelegates
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteType
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteVM
import com.cyrorio.liketoknowit.compose.productcarousel.viewholders.ProductCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.extensions.KotlinExtensions
import java.lang.ref.WeakReference
import java.util.UUID
import models.PostV3
import timber.log.Timber

@Composable
fun StaggeredGridOfLtksComposable(
    state: SingleCollectionDataVM,
    buttonColor: MutableState<Color>,
    textColor: MutableState<Color>,
    width: Dp,
) {
    // Get the LTKs
    val list = distinctByLtkId(
        state.singleCollection.value.ltksWithPublisher ?: emptyList()
    )

    // The items' follow and like calls go to the collection's screen through this adapter.
    val owner = LocalLifecycleOwner.current
    // Keyed on state and owner, so the adapter survives recomposition and is rebuilt only when one
    // of them changes.
    val followingDelegate = remember(state, owner) { FollowingViewModel(state, owner) }

    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Fixed(2),
        modifier = Modifier.padding(bottom = 0.dp),
        state = state.gridState,
        flingBehavior = maxScrollFlingBehavior()
    ) {
        // getOrNull means a key lookup past the end passes a null id to staggeredItemKey instead
        // of throwing.
        items(
            count = list.size,
            key = { staggeredItemKey(it, list.getOrNull(it)?.ltk?.id) },
        ) { index ->
            val ltkWithPublisher = list.getOrNull(index) ?: LtkWithPublisher()
            val ltkId = ltkWithPublisher.ltk.id
            val postsV3 = state.singleCollection.value.postsV3
            // Look up the post of this LTK to get its likes count
            val likesCountThisLtk = remember(ltkId, postsV3) {
                state.singleCollection.value.postsV3?.firstOrNull {
                    it.id.equals(ltkWithPublisher.ltk.id, ignoreCase = true)
                }
            }
            // The likes flow is only collected while the lifecycle is active. An LTK with no
            // matching post gets a remembered state of 0, so it shows 0 likes.
            val likesCount = likesCountThisLtk?.likesCount?.collectAsStateWithLifecycle()
                ?: remember(ltkId) { mutableStateOf(0) }
            // postState stays null when no post matched, and the item then gets no post for
            // aggregate likes.
            val postState = likesCountThisLtk?.let {
                remember(ltkId, likesCountThisLtk) { mutableStateOf(it) }
            }
            StaggeredGridLtkItemInPostsComposable(
                ltkWithPublisher = ltkWithPublisher,
                delegate = followingDelegate,
                index = index,
                likesCount = likesCount.value,
                postV3ForAggregateLikes = postState,
                likeDelegate = state,
            )
        }
    }

    // CanScrollForward
    LaunchedEffect(key1 = state.gridState.canScrollForward) {
        // state used to check for unnecessary calls
        if (!state.gridState.canScrollForward && !state.needToFetchData.value) {
            // The effect reruns each time canScrollForward flips. It requests a page only at the
            // bottom of the grid and only when no fetch is pending. nullIfBlank turns an empty or
            // whitespace next cursor into null, which means there are no more pages.
            val next = with(KotlinExtensions) {
                state.singleCollection.value.meta?.next?.nullIfBlank()
            }
                if (next != null) {
                    Timber.d("pageCreatorColl: OnBottomReached have next, setting fetchData flags")
                    // A fresh UUID always differs from the previous key, so anything keyed on
                    // refreshKey sees a change even when the same cursor is requested again.
                    state.refreshKey.value = UUID.randomUUID().toString()
                    // While this flag stays true, the check above skips further requests until
                    // something resets it.
                    state.needToFetchData.value = true
                }
        }
    }
}

/**
 * Wraps one LTK as a single-entry carousel item with the publisher hidden and the favorite shown.
 * Both the carousel id and the item id are new UUIDs, so every call produces distinct identities.
 */
private fun createProductCarouselVM(
    ltkWithPublisher: LtkWithPublisher,
): ProductCarouselVM {
    val usageString = mutableStateOf(UUID.randomUUID().toString())

    val viewDataVM = CarouselVM()

    val data = ProductCarouselComposableViewHolder.Item(
        id = UUID.randomUUID().toString(),
        showPublisher = false,
        showFavorite = true,
        ltksWithProduct = mutableStateListOf(
            LtkWithProduct(
                ltkWithPublisher = ltkWithPublisher,
                product = ltkWithPublisher.products?.firstOrNull() ?: Product()
            )
        ))

    return ProductCarouselVM(
        id = usageString,
        carouselVM = viewDataVM,
        item = data
    )
}

private fun createFavoriteVM(
    singleCollectionDataVM: SingleCollectionDataVM,
    favoritedLtksVM: FavoritedLtksVM,
    productCarouselVM: ProductCarouselVM,
    ltkWithPublisher: LtkWithPublisher,
    buttonColor: MutableState<Color>,
    textColor: MutableState<Color>,
    source: String,
    creator: WeakReference<Any>?,
): FavoriteVM {
    // The favorite is keyed by the LTK id with type POST. When no creator is given, the LTK itself
    // is held through a weak reference.
    val favoriteVM = FavoriteVM.create(
        id = ltkWithPublisher.ltk.id,
        favoriteType = FavoriteType.POST,
        ltkWithProduct = mutableStateOf(
            LtkWithProduct(ltkWithPublisher, ltkWithPublisher.products?.firstOrNull() ?: Product())
        ),
        productCarouselVM = productCarouselVM,
        source = "createFavoriteVM.StaggeredGridOfLtksComposable",
        creator = creator ?: WeakReference(ltkWithPublisher),
    )
    // This runs only when online. The view's ltkWithProduct is copied in first, so every step
    // below acts on what the user tapped.
    favoriteVM.setOnClick { viewLtkWithProduct, isAFavorite ->
        if (NetworkUtilities.isOnlineOrToast()) {
            favoriteVM.ltkWithProduct.value = viewLtkWithProduct.value
            FavoriteObserversAndDelegates.favoritePostImmediate(favoriteVM = favoriteVM) {
                singleCollectionDataVM.applyOptimisticLikeState(favoriteVM.ltkWithProduct.value.ltk)
            }

            // The like is toggled locally: a liked LTK is unliked, otherwise it is liked. The
            // toggle happens before applyOptimisticLikeState, so the collection receives the
            // flipped value rather than the old one.
            val ltkWithPublisher = favoriteVM.ltkWithProduct.value.ltk
            if (ltkWithPublisher.isLiked) {
                ltkWithPublisher.unlike()
            } else {
                ltkWithPublisher.like()
            }
            singleCollectionDataVM.applyOptimisticLikeState(ltkWithPublisher)
            favoriteVM.setIsAFavorite()
        }
    }
    return favoriteVM
}

private fun createLtkHeroImageVM(
    ltkWithPublisher: LtkWithPublisher,
    width: Dp,
    index: Int,
    sourcePostV3: PostV3?,
    ): LtkHeroImageVM {
    val vm = getLtkHeroImageVM(ltkWithPublisher, width,
        index = index,
        sourcePostV3 = sourcePostV3,
    )
    // The tap posts an LtkSelectedEvent on the main bus, carrying the grid index as its position
    // and the source post. Offline, it does nothing beyond the check's toast.
    vm.onClick = {
        if (NetworkUtilities.isOnlineOrToast()) {
            MainBus.sBus.post(
                LtkSelectedEvent(ltkWithPublisher, position = index)
                    .apply { this.sourcePostV3 = sourcePostV3 }
            )
        }
    }
    return vm
}

fun getLtkHeroImageVM(
    ltkWithPublisher: LtkWithPublisher,
    width: Dp,
    index: Int,
    sourcePostV3: PostV3? = null,
    ): LtkHeroImageVM {
    // The fixed width is half the given width minus 6dp of padding on each side. For example, a
    // width of 360dp gives 180 - 12 = 168dp.
    return LtkHeroImageVM(
        index = index,
        ltkWithPublisher = mutableStateOf(ltkWithPublisher),
        padding = PaddingValues(6.dp),
        fixedWidth = mutableStateOf((width / 2) - (6.dp * 2)),
        style = Style.FIXED_WIDTH,
        postV3 = sourcePostV3,
    )
}
