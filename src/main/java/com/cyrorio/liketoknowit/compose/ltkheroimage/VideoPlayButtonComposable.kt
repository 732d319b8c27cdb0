/*
 * Shows a square play-button image only when a video media object can be resolved for the hero.
 * The media object is remembered and recomputed only when state, postV3 or the current
 * ltkWithPublisher value changes. If nothing resolves, the composable emits no content inside the
 * theme.
 */
package com.cyrorio.liketoknowit.compose.ltkheroimage

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy

import common.extensions.KotlinExtensions.nullIfBlank

@Composable
fun VideoPlayButtonComposable(
    state: LtkHeroImageVM,
    playButtonSize: Dp,
    modifier: Modifier
) {
    // Prefer the post's first video media object, falling back to the LTK's video media id.
    val mediaObject = remember(state, state.postV3, state.ltkWithPublisher.value) {
        // The first postV3 media object typed "video" is converted with toLegacy. When that chain
        // yields null, the LTK's videoMediaId, if not blank, is looked up among the
        // ltkWithPublisher media objects.
        state.postV3
            ?.mediaObjects
            ?.firstOrNull { it.type == "video" }
            ?.toLegacy()
            ?: state.ltkWithPublisher.value.ltk.videoMediaId?.nullIfBlank()?.let { videoMediaId ->
                Ltk.findMediaObject(state.ltkWithPublisher.value.mediaObjects, videoMediaId)
            }
    }

    LtkTheme {
        if (mediaObject != null) {
            // The tracking tag appends state.index, so index 3 gives "img_video_play_button3",
            // keeping buttons in a list distinguishable.
            Image(
                painter = painterResource(R.drawable.ic_large_video_play),
                contentDescription = stringResource(R.string.videos),
                modifier = modifier
                    .UiTracking("img_video_play_button${state.index}")
                    .width(playButtonSize)
                    .height(playButtonSize),
                contentScale = ContentScale.Crop
            )
        }
    }
}
