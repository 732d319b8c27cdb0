/*
 * Shows a fixed-size black indeterminate spinner, centred in a full-width row.
 */
package com.cyrorio.liketoknowit.compose.comments

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The spinner at the end of the comment list while a further page loads. */
@Composable
internal fun CommentSheetLoadingItem() {
    // The row is 24 dp of padding plus the 24 dp spinner, so it takes 48 dp of list height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // The colour is fixed black instead of coming from the theme.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.Black
        )
    }
}
