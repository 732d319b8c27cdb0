/*
 * Saves bitmaps to the device's MediaStore images, reads an image's EXIF orientation as degrees,
 * rotates bitmaps by that angle and deletes files from a cache subdirectory. Rotation by path
 * first decodes through BoundedBitmapDecoder with its default cap, so the rotated result is at
 * most that size. A failed insert requests write-storage permission when it is denied.
 */
package com.cyrorio.liketoknowit.publisher_flow.media

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore

import androidx.exifinterface.media.ExifInterface

import com.cyrorio.liketoknowit.utilities.PermissionsUtilities

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.UUID

import timber.log.Timber

object MediaStoreUtilities {
    const val FRAMES_DIR_NAME = ".frames"

    /**
     * Calls one callback synchronously: onSuccess with the content URL string, or onError when the
     * insert returned null or threw IllegalStateException. Other exception types are not caught
     * here, so neither callback runs for them.
     */
    fun insertImage(title: String, bitmap: Bitmap, context: Context, onSuccess: (String) -> Unit, onError: () -> Unit = {}) {
        // make the stored name unique
        val name = "${title}_${UUID.randomUUID()}"
        var url: String? = null
        try {
            url = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, name, title)
            if (url == null) {
                // A null URL is routed through the failure path so permission is checked and
                // onError runs.
                throw IllegalStateException()
            } else {
                Timber.d("media: inserted image = '$name' at $url")
            }
        } catch (e: IllegalStateException) {
            // The permission is requested only when it is denied, and the insert is not retried
            // afterwards.
            checkPermissions(context)
            Timber.d("media: unable to insert image = '$name'")
        }

        if (url != null) {
            onSuccess.invoke(url)
        } else {
            onError.invoke()
        }
    }

    private fun checkPermissions(context: Context) {
        if (PermissionsUtilities.isPermissionDenied(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionsUtilities.requestExternalStorageWritePermission(context)
        }
    }

    /**
     * path: MediaStore URI
     */
    fun checkForRotation(path: String, context: Context): Int {
        if (path.isEmpty()) {
            return 0
        }

        return try {
            // A missing resolver or stream, or any exception while opening the URI or parsing
            // EXIF, yields 0 instead of an error.
            context.contentResolver?.openInputStream(Uri.parse(path))?.use { inputStream -> getRotation(inputStream) } ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * file: image file whose EXIF orientation is read
     */
    @Throws(IOException::class)
    fun checkForRotation(file: File): Int {
        // A directory or a missing path returns 0, while read errors on an existing file are
        // thrown to the caller.
        if (!file.isFile) {
            return 0
        }

        return FileInputStream(file).use { getRotation(it) }
    }

    @Throws(IOException::class)
    private fun getRotation(stream: InputStream): Int {
        // Only the three pure rotations map to degrees. Undefined, normal, flipped and transposed
        // orientations all give 0.
        return ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED).run {
            when (this) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        }
    }

    fun rotateImage(rotation: Int, path: String, context: Context): Bitmap? {
        // Returns null when the decode fails; otherwise the bounded bitmap is rotated.
        return bitmapFromImagePath(path, context)?.let { bitmap -> rotateImage(rotation, bitmap) }
    }

    fun rotateImage(rotation: Int, bitmap: Bitmap?): Bitmap? {
        // A zero rotation or a null bitmap is returned as the same instance, with no copy.
        if (rotation == 0 || bitmap == null) {
            return bitmap
        }

        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat())
        // postRotate turns clockwise by degrees, so 90 on a 1500x1000 bitmap yields 1000x1500. The
        // source bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun bitmapFromImagePath(path: String, context: Context): Bitmap? {
        return try {
            val uri = Uri.parse(path)
            BoundedBitmapDecoder.decodeUri(context, uri)
        } catch (e: FileNotFoundException) {
            null
        }
    }

    fun listCache(msg: String, context: Context) {
    }

    private fun listCache(dir: File) {
        dir.listFiles()?.forEach {
            if (it.isDirectory) {
                listCache(it)
            } else {
                Timber.d("cache: ${it.absolutePath}")
            }
        }
    }

    fun removeFromCacheDir(dirName: String, context: Context) {
        // Deletes only the direct children of the subdirectory. delete() returns false instead of
        // throwing for a non-empty subdirectory, and that result is ignored. A missing directory
        // does nothing.
        val dir = File(context.cacheDir, dirName)
        if (dir.isDirectory) {
            dir.listFiles()?.forEach {
                try {
                    it.delete()
                } catch(ex: Exception) {
                    Timber.e(ex, "Unable to delete retro thumbnail ${it.absolutePath}")
                }
            }
        }
    }
}
