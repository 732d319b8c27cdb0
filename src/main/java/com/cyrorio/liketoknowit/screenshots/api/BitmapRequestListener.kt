/*
 * Glide calls one of the two methods per load. Returning false from both tells Glide the listener
 * didn't consume the result, so the target still receives its bitmap or its failure.
 */
package com.cyrorio.liketoknowit.screenshots.api

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager

/**
 * Reports a candidate post image of the screenshot search that failed to load ([url]); Glide goes
 * on as usual either way.
 */
class BitmapRequestListener(private val url: String) : RequestListener<Bitmap> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        // The failure is tracked under the candidate's url, whatever the exception was.
        AmplitudeTrackingManager.falseposImageLoad(url)
        return false
    }

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean =
        false
}
