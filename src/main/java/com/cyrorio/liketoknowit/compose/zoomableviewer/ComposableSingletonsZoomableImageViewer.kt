package com.cyrorio.liketoknowit.compose.zoomableviewer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.cyrorio.liketoknowit.R

/**
 * Shared composable lambdas for the zoomable image viewer.
 */
internal object ComposableSingletonsZoomableImageViewer {
    /**
     * White close icon for the image viewer.
     */
    internal val lambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.close_image_viewer),
            tint = Color.White
        )
    }
}
