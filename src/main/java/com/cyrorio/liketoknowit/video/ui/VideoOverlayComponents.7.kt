package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.compose.video.OptionMenu
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import models.brands.response.brand.Brand
import models.flows.video.viewmodels.CreatorVideoVM

// Brand repost footer overlay: lays out the brand name, an options menu and the
// product strip, and starts the subtitle and product loading for the current video.
@Composable
fun BrandRepostFooterOverlay(
    brand: Brand,
    currentItem: CreatorVideoVM?,
    playerVM: LTKVideoPlayerVM,
    svfViewModel: SwipeVideoFeedViewModel,
    modifier: Modifier = Modifier
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    )
    {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ){
            // A null brandName shows the fixed fallback label.
            Text(brand.brandName?:"Shop Brand Name", color = Color.White, style = RunwayTypography.subtitle3)
            // The options menu appears only when there is a current item to act on.
            currentItem?.let{
                Box(modifier = Modifier) {
                    OptionMenu(
                        onClick = { optionMenuClicked(brand, currentItem, svfViewModel) }
                    )
                }
            }
        }

        // Keyed on currentItem, so this reruns only when the item changes, cancelling the previous
        // run. If exoPlayer is null at that moment, neither subtitles nor products load, and
        // nothing retries until currentItem changes again.
        LaunchedEffect(currentItem) {
            val player = playerVM.exoPlayer
            if (player != null) {
                currentItem?.let {
                    svfViewModel.loadSubtitle(player, currentItem)
                    svfViewModel.loadProducts(currentItem, true)
                }
            }
        }

        // Fixed 76dp height keeps the product strip's space reserved even when currentItem is
        // null, so the brand row does not shift.
        Box(modifier = Modifier
            .height(76.dp)
            .fillMaxWidth()
            .padding(start = 16.dp)
        ){
            currentItem?.let { ProductOverLay1(it, svfViewModel) }
        }
    }
}
