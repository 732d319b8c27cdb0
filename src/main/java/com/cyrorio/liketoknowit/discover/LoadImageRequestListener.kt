/*
 * Hooks into Glide's bitmap load for a hero image and hides its progress bar whether the load
 * succeeds or fails.
 */
package com.cyrorio.liketoknowit.discover

import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cyrorio.liketoknowit.R

/**
 * Hides the progress bar of a hero image once its picture has loaded or failed; Glide still sets
 * the picture (or the error drawable) itself.
 */
class LoadImageRequestListener(private val heroImageView: HeroImageView) : RequestListener<Bitmap> {

    private fun hideProgress() {
        // Looks the progress bar up inside the hero image by id; the safe call makes this a no-op
        // when that view isn't there.
        heroImageView.findViewById<View>(R.id.progress_bar)?.visibility = View.GONE
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        hideProgress()
        // Returning false lets Glide go on to set the error drawable on the target.
        return false
    }

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        hideProgress()
        // Returns false again, so Glide still delivers the bitmap to the target itself.
        return false
    }
}
