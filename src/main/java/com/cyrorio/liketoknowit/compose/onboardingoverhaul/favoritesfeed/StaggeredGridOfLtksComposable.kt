/*
 * Renders a two-column staggered grid of recommended onboarding posts, each drawn as a hero image
 * with an optional favorite button pinned to its bottom-right corner. For each item, the grid
 * builds a hero image VM that is remembered per post id, plus a product carousel VM and a favorite
 * VM. setFavorite then syncs favorite state from FavoritedLtksVM before the button is drawn.
 * Scroll progress goes into PageDataVM.maxFeedPostSeen: the first composed item seeds it, and a
 * snapshotFlow on the first visible index raises it after that. The launch data is marked ready as
 * soon as a composed item's hero image has loaded.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey
import com.cyrorio.liketoknowit.compose.ltkheroimage.LtkHeroImageComposableItemContent
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.FavoritedLtksVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.api.OnboardLtkWithPublisher
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.data.OnboardingApiData
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.postcard.BadgeVisibility
import com.cyrorio.liketoknowit.compose.productItem.FavoriteButtonComposable
import com.cyrorio.liketoknowit.compose.productItem.wishBookmarkBadgeDiameter
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteType
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteVM
import com.cyrorio.liketoknowit.compose.productcarousel.viewholders.ProductCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import java.lang.ref.WeakReference
import java.util.UUID

import kotlinx.coroutines.flow.mapNotNull

@Composable
fun StaggeredGridOfLtksComposable(
    favoritedLtksVM: FavoritedLtksVM,
    dataState: PageDataVM,
    buttonColor: MutableState<Color>,
    textColor: MutableState<Color>,
    width: Dp,
) {
    // Holds the post count, written from the grid builder; the readiness check further down
    // requires it to be above zero.
    val size = remember {
        mutableStateOf(0)
    }
    val gridState = rememberLazyStaggeredGridState()
    // Read again on every recomposition of this function, as a copy of the recommended list.
    val onBoardingPublishers = OnboardingApiData.data.recommended.toList()

    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Fixed(2),
        state = gridState,
        flingBehavior = maxScrollFlingBehavior()
    ) {
        // Runs in the grid's builder scope, so the count is set before any item composes.
        size.value = onBoardingPublishers.size
        // Keys come from the index and the post id; getOrNull gives a null id instead of throwing
        // when the index is past the list's end.
        items(
            count = onBoardingPublishers.size,
            key = { index ->
                staggeredItemKey(
                    index = index,
                    postId = onBoardingPublishers.getOrNull(index)?.ltk?.id
                )
            },
        ) { index ->
            if (dataState.maxFeedPostSeen == -1) {
                // A value of -1 means not yet recorded, so only the first composed item seeds it;
                // after that only the LaunchedEffect below changes it, and only upward.
                dataState.maxFeedPostSeen = totalVisibleItemsSeen(gridState)
            }
            // A missing entry ends this item without drawing anything.
            val onboardLtkWithFollowStatus = remember(onBoardingPublishers, index) {
                onBoardingPublishers.getOrNull(index)
            } ?: return@items

            // Keyed on the post id, so the VM and its image-loaded state survive recomposition for
            // the same post; a change in width or index alone does not rebuild it.
            val ltkHeroImageVM = remember(onboardLtkWithFollowStatus.ltk.id) {
                getLtkHeroImageVM(
                    OnboardLtkWithPublisher.toLtkWithPublisher(onboardLtkWithFollowStatus),
                    width,
                    index
                )
            }
            // Hide the play icon over the hero image.
            ltkHeroImageVM.isPlayButtonVisible.value = false

            Box(
                contentAlignment = Alignment.TopStart
            ) {
                LtkHeroImageComposableItemContent(ltkHeroImageVM).ItemContent()
                // Neither this VM nor the favorite VM is remembered, so both are rebuilt with
                // fresh random ids on every recomposition of the item.
                val carouselStyleVM = createProductCarouselVM(onboardLtkWithFollowStatus)
                // first() is the single entry that createProductCarouselVM puts in the list.
                // source is the name of the method enclosing the anonymous object, or empty if
                // there is none.
                val favoriteVM = FavoriteVM.create(
                    id = onboardLtkWithFollowStatus.ltk.id.orEmpty(),
                    favoriteType = FavoriteType.ONBOARDING,
                    ltkWithProduct = mutableStateOf(carouselStyleVM.item.ltksWithProduct.first()),
                    productCarouselVM = carouselStyleVM,
                    source = object {}.javaClass.enclosingMethod?.name.orEmpty(),
                    creator = WeakReference(onboardLtkWithFollowStatus)
                )
                if (favoriteVM.isFavoriteVisible().value) {
                    // The badge is sized from one column's width less 12 dp, and the icon is half
                    // the badge: a 40 dp badge gives a 20 dp icon.
                    val favoriteDiameter = wishBookmarkBadgeDiameter(width / 2 - 12.dp)
                    favoriteVM.favoriteDiameter = favoriteDiameter
                    favoriteVM.favoriteImageSide = favoriteDiameter * 0.5f
                    Box(
                        modifier = Modifier
                            .UiTracking("btn_favorite")
                            .align(alignment = Alignment.BottomEnd)
                    ) {
                        // Runs before the button so it draws the wish state that matches
                        // FavoritedLtksVM.
                        setFavorite(
                            favoritedLtksVM,
                            favoriteVM,
                            OnboardLtkWithPublisher.toLtkWithPublisher(onboardLtkWithFollowStatus)
                        )
                        FavoriteButtonComposable(favoriteVM, favoritedLtksVM)
                    }
                }
            }
            // Flips readiness once, when the list is non-empty and this item's image has loaded;
            // the inner check repeats the outer one.
            if (!dataState.launchDataVM.isDataReady.value && size.value > 0) {
                if (ltkHeroImageVM.isImageLoaded.value) {
                    if (!dataState.launchDataVM.isDataReady.value) {
                        dataState.launchDataVM.isDataReady.value = true
                    }
                }
            }
        }
    }

    // Keyed on gridState, so there is one collector per grid state. mapNotNull never filters
    // anything here because the count is never null, and the stored maximum only grows.
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.firstVisibleItemIndex }
            .mapNotNull { totalVisibleItemsSeen(gridState) }
            .collect {
                if (it > dataState.maxFeedPostSeen) dataState.maxFeedPostSeen = it
            }
    }
}


/**
 * Builds a one-item carousel that wraps the post with a blank Product, using separate random ids
 * for the carousel and for the item.
 */
private fun createProductCarouselVM(ltkWithPublisher: OnboardLtkWithPublisher): ProductCarouselVM {
    val carouselId = mutableStateOf(UUID.randomUUID().toString())
    val carouselVM = CarouselVM()
    val carouselItem = ProductCarouselComposableViewHolder.Item(
        id = UUID.randomUUID().toString(),
        showPublisher = false,
        showFavorite = true,
        ltksWithProduct = mutableStateListOf(
            LtkWithProduct(
                LtkWithPublisher(ltkWithPublisher.ltk.toLtk, ltkWithPublisher.profile.toPublisher),
                Product(),
            )
        ),
    )
    return ProductCarouselVM(
        carouselId,
        carouselVM,
        carouselItem,
    )
}


/**
 * Two-per-row estimate: the first visible index is doubled; the grid's actual column count is not read.
 */
fun totalVisibleItemsSeen(gridState: LazyGridState): Int {
    // For example, first visible index 4 with 6 items on screen gives 4 * 2 + 6 = 14.
    return (gridState.firstVisibleItemIndex * 2) + gridState.layoutInfo.visibleItemsInfo.size
}

fun totalVisibleItemsSeen(gridState: LazyStaggeredGridState): Int {
    // Each index before the first visible one is one item already passed; e.g. first visible
    // index 5 with 6 items on screen gives 5 + 6 = 11.
    return gridState.firstVisibleItemIndex + gridState.layoutInfo.visibleItemsInfo.size
}


/**
 * Uses the same doubling as the grid overload, although a list has one item per row: first index 3
 * with 2 visible gives 3 * 2 + 2 = 8.
 */
fun totalVisibleItemsSeen(gridState: LazyListState): Int {
    return (gridState.firstVisibleItemIndex * 2) + gridState.layoutInfo.visibleItemsInfo.size
}

/**
 * For ONBOARDING, the product's wish mirrors whether the post is in ltksFavorited, and is set or
 * cleared to match. POST and PRODUCT only ever set isAFavorite to true here and never reset it to
 * false.
 */
fun setFavorite(
    state: FavoritedLtksVM,
    vm: FavoriteVM,
    ltkWithPublisher: LtkWithPublisher,
) {

    when (vm.favoriteType) {
        FavoriteType.ONBOARDING -> {
            if (state.ltksFavorited.contains(ltkWithPublisher)) {
                // An existing wish is left in place, so a product that is already wished for keeps
                // its current Wish object.
                if (!vm.ltkWithProduct.value.product.isWishedFor) {
                    // An empty wish marks the product as favorited.
                    vm.ltkWithProduct.value.product.wish = Wish()
                }
            } else {
                // A post that is not in the favorited set loses any wish it had.
                vm.ltkWithProduct.value.product.wish = null
            }

        }

        FavoriteType.POST -> {
            if (ltkWithPublisher.isLiked()) {
                vm.isAFavorite.value = true
            }
        }

        FavoriteType.PRODUCT -> {
            if (vm.ltkWithProduct.value.product.isWishedFor) {
                vm.isAFavorite.value = true
            }
        }
    }
}

/**
 * The side is half the width less twice the 6 dp padding: a width of 360 dp gives 180 - 12 = 168
 * dp.
 */
fun getLtkHeroImageVM(
    ltkWithPublisher: LtkWithPublisher,
    width: Dp,
    index: Int,
): LtkHeroImageVM {
    return LtkHeroImageVM(
        index = index,
        ltkWithPublisher = mutableStateOf(ltkWithPublisher),
        style = Style.FIXED_WIDTH,
        side = (width / 2) - 6.dp * 2,
        padding = PaddingValues(6.dp),
        storytellingVisibility = BadgeVisibility.Hidden
    )
}
