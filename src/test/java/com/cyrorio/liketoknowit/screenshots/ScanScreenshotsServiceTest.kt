/*
 * Runs the app through AppLauncher against StandIn's server and checks that ScanScreenshotsService
 * turns a screenshot of a post into a like. The test signs the shopper in if needed, grants
 * read-storage permission and turns the screenshot setting on. It then registers an Otto
 * subscriber on MainBus for ScreenshotTaken and starts the service. Next it adds to the media
 * store a screenshot decoded from post 9001's hero image, plus a camera photo. Once StandIn's
 * store shows any like, the test checks that the screenshot alone was taken, and only once, and
 * that the like pairs user 1001 with post 9001.
 */
package com.cyrorio.liketoknowit.screenshots

import android.Manifest
import android.content.ContentValues
import android.graphics.BitmapFactory
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.start.AppLauncher
import com.cyrorio.liketoknowit.start.DeviceMediaStore
import com.cyrorio.liketoknowit.start.LocalApi
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.ScreenshotPermissionHelper
import com.squareup.otto.Subscribe
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StandIn
import server.str

/**
 * Screenshot matching to its result, against the server stand-in (the links search's URL is
 * the app's own, so the test runs in the stand-in's JVM, pom.xml): with the shopper signed in, the
 * setting on and the photo permission granted, the running screenshot service takes up the
 * screenshot of post 9001's image that the phone adds to its media store, once, and not a camera
 * photo added beside it; OpenCV (the machine's desktop build, pom.xml) matches it to the post, which
 * the app likes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScanScreenshotsServiceTest {

    companion object {
        /**
         * Starts StandIn once for the whole class, before Robolectric builds any test's app.
         */
        @JvmStatic
        @BeforeClass
        fun startServers() {
            StandIn.start()
        }
    }

    private val launcher = AppLauncher(quietMs = 3_000)

    @After
    fun tearDown() {
        launcher.close()
        stopKoin()
    }

    @Test
    fun aScreenshotOfAPostEndsInItsLike() {
        launcher.launch(launcher.launcherIntent())
        // Signs in only when the launch did not restore a logged-in user.
        if (User.currentUser?.isLoggedIn != true) launcher.signIn("shopper@example.com")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        ScreenshotPermissionHelper.allowScreenshotting()
        val media = DeviceMediaStore.install()
        val taken = mutableListOf<String>()
        // Otto finds handlers by the @Subscribe annotation and the event's parameter type, so this
        // object receives every ScreenshotTaken posted on MainBus.
        val listener = object {
            @Subscribe
            fun onTaken(event: ScreenshotTaken) {
                taken += event.filePath
            }
        }
        MainBus.sBus.register(listener)
        val service = Robolectric.buildService(ScanScreenshotsService::class.java).create().startCommand(0, 1)

        val url = StandIn.store.find("posts", "9001")!!.str("hero_image")
        // Fetches the real hero image over HTTP. `use` closes the response once the bytes are
        // read.
        val image = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
        val shot = media.addScreenshot(BitmapFactory.decodeByteArray(image, 0, image.size))
        // A second, non-screenshot image whose path is under the camera folder. DATE_ADDED is in
        // seconds, as MediaStore stores it.
        app.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply {
                put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/Camera/IMG_0001.jpg")
                put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            },
        )
        // Waits up to 30 seconds for the matching to end in any like.
        LocalApi.awaitTrue("the matched post's like", 30_000) { StandIn.store.all("likes").isNotEmpty() }

        // Exactly one event for the screenshot's path shows the screenshot was taken up once and
        // the camera photo was ignored.
        assertEquals(listOf(shot), taken)
        assertEquals(listOf("1001" to "9001"), StandIn.store.all("likes").map { it.str("user_id") to it.str("post_id") })
        // The service is destroyed before the listener is removed from the bus.
        service.destroy()
        MainBus.sBus.unregister(listener)
    }
}
