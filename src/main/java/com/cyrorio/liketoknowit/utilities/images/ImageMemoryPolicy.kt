/*
 * Turns a requested image size into a RequestSpec. Each side is raised to at least 1 pixel, then
 * capped by its container side when that side is positive. The height arguments default to the
 * width ones, which gives a square request. Both surface types ask for inexact precision, and only
 * PRODUCT_CARD asks for RGB_565.
 */
package com.cyrorio.liketoknowit.utilities.images

/**
 * Shared memory-policy helpers for sized Coil image loads.
 *
 * Normalizes a requested size into a [RequestSpec] bounded by its container.
 */
object ImageMemoryPolicy {

    enum class SurfaceType {
        PRODUCT_CARD,
        HERO_IMAGE,
    }

    data class RequestSpec(
        val targetWidthPx: Int,
        val targetHeightPx: Int,
        val useInexactPrecision: Boolean,
        val preferRgb565: Boolean,
    ) {
        /**
         * The smaller side, for example 300 for a 300x500 target.
         */
        val targetPx: Int
            get() = minOf(targetWidthPx, targetHeightPx)
    }

    fun requestSpec(
        surface: SurfaceType,
        containerWidthPx: Int,
        requestedSidePx: Int,
        containerHeightPx: Int = containerWidthPx,
        requestedHeightPx: Int = requestedSidePx,
    ): RequestSpec {
        // Zero or negative requests become 1 pixel.
        val requestedW = requestedSidePx.coerceAtLeast(1)
        val requestedH = requestedHeightPx.coerceAtLeast(1)
        val boundedW = boundedByContainer(requestedW, containerWidthPx)
        val boundedH = boundedByContainer(requestedH, containerHeightPx)

        return when (surface) {
            SurfaceType.PRODUCT_CARD -> RequestSpec(
                targetWidthPx = boundedW,
                targetHeightPx = boundedH,
                useInexactPrecision = true,
                preferRgb565 = true,
            )
            SurfaceType.HERO_IMAGE -> RequestSpec(
                targetWidthPx = boundedW,
                targetHeightPx = boundedH,
                useInexactPrecision = true,
                preferRgb565 = false,
            )
        }
    }

    private fun boundedByContainer(requestedPx: Int, containerPx: Int): Int {
        // A container of 0 or less leaves the request uncapped. With a request of 500, a container
        // of 320 gives 320, and a container of 0 gives 500.
        if (containerPx <= 0) return requestedPx
        return minOf(requestedPx, containerPx)
    }
}
