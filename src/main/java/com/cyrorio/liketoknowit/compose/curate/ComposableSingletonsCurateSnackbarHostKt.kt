/*
 * Draws a snackbar from the SnackbarData it receives, using fixed grey-blue and white colors. The
 * message always shows. An action button appears only when the visuals carry an action label, and
 * pressing it calls performAction on that same data.
 */
package com.cyrorio.liketoknowit.compose.curate

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography

@Suppress("ClassName")
internal object ComposableSingletonsCurateSnackbarHostKt {
    /**
     * The data comes in as a parameter, so this one lambda can draw whichever message the host is
     * currently showing.
     */
    val `lambda$21527941`: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(
            containerColor = RunwayColors.baseGreyBlue700,
            contentColor = RunwayColors.baseWhite,
            action = {
                data.visuals.actionLabel?.let {
                    // When actionLabel is null, let skips this block and the action slot stays
                    // empty.
                    TextButton(
                        onClick = remember(data) {
                            // The bound reference is remembered with data as its key, so onClick
                            // stays the same across recompositions and changes only when a
                            // different snackbar arrives.
                            data::performAction
                        },
                        content = {
                            Text(
                                it,
                                color = RunwayColors.baseWhite,
                                style = RunwayTypography.subtitle2
                            )
                        },
                    )
                }
            },
            content = {
                Text(
                    text = data.visuals.message,
                    color = RunwayColors.baseWhite,
                    style = RunwayTypography.body2
                )
            }
        )
    }
}
