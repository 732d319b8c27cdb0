/*
 * Models the two drag handles of a video trimmer, each holding an index, value, position, last
 * touch X and either a decoded bitmap or a tinted vector drawable. initThumbs builds the left
 * thumb at index 0 and the right at index 1, loading a bitmap for each that depends on
 * ABTest.isCreatorWeb(). width, height, image, type and drawable read whichever image is set,
 * preferring the vector drawable.
 */
package com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.featureflag.ABTest
import java.util.Vector

class Thumb private constructor() {
    // properties
    var index          = 0
    private lateinit var resources: Resources
    private var _bitmap:Bitmap? = null
    /**
     * Built on first access, so it keeps the resources and bitmap present at that moment.
     */
    private val bitmapDrawable by lazy { BitmapDrawable(resources, _bitmap)}
    private var _drawable:Drawable? = null
    var value          = 0f
    var pos            = 0f
    var lastTouchX     = 0f

    /**
     * Falls back to the bitmap size, then to 0 when no image is loaded.
     */
    val width  : Int
        get() = _drawable?.intrinsicWidth ?: _bitmap?.width ?: 0

    val height : Int
        get() = _drawable?.intrinsicHeight ?: _bitmap?.height ?: 0

    val image  : Any?      get() = _drawable ?: _bitmap
    /**
     * Reports VECTOR whenever a drawable is set, even if a bitmap also exists, and BITMAP
     * otherwise, including when nothing is loaded.
     */
    val type   : Int       get() = when { _drawable        != null -> VECTOR; else -> BITMAP }

    val drawable: Drawable?
        get() = _drawable ?: when { _bitmap != null -> bitmapDrawable; else -> null }

    // accessors
    private fun setBitmap(resources:android.content.res.Resources, res:Int)  {
        // decodeResource returns null on failure, in which case the previous bitmap is kept.
        BitmapFactory.decodeResource(resources, res)?.run { _bitmap = this }
    }

    private fun setDrawable(resources:android.content.res.Resources, res:Int) {
        // A null result leaves _drawable unchanged; the wrap lets the tint apply.
        VectorDrawableCompat.create(resources, res, null)?.let {
            val wrapped = DrawableCompat.wrap(it)
            DrawableCompat.setTint(wrapped, resources.getColor(R.color.runway_system_red_500))
            _drawable = wrapped
        }
    }

    /**
     * Only the vector drawable is cleared, so drawable, width and height then fall back to the
     * bitmap.
     */
    fun destroy() { _drawable = null }

    // Companion
    companion object {
        /**
         * Equal to the index initThumbs assigns to each side.
         */
        const val LEFT   =  0
        const val RIGHT  =  1

        const val BITMAP =  0
        const val VECTOR =  1

        @JvmStatic
        fun initThumbs(resources:android.content.res.Resources): List<Thumb> {
            return Vector<Thumb>().also {
                for (i in 0 until 2) {
                    it.add(Thumb().also { thumb ->
                        thumb.index = i
                        // Must be set before drawable is first read, because the lazy
                        // bitmapDrawable uses it.
                        thumb.resources = resources

                        when (i) {
                            0 ->  thumb.setBitmap(resources, if (ABTest.isCreatorWeb()) R.drawable.pub_video_trimmer_ic_trim_thumb_lhs_creator_web else R.drawable.pub_video_trimmer_ic_trim_thumb_lhs)
                            1 ->  thumb.setBitmap(resources, if (ABTest.isCreatorWeb()) R.drawable.pub_video_trimmer_ic_trim_thumb_rhs_creator_web else R.drawable.pub_video_trimmer_ic_trim_thumb_rhs)
                        }
                    })
                }
            }
        }
    }
}
