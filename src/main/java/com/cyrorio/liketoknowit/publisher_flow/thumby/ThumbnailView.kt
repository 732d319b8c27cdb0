/*
 * Square, center-cropped image view for one video frame, sized to the frame height dimension with
 * weight 1, so that a LinearLayout parent can share its width among the frames.
 */
package com.cyrorio.liketoknowit.publisher_flow.thumby

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.cyrorio.liketoknowit.R

class ThumbnailView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null
) :  AppCompatImageView(context, attrs) {

    init {
        scaleType = ImageView.ScaleType.CENTER_CROP

        // match video height make thumbnail images square in size and align side by side
        val dimenPx = resources.getDimensionPixelSize(R.dimen.pub_thumby_frames_video_height)
        layoutParams = LinearLayout.LayoutParams(dimenPx, dimenPx).apply {
            weight = 1f
        }
    }
}
