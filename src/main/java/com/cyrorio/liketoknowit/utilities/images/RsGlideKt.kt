/*
 * Kotlin extensions that add a fit-centre option or a size override to a Glide request, depending
 * on a flag.
 */
@file:JvmName("RsGlideKt")

package com.cyrorio.liketoknowit.utilities.images

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions

fun <T : Any?> RequestBuilder<T>.fitCenter(shouldFit: Boolean): RequestBuilder<T> {
    val options = if(shouldFit) {
        RequestOptions().fitCenter()
    } else {
        RequestOptions()
    }
    return this.apply(options)
}

/**
 * The flag works the other way round here: the size override is applied only when shouldFit is
 * false.
 */
fun <T : Any?> RequestBuilder<T>.override(width: Int, height: Int, shouldFit: Boolean): RequestBuilder<T> {
    val options = if(shouldFit) {
        RequestOptions()
    } else {
        RequestOptions().override(width, height)
    }
    return this.apply(options)
}
