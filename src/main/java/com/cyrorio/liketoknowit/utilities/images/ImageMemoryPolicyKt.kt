/*
 * Copies a RequestSpec onto a Coil ImageRequest.Builder. It always sets the size, adds inexact
 * precision and RGB_565 only when the spec asks for them, and returns the same builder for
 * chaining.
 */
@file:JvmName("ImageMemoryPolicyKt")

package com.cyrorio.liketoknowit.utilities.images

import android.graphics.Bitmap

import coil.request.ImageRequest
import coil.size.Precision

fun ImageRequest.Builder.applyImageMemoryPolicy(spec: ImageMemoryPolicy.RequestSpec): ImageRequest.Builder {
    size(spec.targetWidthPx, spec.targetHeightPx)
    if (spec.useInexactPrecision) {
        precision(Precision.INEXACT)
    }
    if (spec.preferRgb565) {
        bitmapConfig(Bitmap.Config.RGB_565)
    }
    return this
}
