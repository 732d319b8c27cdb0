/*
 * Turns screenshot images into OpenCV matrices and does two independent jobs on them. process
 * reads the file, reduces the image to a 48-digit colour fingerprint and stores the screenshot so
 * the search can pick it up later. isQuery compares a screenshot with one candidate image by
 * template matching and says whether the best position is close enough. Both work on OpenCVImage's
 * RGBA mats and leave alpha out. One instance, created lazily and holding no state, serves every
 * caller.
 */
package com.cyrorio.liketoknowit.screenshots

import android.content.Context
import com.cyrorio.liketoknowit.database.AppDatabase
import java.io.File
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

/**
 * The image work of the screenshot matching, with OpenCV (the screenshot service loads it first):
 * a screenshot's fingerprint, the key of the links search, and the check that a screenshot shows
 * a candidate post's image.
 */
class ImageProcessingController private constructor() {

    /**
     * Computes [screenshot]'s fingerprint and keeps the screenshot in the screenshots table as one
     * waiting for its search (an empty ltk_id).
     */
    fun process(screenshot: Screenshot, context: Context) {
        // file is set only on screenshots built from a File, so a screenshot loaded from the table
        // falls back to its stored path.
        val image = OpenCVImage(screenshot.file ?: File(screenshot.path), context)
        screenshot.fingerprint = fingerprint(image.mat)
        screenshot.ltkId = ""
        AppDatabase.getInstance(context).screenshotsDao.insert(screenshot)
    }

    /**
     * True when [screenshot] shows [candidate]: the candidate, scaled to the screenshot's width (or
     * height, when it would be taller), is found in it with a normalised squared difference of
     * their colours of at most [MATCH_THRESHOLD].
     */
    fun isQuery(screenshot: OpenCVImage, candidate: OpenCVImage): Boolean {
        // matchTemplate needs both mats of the same type, so both lose their alpha channel first.
        val shot = rgb(screenshot.mat)
        val image = rgb(candidate.mat)
        // The smaller ratio keeps the scaled candidate inside the screenshot, which matchTemplate
        // requires. For example, a 1000x1000 candidate against a 1080x2340 screenshot gives
        // min(1.08, 2.34) = 1.08, so the candidate becomes 1080x1080.
        val scale = minOf(shot.cols().toDouble() / image.cols(), shot.rows().toDouble() / image.rows())
        val scaled = Mat()
        Imgproc.resize(image, scaled, Size(image.cols() * scale, image.rows() * scale), 0.0, 0.0, Imgproc.INTER_AREA)
        val result = Mat()
        // With TM_SQDIFF_NORMED, 0 is a perfect match and lower is better, so the best position is
        // the minimum. The 1080x1080 template in a 1080x2340 shot yields a result of 1 column by
        // 1261 rows.
        Imgproc.matchTemplate(shot, scaled, result, Imgproc.TM_SQDIFF_NORMED)
        return Core.minMaxLoc(result).minVal <= MATCH_THRESHOLD
    }

    private fun rgb(rgba: Mat): Mat = Mat().also { Imgproc.cvtColor(rgba, it, Imgproc.COLOR_RGBA2RGB) }

    /**
     * The image's colour layout: the image shrunk to 4x4 cells (area averages), each cell's red,
     * green and blue in 16 levels, one hex digit each, row by row (48 digits).
     */
    private fun fingerprint(rgba: Mat): String {
        val cells = Mat()
        // INTER_AREA averages the pixels that fall in each cell, so every cell is the mean colour
        // of one sixteenth of the image.
        Imgproc.resize(rgba, cells, Size(4.0, 4.0), 0.0, 0.0, Imgproc.INTER_AREA)
        return buildString {
            for (row in 0 until 4) for (col in 0 until 4) {
                val pixel = cells.get(row, col)
                // pixel holds the four RGBA values as doubles and only the first three are used.
                // shr 4 maps 0..255 to 0..15, so a red of 200 becomes 12, written as 'c'.
                for (channel in 0 until 3) append(Character.forDigit(pixel[channel].toInt() shr 4, 16))
            }
        }
    }

    companion object {
        /**
         * The largest normalised squared difference still counted as a match.
         */
        private const val MATCH_THRESHOLD = 0.01

        /**
         * by lazy is synchronized by default, so concurrent first calls still get one instance.
         */
        private val controller by lazy { ImageProcessingController() }

        @JvmStatic
        fun getImageProcessingController(): ImageProcessingController = controller
    }
}
