/*
 * Shows an optional caption in a row next to a tappable label that expands or collapses it. The
 * outer composable owns a remembered MutableStateFlow<Boolean> for the expanded flag. The label's
 * click flips that flag. ShowCaption collects the same flow to choose between a clipped,
 * ellipsized Text and an unlimited one. The caption has newlines trimmed from its ends and is
 * passed through SwipeVideoFeedViewModel.linkifyHashTags before display.
 */
package com.cyrorio.liketoknowit.compose.expandablecaption

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Composable
fun ExpandableCaptionComposable(
    modifier: Modifier,
    caption: String?,
    maxLines: Int = 1,
    textColor: Color = Color.White,
) = LtkTheme {
    // The flag starts false (collapsed) and is kept across recompositions by remember. Both
    // composables observe it through collectAsStateWithLifecycle, so both recompose when it
    // changes.
    val showMore = remember { MutableStateFlow(false) }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom
    ) {
        val showMoreState = showMore.collectAsStateWithLifecycle()
        // weight(1f) gives the caption all the width left after the label and spacer, keeping the
        // label at the end of the row. A null caption leaves this box empty, but the label is
        // still shown.
        Box(contentAlignment = Alignment.TopStart, modifier = Modifier.weight(1f)) {
            caption?.let {
                // Only newlines at both ends are removed, e.g. "\nhi there\n" becomes "hi there".
                // Inner newlines and surrounding spaces stay.
                val hashtagRemoved = it.trim('\n')
                val linkifiedText = rememberUpdatedState(newValue = SwipeVideoFeedViewModel.linkifyHashTags(hashtagRemoved))
                ShowCaption(linkifiedText.value, showMore, maxLines, textColor)
            }
        }
        Text(
            text = stringResource(id = if (showMoreState.value) R.string.less else R.string.more),
            modifier = Modifier
                .UiTracking(
                    testTag = "btn_txt_caption_more_less",
                    trackingAttrs = mapOf("elementType" to "Clickable", "elementName" to "ClickableText", "trackImpression" to "${false}"),
                )
                .padding(horizontal = 12.dp)
                .clickable(onClick = remember(showMoreState, showMore) {
                    {
                        // Negating the collected value makes each tap toggle the state, which also
                        // swaps the label between the more and less strings.
                        showMore.value = !showMoreState.value
                    }
                }),
            color = textColor,
            style = RunwayTypography.subtitle3
        )
        Spacer(modifier = Modifier.width(24.dp))
    }
}

@Composable
fun ShowCaption(text: AnnotatedString, showMore: StateFlow<Boolean>, maxLines: Int, textColor: Color) {
    val showMoreState = showMore.collectAsStateWithLifecycle()
    when {
        // The expanded branch sets no maxLines, so the whole caption shows. The collapsed branch
        // cuts the text at maxLines (1 by default) and adds an ellipsis.
        showMoreState.value -> Text(
            text = text,
            color = textColor,
            style = RunwayTypography.body2,
            lineHeight = 1.5.em,
        )
        else -> Text(
            text = text,
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
            style = RunwayTypography.body2,
            lineHeight = 1.5.em,
        )
    }
}
