/*
 * Renders the text-only side of a split banner: a large title and, when present, a smaller
 * secondary line below it. Both Texts are tagged for tracking from the same BannerSideState.
 */
package com.cyrorio.liketoknowit.compose.banner.splitbanner.bannerside

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrorio.liketoknowit.compose.banner.splitbanner.bannerside.viewmodels.BannerSideVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.logoFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * A text side without a button: the title over several lines, then the secondary text in its
 * place, both emitted as siblings like [BannerSideTextHasButton].
 */
@Composable
fun BannerSideTextMultiLine(state: BannerSideVM) {
    // Both Texts sit directly in the theme block with no layout around them, so the caller's
    // layout places them.
    LtkTheme {
        // The tag is "txt_" plus the state's testTag. The title is 23sp in the logo font, clipped
        // with an ellipsis after 4 lines, with 10dp below to separate it from the secondary text.
        Text(
            text = state.bannerState.text,
            modifier = Modifier
                .UiTracking("txt_${state.bannerState.testTag}", state.bannerState.testDescription)
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, bottom = 10.dp),
            color = Color.Black,
            fontSize = 23.sp,
            fontFamily = logoFontFamily,
            textAlign = TextAlign.Left,
            overflow = TextOverflow.Ellipsis,
            maxLines = 4
        )
        // A blank secondary text emits nothing. Otherwise it is 12sp in the app font, at most 2
        // lines, and tagged "lbl_" plus the same testTag and description as the title.
        if (state.bannerState.secondaryText.isNotBlank()) {
            Text(
                text = state.bannerState.secondaryText,
                modifier = Modifier
                    .UiTracking("lbl_${state.bannerState.testTag}", state.bannerState.testDescription)
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp),
                color = Color.Black,
                fontSize = 12.sp,
                fontFamily = appFontFamily,
                textAlign = TextAlign.Left,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}
