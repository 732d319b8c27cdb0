/*
 * Rewrites image upload URLs on the Cloudinary host to ask for an automatic format and sets an
 * Accept header. Every other request passes through unchanged.
 */
package com.cyrorio.liketoknowit.account.auth0.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor of the image loader: an image from Cloudinary is asked for in the best
 * format the device decodes (f_auto, with WebP named in the Accept header), unless its URL picks a
 * format already.
 */
class CloudinaryImageFormatInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        val path = url.encodedPath
        if (!url.host.endsWith(CLOUDINARY_HOST) || !path.contains(UPLOAD_SEGMENT)) {
            return chain.proceed(request)
        }
        val afterUpload = path.substringAfter(UPLOAD_SEGMENT)
        // Only the first path segment after the upload marker holds transformations. Worked
        // example: "w_200,f_png/x.jpg" has an f_ entry, so the path is kept.
        val hasFormat = afterUpload.substringBefore('/').split(',').any { it.startsWith("f_") }
        // Worked example: "/demo/image/upload/v1/x.jpg" becomes
        // "/demo/image/upload/f_auto/v1/x.jpg". replaceFirst changes only the first marker.
        val newPath = if (hasFormat) path else path.replaceFirst(UPLOAD_SEGMENT, "$UPLOAD_SEGMENT$AUTO_FORMAT/")
        // The Accept header is set even when the path already named a format.
        return chain.proceed(
            request.newBuilder()
                .url(url.newBuilder().encodedPath(newPath).build())
                .header("Accept", ACCEPT_IMAGES)
                .build()
        )
    }

    companion object {
        const val CLOUDINARY_HOST = "cloudinary.com"
        const val UPLOAD_SEGMENT = "/image/upload/"
        const val AUTO_FORMAT = "f_auto"
        const val ACCEPT_IMAGES = "image/webp,image/*,*/*;q=0.8"
    }
}
