/*
 * Draws a carousel header row: an optional remotely loaded icon, then a title with an optional
 * subtitle beneath it. The row uses LtkTheme styling, and each element is tagged with UiTracking.
 */
package com.cyrorio.liketoknowit.compose.profileavatarcarousel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.cyrorio.liketoknowit.compose.profileavatarcarousel.viewmodels.ProfileAvatarCarouselVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun AvatarTitleComposable(state: ProfileAvatarCarouselVM) {

    LtkTheme {

        // The whole row, icon and subtitle included, is skipped when the title is null, empty or
        // only whitespace; for example, "  " draws nothing at all.
        if (state.title.isNullOrBlank().not())
            Row(
                Modifier
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                Arrangement.Start,
                Alignment.Top
            ) {

                if (state.titleIcon != null) {
                    // Coil loads titleIcon asynchronously, and the painter is remembered across
                    // recompositions.
                    val painter = rememberAsyncImagePainter(model = state.titleIcon)
                    // Padding is applied after the 28dp size, so the 4dp end padding falls inside
                    // the box and leaves 24dp of width for the image. ContentScale.Inside only
                    // scales an image down to fit, never up, and keeps its aspect ratio.
                    Image(
                        painter = painter,
                        contentDescription = "",
                        modifier = Modifier
                            .UiTracking("img_title_icon")
                            .width(28.dp)
                            .height(28.dp)
                            .padding(start = 0.dp, top = 0.dp, end = 4.dp, bottom = 0.dp),
                        contentScale = ContentScale.Inside
                    )
                }

                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

                    Text(
                        state.title ?: "",
                        modifier = Modifier.UiTracking("lbl_title"),
                        style = ltkThemeTypography.titleMedium
                    )

                    // Unlike the title, the subtitle is only checked for null, so a blank subtitle
                    // still adds an empty text line.
                    state.subtitle?.let { subtitle ->
                        Text(
                            subtitle,
                            modifier = Modifier.UiTracking("lbl_subtitle"),
                            style = ltkThemeTypography.bodySmall
                        )
                    }
                }
            }
    }
}
