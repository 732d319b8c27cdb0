/*
 * Picks which layout draws one side of a split banner: an image when isImage() holds, otherwise
 * buttoned or multi-line text chosen by hasButton.
 */
package com.cyrorio.liketoknowit.compose.banner.splitbanner.bannerside

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.banner.splitbanner.bannerside.viewmodels.BannerSideVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun BannerSide(state: BannerSideVM) {
    LtkTheme {
        if (!state.isImage()) {
            if (state.hasButton)
                BannerSideTextHasButton(state)
            else
                BannerSideTextMultiLine(state)
        } else
            BannerSideImage(state)
    }
}
