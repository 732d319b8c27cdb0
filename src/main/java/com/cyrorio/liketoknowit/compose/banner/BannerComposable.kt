/*
 * Draws a feed banner from a BaseBannerVM. It returns early while the banner is hidden, and it
 * recomposes when the visible state flips.
 */
package com.cyrorio.liketoknowit.compose.banner

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.banner.bannerpainter.BannerPainter
import com.cyrorio.liketoknowit.compose.banner.viewmodels.BaseBannerVM
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * A feed banner: its image across the full width with its title below, in a rounded card; a tap
 * anywhere runs the banner's onClick. Nothing is drawn until the banner is made visible.
 */
@Composable
fun BannerComposable(vm: BaseBannerVM) {
    // Reading the MutableState's value subscribes this composable, so setting it to true later
    // draws the banner.
    if (!vm.isVisible().value) return
    // UiTracking comes first, so the tag covers the whole card. Clip comes before background, so
    // the white fill and the tap ripple stay inside the 10dp rounded corners.
    Column(
        modifier = Modifier
            .UiTracking(
                testTag = "feed_banner",
                trackingAttrs = mapOf("objectType" to "Banner", "componentName" to "BannerComposable"),
            )
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(RunwayColors.baseWhite)
            .clickable { vm.onClick() },
    ) {
        // A blank url draws no image, so a title-only banner still shows its text.
        BannerPainter(
            url = vm.imageUrl,
            contentScale = ContentScale.FillWidth,
            modifier = Modifier.fillMaxWidth(),
        )
        // A blank title adds no Text, so no empty 8dp-padded strip is left under the image.
        if (vm.title.isNotBlank()) {
            Text(
                text = vm.title,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                style = ltkThemeTypography.bodyMedium
                    .mergeFontWeight(FontWeight.SemiBold)
                    .mergeColor(TextColors.stronger),
            )
        }
    }
}
