package com.cyrorio.liketoknowit.screenshots

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import org.opencv.core.CvType
import org.opencv.core.Mat

/**
 * An image as OpenCV works on it: its RGBA pixels in a [mat] (OpenCV must be loaded first).
 */
class OpenCVImage(bitmap: Bitmap) {

    /** The pixels, one 4-channel (RGBA) element each. */
    val mat: Mat = Mat(bitmap.height, bitmap.width, CvType.CV_8UC4)

    init {
        // An ARGB_8888 bitmap holds its pixels as R, G, B, A bytes, row after row.
        val pixels = ByteBuffer.allocate(bitmap.rowBytes * bitmap.height)
        bitmap.copyPixelsToBuffer(pixels)
        mat.put(0, 0, pixels.array())
    }

    /** The image of [file] (a screenshot), read through [context]'s content resolver. */
    constructor(file: File, context: Context) : this(decode(file, context))

    private companion object {
        fun decode(file: File, context: Context): Bitmap =
            context.contentResolver.openInputStream(Uri.fromFile(file))?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 })
            } ?: throw IOException("can't decode $file")
    }
}
