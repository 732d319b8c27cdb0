/*
 * Renders one item of a lazy list as a teal circle with a centred title, with size, title,
 * tracking index and click action taken from the FindMoreVM it holds. Taps reach the view model's
 * onClick only when the network check passes.
 */
package com.cyrorio.liketoknowit.compose.findmore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.findmore.viewmodels.FindMoreVM
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

class FindMoreComposableItemContent(val state: FindMoreVM): ILazyItem {
    override fun getItemKey(index: Int): String {
        // The qualified super call uses the key logic that ILazyItem itself supplies.
        return super<ILazyItem>.getItemKey(index)
    }

    @Composable
    override fun ItemContent() {
        LtkTheme {
            // Width and height both come from state.diameter, so clip(CircleShape) gives a true
            // circle. The clip comes before background and clickable, so the fill and the press
            // feedback stay inside it. Appending state.index keeps tags distinct, e.g. index 3
            // gives "btn_box_find_more3".
            Box(
                modifier = Modifier
                    .UiTracking("btn_box_find_more" + state.index)
                    .width(state.diameter)
                    .height(state.diameter)
                    .clip(CircleShape)
                    .background(RunwayColors.creator.teal50)
                    .clickable {
                        // Only forward the click when a connection is available
                        if (NetworkUtilities.isOnlineOrToast()) {
                            state.onClick()
                        }
                    }
            ) {
                // The inner Box centres the title within the circle. TextAlign.Center then centres
                // each wrapped line.
                Box(modifier = Modifier.align(Alignment.Center)) {
                    // The merge keeps the theme's default text style and overrides only colour,
                    // size and alignment.
                    Text(
                        text = state.title,
                        modifier = Modifier.UiTracking("lbl_find_more_title" + state.index),
                        style = defaultTextStyle().merge(
                            TextStyle(
                                color = RunwayColors.creator.teal700,
                                fontSize = defaultTitleSize,
                                textAlign = TextAlign.Center
                            )
                        )
                    )
                }
            }
        }
    }
}
