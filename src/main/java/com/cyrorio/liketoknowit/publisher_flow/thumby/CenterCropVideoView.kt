/*
 * A TextureView that sizes itself to a video's aspect ratio once the video's dimensions are known.
 * setDataSource asks GetThumbnails for the first frame, and its metadata callback hands the
 * frame's size back on the main thread. That callback stores the size, recomputes the texture
 * matrix and requests a new layout. onMeasure then uses the stored size to set the width from the
 * current height. Until the size arrives, measuring falls back to the superclass.
 */
package com.cyrorio.liketoknowit.publisher_flow.thumby

import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import android.util.AttributeSet
import android.view.TextureView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.publisher_flow.media.GetThumbnails

class CenterCropVideoView : TextureView {

    private var videoHeight = 0f
    private var videoWidth = 0f
    private var videoDuration = 0L
    private var videoSizeDivisor = 1

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if(videoHeight > 0 && videoWidth > 0){
            // Width follows the current height: a 1920x1080 video in a 300 px tall view gives a
            // ratio of about 1.78 and a measured width of 533.
            val aspectRatio = videoWidth / videoHeight
            val newWidth = (aspectRatio * height)
            setMeasuredDimension(newWidth.toInt(), height)
            // Runs only after the dimensions are known; it sets a border on the frame_layout under
            // the root view, if one exists.
            rootView?.findViewById<FrameLayout>(R.id.frame_layout)?.background = ContextCompat.getDrawable(context, R.drawable.pub_thumby_timeline_player_border)
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        }
    }

    fun setDataSource(context: Context, uri: Uri, videoSizeDivisor: Int = 1) {
        this.videoSizeDivisor = videoSizeDivisor
        GetThumbnails(
            context,
            (context as BaseActivity).lifecycleScope,
            uri,
            0,
            0,
            false,
            null,
            { metadata ->
                AppExecutors.getAppExecutors().mainThread().execute {
                    videoHeight = metadata.videoHeight.toFloat()
                    videoWidth = metadata.videoWidth.toFloat()
                    videoDuration = metadata.videoLengthInMs
                    updateTextureViewSize()
                    requestLayout()
                    invalidate()
                }
                false
            },
            null, {}, null
        ).grabAFrame(0L)
    }

    // Scales the texture around the view center so a non-square video fills the view
    private fun updateTextureViewSize() {
        var scaleX = 1.0f
        var scaleY = 1.0f

        // Square videos keep the identity scale.
        if (videoWidth != videoHeight) {
            if (videoWidth > width && videoHeight > height) {
                // Example: a 1920x1080 video in a 400x300 view gives scaleX 4.8 and scaleY 3.6.
                scaleX = videoWidth / width
                scaleY = videoHeight / height
            } else if (videoWidth < width && videoHeight < height) {
                scaleY = width / videoWidth
                scaleX = height / videoHeight
            } else if (width > videoWidth) {
                // Example: a 640x360 video in an 800x300 view gives 1.25 / 0.833, so scaleY is
                // 1.5.
                scaleY = width / videoWidth / (height / videoHeight)
            } else if (height > videoHeight) {
                scaleX = height / videoHeight / (width / videoWidth)
            }
        }
        val matrix = Matrix()
        // The pivot is the view's center, computed with integer halves of width and height, so the
        // scaling grows evenly from the middle.
        matrix.setScale(scaleX, scaleY, (width / 2).toFloat(), (height / 2).toFloat())
        setTransform(matrix)
    }
}
