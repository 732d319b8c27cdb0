/*
 * Bodies for the video footer's DisposableEffect blocks. Each one installs a shop-all-products
 * action on the shared SoundBottomSheetVM when it starts and sets it to null on dispose, so the
 * action belongs to the footer whose effect is active. Disposal writes null rather than whatever
 * action was set before the effect started. isProductsHidden just reads the current value of the
 * hide-products state.
 */
package com.cyrorio.liketoknowit.video.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import models.flows.video.viewmodels.CreatorVideoVM

/*
 * Effects of the video footer: while a footer is on the active page, the sound sheet's
 * shop-all-products action belongs to it, and it is cleared when the footer leaves.
 */

/** The shop action of the watch-tab footer opens its shop drawer ([onPublisherClick]). */
internal fun effectForSheet(
    soundBottomSheetState: SoundBottomSheetVM,
    onPublisherClick: () -> Unit,
    disposableEffectScope: DisposableEffectScope,
): DisposableEffectResult {
    // The lambda is stored as given; the sheet calls onPublisherClick from the composition that
    // created this effect.
    soundBottomSheetState.updateShopAllProductsAction(onPublisherClick)
    // The onDispose result hands DisposableEffect the cleanup to run when its keys change or the
    // footer leaves composition.
    return disposableEffectScope.onDispose { soundBottomSheetState.updateShopAllProductsAction(null) }
}

/** The shop action of the standard footer opens the post's ShopAllProducts screen. */
internal fun effectForPublisher(
    soundBottomSheetState: SoundBottomSheetVM,
    creatorVideoVM: CreatorVideoVM,
    ltkWithPublisher: LtkWithPublisher,
    disposableEffectScope: DisposableEffectScope,
): DisposableEffectResult {
    // The navigation target is built only when the action runs, from the creatorVideoVM and
    // ltkWithPublisher captured now.
    soundBottomSheetState.updateShopAllProductsAction {
        Backstack.navigateTo(Screen.ShopAllProducts(creatorVideoVM, ltkWithPublisher))
    }
    // Cleared to null on dispose, the same way as in effectForSheet.
    return disposableEffectScope.onDispose { soundBottomSheetState.updateShopAllProductsAction(null) }
}

/** Whether the user has hidden the video's products in the sound sheet. */
internal fun isProductsHidden(hideProductsState: State<Boolean>): Boolean = hideProductsState.value
