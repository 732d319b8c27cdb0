package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.compose.favoriteposts.FavoritePostsBottomLoader
import com.cyrorio.liketoknowit.compose.favoriteproduct.FavoriteProductsBottomLoader
import com.cyrorio.liketoknowit.compose.favoriteproduct.FavoriteProductsVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy

/** Sub-tab click: re-selecting the current sub-tab runs the back action; otherwise switch. */
private fun productsSubTabClick(
    vm: ConsumerProfileTabVM,
    onBackFromFavoriteProductsFilter: () -> Unit,
    index: Int,
) {
    // Tapping the sub-tab that is already selected does not change the index; it calls the back
    // action instead, so a second tap leaves the filter.
    when (vm.productsSubTabIndex.intValue) {
        index -> onBackFromFavoriteProductsFilter()
        else -> vm.productsSubTabIndex.intValue = index
    }
}

/** Hands the compose lifecycle owner to the favorites search state while the effect is active. */
private fun favoritesLifecycleEffect(vm: FavoriteProductsVM, owner: LifecycleOwner, scope: DisposableEffectScope): DisposableEffectResult {
    // The owner stays set only while the effect is active. onDispose clears it to null, so the
    // search state never holds an owner that has left composition.
    vm.favoritesSearchState.composeLifecycleOwner = owner
    return scope.onDispose { vm.favoritesSearchState.composeLifecycleOwner = null }
}

private fun sortByChanged(vm: FavoriteProductsVM, sort: FavoriteProductsSortBy) = vm.setSortByAndRefresh(sort)


@Composable
private fun favoritePostsLoaderEffect(vm: ConsumerProfileTabVM) {
    // Arm the active posts pager loader.
    SideEffect(remember(vm) { { vm.favoritePostsState.staticLoaderState.isLoaderVisible.value = true } })
    // The flag is set before the loader is composed, so the loader reads it as visible on the
    // first frame after the commit.
    FavoritePostsBottomLoader(vm.favoritePostsState)
}

@Composable
private fun favoriteProductsLoaderEffect(vm: ConsumerProfileTabVM) {
    // Arm the active product pager loader.
    SideEffect(remember(vm) { { vm.favoriteProductsState.staticLoaderState.isLoaderVisible.value = true } })
    FavoriteProductsBottomLoader(vm.favoriteProductsState)
}

private fun noAction() = Unit

/**
 * This always writes false. It is kept as a function so it can be passed where a reset callback is
 * needed.
 */
private fun resetScreenFlag(isScreenActive: MutableState<Boolean>) = updateScreenFlag(isScreenActive, false)



/** Bottom-aligned, full-width container for a pagination loader. */
@Composable private fun BoxScope.ConsumerProfilePaginationLoaderContainer(content: @Composable () -> Unit) = Box(Modifier.fillMaxWidth().align(Alignment.BottomCenter).wrapContentHeight(), contentAlignment = Alignment.BottomCenter) { content() }

@Composable
private fun ConsumerProfileBottomPaginationLoader() {
    // The wrapper is the loader size plus 16dp tall, with 12dp of bottom padding.
    val loaderSize = 45.dp
    // The LoaderVM is created once per composition entry, and its animation starts on. A 45dp
    // loader gives a 61dp wrapper, and the 12dp bottom padding lifts the loader off the edge.
    val loaderVm = remember { LoaderVM(loaderSize = loaderSize, shouldAnimate = mutableStateOf(true)) }
    Box(
        Modifier.UiTracking("loader", elementType = "Loader", elementName = "Loader", screenName = "ConsumerProfileScreen").fillMaxWidth().height(loaderVm.loaderSize + 16.dp).background(Color.Transparent).padding(bottom = 12.dp),
        contentAlignment = Alignment.BottomCenter
    ) { LoaderComposable(loaderVm) }
}
