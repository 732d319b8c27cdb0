package com.cyrorio.liketoknowit.publisher_flow.ltk

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataModel
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publisher_flow.upload.MediaUploadWorker
import com.cyrorio.liketoknowit.start.CreatorDevice
import com.cyrorio.liketoknowit.start.LocalApi
import common.api.Api
import java.time.Duration
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Create a post (job 23): posting a new post first creates it (the create-post request, with its
 * caption, the creator's current profile and a picture to upload), and the picked photo then goes
 * to the presigned URL that answer gave, through the app's upload work once the device runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreatePostTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun idle(until: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun aNewPostIsCreatedAndItsPhotoGoesToTheUploadUrlOfTheAnswer() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        CreatorDevice.installAppProviders()
        val photo = CreatorDevice.addPhoto("linen")
        var uploadUrl = ""
        LocalApi.serve(
            mapOf(
                "POST /api/shop/v3/posts" to { _ ->
                    MockResponse().setBody(
                        """{"post":{"id":"p9","profile_id":"2001","state":"draft"},"media_objects":[{"id":"m1","type":"picture",""" +
                            """"upload_auth":{"id":"a1","media_id":"m1","presigned_upload_url":"$uploadUrl"}}]}""",
                    )
                },
                "PUT /uploads/p9/m1.jpg" to { _ -> MockResponse() },
            ),
        )
        uploadUrl = KoinJavaComponent.get<Api>(Api::class.java).buildConfig.API_URL_V3.substringBefore("/api/") + "/uploads/p9/m1.jpg"
        PublisherFlowConfig.currentProfileId = "2001"
        PublisherFlowConfig.currentProfileDisplayName = "corastyle"
        KoinJavaComponent.get<DraftDataViewModel>(DraftDataViewModel::class.java).draftData = DraftDataModel().apply {
            draftLtk.caption = "Linen days"
            localHeroImageLocation = photo
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val spinner = object : LoadingDelegate {
            override fun showLoadingSpinner() {}
            override fun hideLoadingSpinner() {}
            override fun onRefreshingStateChanged(isRefreshing: Boolean) {}
        }

        LtkSaveViewModel().save(activity, spinner, intendToPublish = true)
        val work = WorkManager.getInstance(app)
        idle { work.getWorkInfosByTag(MediaUploadWorker.WORK_TAG).get().isNotEmpty() }

        val create = LocalApi.requestsTo("/api/shop/v3/posts").single()
        val body = Json.parseToJsonElement(create.body.readUtf8()).jsonObject
        assertEquals("POST", create.method)
        assertEquals("Linen days", body["caption"]!!.jsonPrimitive.content)
        assertEquals("2001", body["profile_id"]!!.jsonPrimitive.content)
        assertEquals("picture", body["media"]!!.jsonArray.single().jsonObject["type"]!!.jsonPrimitive.content)
        assertEquals(emptyList<Any>(), LocalApi.requestsTo("/uploads/"))

        assertEquals(1, CreatorDevice.runScheduledWork())
        val put = LocalApi.requestsTo("/uploads/").single()
        assertEquals("PUT /uploads/p9/m1.jpg", "${put.method} ${put.path}")
        assertArrayEquals(app.contentResolver.openInputStream(photo)!!.readBytes(), put.body.readByteArray())
    }
}
