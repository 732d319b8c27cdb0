package com.cyrorio.liketoknowit.screenshots

import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.start.DeviceMediaStore
import com.cyrorio.liketoknowit.utilities.MainBus
import com.squareup.otto.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 35 (screenshot matching), as far as this JVM goes (OpenCV's native library is an Android
 * build and doesn't load here, so no fingerprint is computed): the running screenshot service sees
 * the screenshot the phone adds to its media store, once, and starts matching it (ScreenshotTaken
 * with its file); a camera photo added beside it is no screenshot.
 */
@RunWith(RobolectricTestRunner::class)
class ScanScreenshotsServiceTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aScreenshotAddedToTheMediaStoreIsTakenUp() {
        val media = DeviceMediaStore.install()
        val taken = mutableListOf<String>()
        val listener = object {
            @Subscribe
            fun onTaken(event: ScreenshotTaken) {
                taken += event.filePath
            }
        }
        MainBus.sBus.register(listener)
        val service = Robolectric.buildService(ScanScreenshotsService::class.java).create().startCommand(0, 1)

        val shot = media.addScreenshot(Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888))
        ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply {
                put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/Camera/IMG_0001.jpg")
                put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            },
        )
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(shot), taken)
        service.destroy()
        MainBus.sBus.unregister(listener)
    }
}
