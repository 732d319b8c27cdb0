/*
 * Shows the empty state for the activity screen: two placeholder row images in a scrollable list
 * that fades to white toward the bottom, with a centered message drawn over them. The list's
 * scroll position comes from the view model's nullLazyListState, and the caller's
 * NestedScrollConnection links its scrolling to the parent. Each element is given a UiTracking
 * label string.
 */
package com.cyrorio.liketoknowit.compose.activity.activitiynullscreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.activity.viewmodels.ActivityDataVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior

/**
 * Reads only nullLazyListState from the state, so this screen keeps no scroll state of its own.
 */
@Composable
fun ActivityNullScreenComposable(
    state: ActivityDataVM,
    nestedScrollConnection: NestedScrollConnection
) {
    LtkTheme {
        // The list and the text are both children of this Box, so the Text is drawn on top of the
        // list and centered over it.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .UiTracking("activity_screen_null_data")
        ) {
            LazyColumn(
                state = state.nullLazyListState,
                flingBehavior = maxScrollFlingBehavior(),
                modifier = Modifier
                    .nestedScroll(nestedScrollConnection)
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .UiTracking("activity_screen_null_data_column")
                    .drawWithContent {
                        // The content must be drawn first so the gradient rectangle lands over the
                        // images; in the reverse order the images would cover it.
                        drawContent()
                        // Fade the placeholder rows out toward the bottom
                        drawRect(
                            brush = Brush.verticalGradient(
                                colors = listOf(Color.Transparent, Color.White)
                            )
                        )
                    }
            ) {
                // The row count is fixed at 2 and takes nothing from the view model.
                items(2) {
                    // FillWidth scales the image to the full width and lets its height follow the
                    // aspect ratio. Bottom padding leaves 20.dp between the two rows.
                    Image(
                        painter = painterResource(R.drawable.activity_row_null),
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .UiTracking("activity_screen_null_row")
                            .padding(bottom = 20.dp),
                        contentScale = ContentScale.FillWidth,
                    )
                }
            }
            // Fills the width but only wraps its height, so the centered Box places it in the
            // vertical middle over the faded rows.
            Text(
                text = stringResource(id = R.string.activity_screen_null_text),
                fontSize = 24.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .UiTracking("activity_screen_null_text")
            )
        }
    }
}
