package com.cyrorio.liketoknowit.compose.onboardingoverhaul.launch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.ltkheroimage.LtkHeroImageComposableItemContent
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.data.OnboardingApiData
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.staggeredgrid.FixedStaggeredVerticalGrid

import timber.log.Timber

/**
 * Renders the staggered grid of onboarding tiles using a fixed layout.
 *
 * It initializes grid settings (3 columns), sets the grid's max height to [maxHeight] plus 100.dp,
 * reports the measured grid height and marks the data as ready once all tiles have loaded.
 *
 * @param state model containing tile data, grid height, and the data ready flag.
 * @param maxHeight height added to the grid's base max height of 100.dp.
 */
@Composable
fun StaggeredGridComposable(
    state: PageDataVM,
    maxHeight: Dp,
) {
    // A plain Int inside remember is not Compose state, so changing it never triggers
    // recomposition. It keeps its value across recompositions, and is recounted from zero on
    // each pass.
    var imagesLoadedCount = remember { 0 }
    var imageCount = remember { OnboardingApiData.data.recommended.size }
    FixedStaggeredVerticalGrid(
        forceColumns = 3,
        cutoffHeightDp = maxHeight + 100.dp,
        numberOfPlaceables = { count, gridHeightPx ->
            if (count > 0 && count != imageCount) {
                Timber.d("fetchData: StaggeredGridComposable, reported from FixedStaggeredGrid count=$count, imagesLoadedCount=$imagesLoadedCount")
                // The target becomes the reported count. For example, count=12 gives a target of
                // 12 loaded tiles.
                imageCount = count
            }

            gridHeightPx?.let {
                // A null height is skipped, so gridHeight keeps the last measured value.
                state.gridHeight.value = it
            }
        },
    ) {
        imagesLoadedCount = 0
        state.ltkHeroImageVms?.forEachIndexed { index, vm ->
            Timber.d("fetchData: StaggeredGridComposable, forEach=$index")
            if (vm.isImageLoaded.value) {
                imagesLoadedCount += 1
                // The check is for equality, not for at least, so readiness is only set on the
                // pass where the running total lands exactly on the target.
                if (imagesLoadedCount == imageCount) {
                    Timber.d("fetchData: StaggeredGridComposable, isVisible = true")
                    // The guard means the flag is only written once, so setting it does not write
                    // the same value again on later passes.
                    if (!state.launchDataVM.isDataReady.value) {
                        state.launchDataVM.isDataReady.value = true
                    }
                }
            }
            LtkHeroImageComposableItemContent(vm).ItemContent()
        }
    }
}
