/*
 * Shows a zoomable image in a full-screen dialog. Scale and pan offset are kept as remembered
 * Compose state inside the dialog content. A transform-gesture detector updates them on every
 * gesture event through ZoomableImageViewerMath. The image applies them in a graphics layer, so
 * zooming redraws without re-measuring the layout. The viewport size, recorded on every size
 * change, sets the pan limits. The close button and the caption sit over the image in the same
 * Box.
 */
package com.cyrorio.liketoknowit.compose.zoomableviewer

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Full-screen viewer of one image ([imageUrl]) on black, with its [caption] at the bottom. Two
 * fingers zoom the image between [ZoomableImageViewerMath.MIN_SCALE] and
 * [ZoomableImageViewerMath.MAX_SCALE] and pan it while zoomed, never past its edges. The close
 * button and the back key run [onDismiss].
 */
@Composable
fun ZoomableImageViewer(imageUrl: String?, caption: String?, onDismiss: () -> Unit) {
    // usePlatformDefaultWidth = false lets the content fill the screen instead of the platform's
    // narrower default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The state is remembered inside the dialog content, so each new opening starts at scale 1
        // with no offset.
        var scale by remember { mutableFloatStateOf(ZoomableImageViewerMath.MIN_SCALE) }
        var offsetX by remember { mutableFloatStateOf(0f) }
        var offsetY by remember { mutableFloatStateOf(0f) }
        // This is zero until the first layout. With a zero viewport the pan limit is 0, so the
        // image cannot move.
        var viewportSize by remember { mutableStateOf(IntSize.Zero) }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .onSizeChanged { viewportSize = it }
                .pointerInput(Unit) {
                    // Rotation and centroid are ignored. Scale is updated first, so the offsets
                    // are clamped against the new scale. For example, scale 1.5 times a pinch of 3
                    // gives 4.5, which is coerced to 3.
                    detectTransformGestures { _, pan, zoom, _ ->
                        scale = ZoomableImageViewerMath.coerceScale(scale * zoom)
                        // Back at full size the image sits centred again.
                        offsetX = ZoomableImageViewerMath.clampOffset(offsetX + pan.x, scale, viewportSize.width)
                        // With a 1000px-high viewport at scale 3, the vertical offset is kept
                        // within -1000 to 1000px.
                        offsetY = ZoomableImageViewerMath.clampOffset(offsetY + pan.y, scale, viewportSize.height)
                    }
                },
        ) {
            // ContentScale.Fit sizes the image to the box before any scaling, so scale 1 shows the
            // whole image.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(imageUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = caption,
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        // The layer scales about its centre by default, and clampOffset's equal
                        // limits on both sides depend on that.
                        scaleX = scale
                        scaleY = scale
                        translationX = offsetX
                        translationY = offsetY
                    },
            )

            // It is declared after the image, so it draws on top of the image.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
                content = ComposableSingletonsZoomableImageViewer.lambda,
            )

            // A null, empty or blank caption draws no bar. The caption is still passed to the
            // image above as its description.
            if (!caption.isNullOrBlank()) {
                Text(
                    text = caption,
                    color = Color.White,
                    fontSize = 14.sp,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.6f))
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                )
            }
        }
    }
}
