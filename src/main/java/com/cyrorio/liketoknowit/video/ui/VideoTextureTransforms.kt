/*
 * Computes a center-crop scale from the video and view sizes and applies it to a TextureView as a
 * matrix, so the video fills the view and the overflow is trimmed equally on both sides. The
 * applier waits, by re-posting itself, until the view has a size. The VideoSize overload only
 * unpacks width and height.
 */
package com.cyrorio.liketoknowit.video.ui

import android.graphics.Matrix
import android.view.TextureView
import androidx.media3.common.VideoSize

/** Returns a center-crop scale for the given video and view dimensions, or null if dimensions are missing. */
fun computeCenterCropScale(
    videoWidth: Int,
    videoHeight: Int,
    viewWidth: Int,
    viewHeight: Int
): CenterCropScale? {
    if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return null

    val videoAspect = videoWidth.toFloat() / videoHeight
    val viewAspect = viewWidth.toFloat() / viewHeight
    // A video wider than the view is stretched along X. For example, 1920x1080 in a 1080x1080 view
    // gives videoAspect 1.78 and viewAspect 1, so scaleX is 1.78 and scaleY is 1.
    return if (videoAspect > viewAspect) {
        CenterCropScale(scaleX = videoAspect / viewAspect, scaleY = 1f)
    } else {
        CenterCropScale(scaleX = 1f, scaleY = viewAspect / videoAspect)
    }
}

/** Applies a center-crop transform once [textureView] has laid out. */
fun applyCenterCropTextureTransform(textureView: TextureView, videoWidth: Int, videoHeight: Int) {
    if (videoWidth <= 0 || videoHeight <= 0) return

    fun applyTransform(attempts: IntArray) {
        val viewWidth = textureView.width
        val viewHeight = textureView.height
        if (viewWidth <= 0 || viewHeight <= 0) {
            // The counter sits in an IntArray so that every posted retry shares it. After 16
            // re-posts, the method gives up without applying any transform.
            if (attempts[0]++ < 16) {
                textureView.post { applyTransform(attempts) }
            }
            return
        }

        val scale = computeCenterCropScale(videoWidth, videoHeight, viewWidth, viewHeight) ?: return
        val matrix = Matrix().apply {
            // Scaling about the view's center keeps the crop symmetric.
            setScale(scale.scaleX, scale.scaleY, viewWidth / 2f, viewHeight / 2f)
        }
        textureView.setTransform(matrix)
    }

    applyTransform(attempts = intArrayOf(0))
}

fun applyCenterCropTextureTransform(textureView: TextureView, videoSize: VideoSize) {
    if (videoSize.width <= 0 || videoSize.height <= 0) return
    applyCenterCropTextureTransform(
        textureView = textureView,
        videoWidth = videoSize.width,
        videoHeight = videoSize.height
    )
}
