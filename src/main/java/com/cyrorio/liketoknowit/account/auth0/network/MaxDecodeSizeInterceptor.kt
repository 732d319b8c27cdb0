package com.cyrorio.liketoknowit.account.auth0.network

import coil.intercept.Interceptor
import coil.request.ImageResult
import coil.size.Dimension
import coil.size.Precision
import coil.size.Size

/**
 * Caps image decode size at [maxDimensionPx] for requests that don't
 * define their own size.
 */
class MaxDecodeSizeInterceptor(private val maxDimensionPx: Int) : Interceptor {
    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        val request = chain.request
        // Don't override if the request already defines a size.
        if (request.defined.sizeResolver != null) {
            return chain.proceed(request)
        }
        // Square bound of maxDimensionPx on both sides; INEXACT lets the decoder choose a size
        // near it instead of exactly it.
        val limitedSize = Size(
            width = Dimension(maxDimensionPx),
            height = Dimension(maxDimensionPx)
        )
        // Only requests without their own size resolver are rebuilt.
        val mutated = request.newBuilder()
            .size(limitedSize)
            .precision(Precision.INEXACT)
            .build()
        return chain.proceed(mutated)
    }
}
