/*
 * Drives post creation against LocalApi's local server. LtkSaveViewModel.save sends the draft that
 * is set on the Koin DraftDataViewModel. The picture reaches the presigned URL from the create
 * answer only when CreatorDevice runs the scheduled MediaUploadWorker. serveCreateAndUpload must
 * run before anything reads uploadUrl, and it derives that URL from the Api base right after
 * serving, so uploads and API share one host. Helpers poll the main looper because saving and
 * scheduling finish asynchronously. The last test sends a video link from a page off the publish
 * host and checks that it is not fetched.
 */
package com.cyrorio.liketoknowit.publisher_flow.ltk

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.cyrorio.liketoknowit.account.AuthToken
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.CreatorWebViewFragment
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataModel
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.model.FavoriteProduct
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publisher_flow.upload.MediaUploadWorker
import com.cyrorio.liketoknowit.start.CreatorDevice
import com.cyrorio.liketoknowit.start.LocalApi
import common.api.Api
import java.time.Duration
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Create a post: posting a new post first creates it (the create-post request, with its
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

    /** The presigned upload URL that the create answer gives, on the local server. */
    private var uploadUrl = ""

    /**
     * A loading delegate with empty methods, so save can show and hide its spinner with no UI
     * attached.
     */
    private val spinner = object : LoadingDelegate {
        override fun showLoadingSpinner() {}
        override fun hideLoadingSpinner() {}
        override fun onRefreshingStateChanged(isRefreshing: Boolean) {}
    }

    /** Serves the create-post answer (post p9 with one picture to upload), that upload, and [more]. */
    private fun serveCreateAndUpload(more: Map<String, (RecordedRequest) -> MockResponse> = emptyMap()) {
        // The body template reads uploadUrl when a request arrives, not when this map is built.
        // The value assigned just after serve is therefore the one the create answer carries.
        // Routes in more are added after the two defaults, so a route with the same key replaces a
        // default.
        LocalApi.serve(
            mapOf<String, (RecordedRequest) -> MockResponse>(
                "POST /api/shop/v3/posts" to { _ ->
                    MockResponse().setBody(
                        """{"post":{"id":"p9","profile_id":"2001","state":"draft"},"media_objects":[{"id":"m1","type":"picture",""" +
                            """"upload_auth":{"id":"a1","media_id":"m1","presigned_upload_url":"$uploadUrl"}}]}""",
                    )
                },
                "PUT /uploads/p9/m1.jpg" to { _ -> MockResponse() },
            ) + more,
        )
        uploadUrl = KoinJavaComponent.get<Api>(Api::class.java).buildConfig.API_URL_V3.substringBefore("/api/") + "/uploads/p9/m1.jpg"
    }

    /**
     * Runs the main looper in 50 ms steps, with real 20 ms sleeps so background threads can
     * progress, until the condition holds or 10 seconds pass. It returns quietly on timeout and
     * leaves the failure to the caller's assertions.
     */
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
        // addPhoto gives a content Uri; its bytes are read back at the end and compared with the
        // upload body.
        val photo = CreatorDevice.addPhoto("linen")
        serveCreateAndUpload()
        // The create body's profile_id is expected to equal this current profile id.
        PublisherFlowConfig.currentProfileId = "2001"
        PublisherFlowConfig.currentProfileDisplayName = "corastyle"
        // The caption and hero image are set on the DraftDataViewModel resolved from Koin, which
        // save is expected to read.
        KoinJavaComponent.get<DraftDataViewModel>(DraftDataViewModel::class.java).draftData = DraftDataModel().apply {
            draftLtk.caption = "Linen days"
            localHeroImageLocation = photo
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        LtkSaveViewModel().save(activity, spinner, intendToPublish = true)
        val work = WorkManager.getInstance(app)
        // Waits until work carrying the upload worker's tag has been enqueued; the create request
        // is checked only after that.
        idle { work.getWorkInfosByTag(MediaUploadWorker.WORK_TAG).get().isNotEmpty() }

        // single() also asserts that exactly one create request reached the server.
        val create = LocalApi.requestsTo("/api/shop/v3/posts").single()
        val body = Json.parseToJsonElement(create.body.readUtf8()).jsonObject
        assertEquals("POST", create.method)
        assertEquals("Linen days", body["caption"]!!.jsonPrimitive.content)
        assertEquals("2001", body["profile_id"]!!.jsonPrimitive.content)
        assertEquals("picture", body["media"]!!.jsonArray.single().jsonObject["type"]!!.jsonPrimitive.content)
        // Enqueued work is not run by itself here, so no upload request may reach the server
        // before runScheduledWork.
        assertEquals(emptyList<Any>(), LocalApi.requestsTo("/uploads/"))

        // Exactly one piece of scheduled work is expected, the upload; running it sends the PUT.
        assertEquals(1, CreatorDevice.runScheduledWork())
        val put = LocalApi.requestsTo("/uploads/").single()
        assertEquals("PUT /uploads/p9/m1.jpg", "${put.method} ${put.path}")
        // The PUT body must equal the photo's bytes read again through the same content resolver.
        assertArrayEquals(app.contentResolver.openInputStream(photo)!!.readBytes(), put.body.readByteArray())
    }

    @Test
    fun savingANewPostAsADraftDoesNotPublishIt() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        CreatorDevice.installAppProviders()
        val photo = CreatorDevice.addPhoto("linen")
        // One post JSON in draft state answers both the GET and the PATCH of p9.
        val post = """{"post":{"id":"p9","profile_id":"2001","state":"draft","caption":"Linen days"}}"""
        serveCreateAndUpload(
            mapOf(
                "GET /api/shop/v3/posts/p9" to { _ -> LocalApi.json(post) },
                "PATCH /api/shop/v3/posts/p9" to { _ -> LocalApi.json(post) },
            ),
        )
        // a signed-in creator on a connected phone
        User.setCurrentUser("cora@shop.example", "", AuthToken(accessToken = "tok", refreshToken = "refresh"), null)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The shadow ConnectivityManager reports capabilities with internet access for the active
        // network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        PublisherFlowConfig.currentProfileId = "2001"
        PublisherFlowConfig.currentProfileDisplayName = "corastyle"
        val draft = KoinJavaComponent.get<DraftDataViewModel>(DraftDataViewModel::class.java)
        draft.draftData = DraftDataModel().apply {
            draftLtk.caption = "Linen days"
            localHeroImageLocation = photo
        }
        // adding a product is the edit that gives the draft something to save
        draft.products = listOf(FavoriteProduct(productId = "f1"))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        LtkSaveViewModel().save(activity, spinner, intendToPublish = false)
        val work = WorkManager.getInstance(app)
        idle { work.getWorkInfosByTag(MediaUploadWorker.WORK_TAG).get().isNotEmpty() }
        // The PATCH is awaited only after the upload work has run.
        assertEquals(1, CreatorDevice.runScheduledWork())
        idle { LocalApi.requests.any { it.method == "PATCH" } }

        val update = LocalApi.requests.single { it.method == "PATCH" }
        // The update targets post p9 with the client_type=LTK query.
        assertEquals("/api/shop/v3/posts/p9?client_type=LTK", update.path)
        val body = Json.parseToJsonElement(update.body.readUtf8()).jsonObject
        // A missing state field becomes null through the safe calls and contentOrNull, and null
        // passes, so only the literal "published" fails.
        assertNotEquals("state the draft save asks for", "published", body["state"]?.jsonPrimitive?.contentOrNull)
    }

    @Test
    fun aPageTheWebPostingFlowWentOnToOffThePublishHostCannotHaveAVideoFetched() {
        // Serves a clip on the local server, so any fetch of it would be recorded.
        serveCreateAndUpload(mapOf("GET /clip.mp4" to { _ -> MockResponse().setBody("clip") }))
        // The clip sits on the same host as uploadUrl: the part before /uploads/ with /clip.mp4
        // appended.
        val clip = uploadUrl.substringBefore("/uploads/") + "/clip.mp4"
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = CreatorWebViewFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val webView = fragment.binding.webView
        // Reports a page start on elsewhere.example to the WebView client, so the current page is
        // off the publish host before the message arrives.
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://elsewhere.example/", null)

        // An edit-video message whose second payload value is the clip URL; the first value is
        // empty.
        fragment.postMessage("""{"data":{"type":"edit-video","payload":[{"value":""},{"value":"$clip"}]}}""")
        // the app would fetch it on an IO thread, so the main looper is not run here
        Thread.sleep(2_000)

        // No request to /clip.mp4 may reach the server during the wait.
        assertEquals(emptyList<Any>(), LocalApi.requestsTo("/clip.mp4"))
    }
}
