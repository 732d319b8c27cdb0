package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import models.flows.video.viewmodels.CreatorVideoVM

fun toggleCaption(captionExpanded: State<Boolean>, model: SwipeVideoFeedViewModel) {
    // The next state is derived from the value read now, so each call flips it once.
    if (captionExpanded.value) {
        model.collapseCaption()
    } else {
        model.expandCaption()
    }
}

private fun isShopSheetOpen(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setShopSheetOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}

fun onShopThisPostClick(creatorVm: CreatorVideoVM,shopSheetOpen: MutableState<Boolean>) {
    // The tap is logged before the sheet opens, so it is tracked even if opening does nothing
    // more.
    EventTrackingManager.logWatchTabRailAction("shop-this-post", creatorVm.post.id)
    setShopSheetOpen(shopSheetOpen, true)
}
@Composable
fun watchTabShopAllProductsReturnHandler(vm: SoundBottomSheetVM, onRefresh: () -> Unit) {
    // Keyed on vm and onRefresh, so a new callback replaces the old registration. On dispose the
    // slot is cleared so the VM never keeps a callback from a composition that has left the
    // screen.
    DisposableEffect(vm, onRefresh) {
        vm.updateShopAllProductsAction(onRefresh)
        onDispose { vm.updateShopAllProductsAction(null) }
    }
}

fun hideShopSheet(state: MutableState<Boolean>) {
    setShopSheetOpen(state, false)
}

@Composable
fun soundBottomSheetShopActions(
    vm: SoundBottomSheetVM,
    creatorVm: CreatorVideoVM,
    publisher: LtkWithPublisher
) {
    // This fills the same action slot as watchTabShopAllProductsReturnHandler. Whichever effect
    // runs last wins, and disposing either one clears the slot for both. creatorVm is not a key,
    // so the lambda keeps the creatorVm from when vm or publisher last changed.
    DisposableEffect(vm, publisher) {
        // The shop-all-products action opens the ShopAllProducts screen
        vm.updateShopAllProductsAction {
            navigateToShopAllProducts(creatorVm, publisher)
        }
        onDispose {
            vm.updateShopAllProductsAction(null)
        }
    }
}

private fun navigateToShopAllProducts(creatorVm: CreatorVideoVM, publisher: LtkWithPublisher) {
    Backstack.navigateTo(Screen.ShopAllProducts(creatorVm, publisher))
}

@Composable
private fun WatchShopThisPostCta(onClick: () -> Unit, visible: Boolean = true) {
    val verticalPadding = 12.dp
    // Translucent dark fill + pill shape.
    val ctaFillColor: Color = RunwayColors.app_2.iosDarkControl.copy(alpha = 0.90f)
    val ctaContentColor: Color = Color.White

    // When hidden, the CTA keeps its size (transparent fill, zero alpha) so the footer layout does
    // not shift when it toggles.
    Surface(
        color = if (visible) ctaFillColor else Color.Transparent,
        shape = RoundedCornerShape(50),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp)
            .alpha(if (visible) 1f else 0f)
            // When hidden, the CTA is neither clickable nor exposed to accessibility.
            .then(
                if (visible) Modifier.clickable(onClick = onClick) else Modifier.clearAndSetSemantics { },
            )
            .UiTracking(
                targetName = "watch_shop_this_post",
                targetType = "Clickable",
                parentComponentName = "WatchShopCta",
                parentLevelName = "VideoFooterOverlay",
            ),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = verticalPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.watch_shop_this_post),
                style = RunwayTypography.subtitle3,
                color = ctaContentColor,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            Icon(
                painter = painterResource(R.drawable.ic_chevron_right_vector),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(20.dp),
                tint = ctaContentColor,
            )
        }
    }
}
