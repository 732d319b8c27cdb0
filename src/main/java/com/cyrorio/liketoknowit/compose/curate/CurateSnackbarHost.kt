/*
 * Shows snackbars queued on the caller's SnackbarHostState, drawing each one as a Snackbar with a
 * Cream container and Charcoal content.
 */
package com.cyrorio.liketoknowit.compose.curate

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CurateSnackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier
) {
    // The 16 dp padding is added after the caller's modifier, so it insets the snackbar inside
    // whatever size or placement the caller sets.
    SnackbarHost(
        hostState = hostState,
        modifier = modifier.padding(16.dp)
    ) {
        // The message and any action label on the snackbar are rendered together.
        Snackbar(
            snackbarData = it,
            containerColor = Cream,
            contentColor = Charcoal
        )
    }
}
