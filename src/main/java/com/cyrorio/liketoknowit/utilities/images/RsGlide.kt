/*
 * Holds static helpers that wrap Glide requests with one of two shared option sets. Every overload
 * that takes a BitmapTransformation, even a null one, ends in the in-memory path. That path keeps
 * the memory cache, caches all data on disk, turns animation off and adds the transformation when
 * one is given. The overload that takes only a drawable id uses the disk-only set instead.
 */
package com.cyrorio.liketoknowit.utilities.images

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.io.File

import timber.log.Timber

class RsGlide {
    /**
     * Every constructor call throws, so the class is used only through its companion.
     */
    init {
        throw AssertionError("no instances")
    }

    companion object {

        /**
         * Options for cached loads: high priority, memory cache on, every kind of data cached on
         * disk, and no crossfade or other animation.
         */
        private val inMemoryOptions: RequestOptions = RequestOptions()
                .dontAnimate()
                .priority(Priority.HIGH)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)


        /**
         * Skips the memory cache and keeps only the source data on disk. Animation is not turned
         * off here.
         */
        private val diskOnlyOptions: RequestOptions = RequestOptions()
                .priority(Priority.HIGH)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA)


        /**
         * When the transformation is null, the shared in-memory options are applied as they are.
         */
        fun <T> load(requestBuilder: RequestBuilder<T>, bitmapTransformation: BitmapTransformation?): RequestBuilder<T> {
            var options = inMemoryOptions
            if (bitmapTransformation != null) {
                options = options.transform(bitmapTransformation)
            }
            return requestBuilder.apply(options)
        }

        fun <T> load(requestBuilder: RequestBuilder<T>): RequestBuilder<T> {
            return requestBuilder.apply(diskOnlyOptions)
        }

        /**
         * Logs the url at debug level under the "API" tag. A null url is still passed on to
         * Glide's load.
         */
        fun load(requestManager: RequestManager, url: CustomGlideUrl?, bitmapTransformation: BitmapTransformation?): RequestBuilder<Bitmap> {
            Timber.tag("API").d("url %s", url)
            val requestBuilder = requestManager
                    .asBitmap()
                    .load(url)

            return load(requestBuilder, bitmapTransformation)
        }

        /**
         * Without a transformation argument this uses the disk-only options, unlike the overload
         * at 136, which uses the in-memory options.
         */
        fun load(requestManager: RequestManager, drawableId: Int): RequestBuilder<Drawable> {
            val requestBuilder = requestManager
                    .load(drawableId)

            return load(requestBuilder)
        }

        fun load(requestManager: RequestManager, file: File?, bitmapTransformation: BitmapTransformation?): RequestBuilder<Bitmap> {
            val requestBuilder = requestManager
                    .asBitmap()
                    .load(file)

            return load(requestBuilder, bitmapTransformation)
        }


        fun load(requestManager: RequestManager, drawableId: Int, bitmapTransformation: BitmapTransformation?): RequestBuilder<Drawable> {
            val requestBuilder = requestManager
                    .load(drawableId)

            return load(requestBuilder, bitmapTransformation)
        }
    }
}
