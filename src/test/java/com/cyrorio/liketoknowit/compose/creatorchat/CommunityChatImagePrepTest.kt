package com.cyrorio.liketoknowit.compose.creatorchat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Creator chat, in the manifest's application: a picked photo is made ready for upload as the JPEG the message carries. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommunityChatImagePrepTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun aPortraitPhotoWhoseCameraStoredItSidewaysIsUploadedUpright() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // the camera writes the sensor's landscape pixels and tags the JPEG "rotate 90 degrees to view"
        val photo = File(context.cacheDir, "portrait.jpg")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(photo).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()) }.saveAttributes()

        val bytes = CommunityChatImagePrep.uriToJpegBytes(context, Uri.fromFile(photo))!!

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        assertEquals(30 to 40, bounds.outWidth to bounds.outHeight)
    }
}
