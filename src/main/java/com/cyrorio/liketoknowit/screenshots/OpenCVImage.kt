/*
 * Converts an Android bitmap into an OpenCV matrix of the same height and width, with 8-bit RGBA
 * pixels row by row. The File constructor decodes the file first and throws IOException when it
 * can't be opened or decoded. A caller therefore gets either a full matrix or an exception.
 */
package com.cyrorio.liketoknowit.screenshots

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.IOException
import org.opencv.core.CvType
import org.opencv.core.Mat

/**
 * An image as OpenCV works on it: its RGBA pixels in a [mat] (OpenCV must be loaded first).
 */
class OpenCVImage(bitmap: Bitmap) {

    /** The pixels, one 4-channel (RGBA) element each. */
    val mat: Mat = Mat(bitmap.height, bitmap.width, CvType.CV_8UC4)

    init {
        // The pixels' colours as R, G, B, A bytes, row after row (the order a bitmap keeps its bytes in is the platform's).
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Byte i belongs to pixel i/4 and channel i%4, and toByte keeps the low eight bits after
        // each shift. So a pixel 0x80FF4020 becomes the bytes FF, 40, 20, 80.
        mat.put(0, 0, ByteArray(pixels.size * 4) { (pixels[it / 4] shr RGBA_SHIFTS[it % 4]).toByte() })
    }

    /** The image of [file] (a screenshot), read through [context]'s content resolver. */
    constructor(file: File, context: Context) : this(decode(file, context))

    private companion object {
        /** Where an ARGB colour holds its red, green, blue and alpha. */
        val RGBA_SHIFTS = intArrayOf(16, 8, 0, 24)

        // A null stream and an undecodable image both end in the IOException; use closes the
        // stream either way.
        fun decode(file: File, context: Context): Bitmap =
            context.contentResolver.openInputStream(Uri.fromFile(file))?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 })
            } ?: throw IOException("can't decode $file")
    }
}
