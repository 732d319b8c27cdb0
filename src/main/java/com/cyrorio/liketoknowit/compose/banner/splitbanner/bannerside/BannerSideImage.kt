/*
 * Draws one banner side as a fixed-height image by handing the side's url and resource to
 * BannerPainter with ContentScale.Crop. It tags the image for UI tracking as "img_" plus testTag
 * and rounds only the corners on the banner's outer edge.
 */
package com.cyrorio.liketoknowit.compose.banner.splitbanner.bannerside

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.banner.bannerpainter.BannerPainter
import com.cyrorio.liketoknowit.compose.banner.splitbanner.bannerside.viewmodels.BannerSideVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun BannerSideImage(state: BannerSideVM) {
    LtkTheme {
        // isLeft() rounds the start corners and the other side rounds the end corners, so the two
        // halves meet with square inner edges. Because clip comes after height and tracking, only
        // the drawn content is clipped.
        BannerPainter(
            state.bannerState.url,
            state.bannerState.resource,
            ContentScale.Crop,
            Modifier
                .height(148.dp)
                .UiTracking("img_${state.bannerState.testTag}", state.bannerState.testDescription.toString())
                .clip(
                    if (state.isLeft())
                        RoundedCornerShape(topStart = 10.dp, bottomStart = 10.dp)
                    else
                        RoundedCornerShape(topEnd = 10.dp, bottomEnd = 10.dp)
                )
        )
    }
}
