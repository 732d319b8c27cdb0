/*
 * Feeds BukimiEventDispatcher's bridge methods JSON strings, as the web page would send them, and
 * checks the toolbar state, the navigation events on a shared flow and the script evaluated in the
 * web view. The second test gets the collabs web view from CollabsScreenVM and drives its
 * WebViewClient through three failing main-frame loads, expecting a single reload.
 */
package com.cyrorio.liketoknowit.bukimi

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.collabs.viewmodels.CollabsScreenVM
import com.cyrorio.liketoknowit.utilities.GsonRs
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Collabs: the web app's bridge calls become toolbar items and navigation events. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BukimiEventDispatcherTest {

    @After
    fun tearDown() {
        // Stops any Koin the test's application started, so the next test can start it again.
        stopKoin()
    }

    @Test
    fun bridgeCallsUpdateToolbarEmitEventsAndDenyUnknownRegistrations() = runBlocking {
        // Attached to a window, so the replies the dispatcher posts to the web view run
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity).also { activity.setContentView(it) }
        // Joined as CollabsScreenVM joins them
        val toolbarState = MutableStateFlow<List<BukimiToolbarItem>>(emptyList())
        // The buffer lets emits complete without waiting for the collector to take each value.
        val navEvents = MutableSharedFlow<BukimiNavigationEvent>(extraBufferCapacity = 64)
        val dispatcher = BukimiEventDispatcher(webView, BukimiToolbarStore(toolbarState), navEvents, GsonRs.gsonRs)
        val events = mutableListOf<BukimiNavigationEvent>()
        // UNDISPATCHED subscribes at once; a SharedFlow without replay drops values emitted before
        // a subscriber exists.
        val collector = launch(start = CoroutineStart.UNDISPATCHED) { navEvents.toList(events) }

        dispatcher.bukimiToolbarUpdate("""{"toolbars":[{"id":"inbox","label":"Inbox","icon":"mail","event":"openInbox"}]}""")
        dispatcher.createNewPost("""{"postId":"post-7"}""")
        dispatcher.open("""{"destinationURL":"https://collabs.example/campaigns/3"}""")
        // deleteAccount is an event name the dispatcher does not know, so it must be refused.
        dispatcher.bukimiRegisterEvent("""{"eventName":"deleteAccount","requestId":"r1"}""")
        // Lets the collector take the buffered events before it is cancelled.
        yield()
        collector.cancel()
        // Runs the replies the dispatcher posted to the web view's thread.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(BukimiToolbarItem("inbox", "Inbox", "mail", "openInbox")), toolbarState.value)
        // The toolbar update emits no event, so createNewPost is first and open second.
        assertEquals("post-7", (events[0] as BukimiNavigationEvent.CreateNewPost).payload.postId)
        assertEquals(BukimiNavigationEvent.Open("https://collabs.example/campaigns/3"), events[1])
        val ack = shadowOf(webView).lastEvaluatedJavascript
        // Passing the script as the message prints it if the assertion fails.
        assertTrue(ack, ack.contains("bukimiRegisterEventNack") && ack.contains("deleteAccount"))
    }

    @Test
    @Config(application = RsApplication::class)
    fun aMainFrameLoadThatKeepsFailingIsRetriedOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The view model's own web view, attached so its posted work runs.
        val webView = CollabsScreenVM(activity).webView.value.also { activity.setContentView(it) }
        val client = shadowOf(webView).webViewClient
        // The view model has already started loading a page, so a URL is set.
        val url = webView.url!!
        // A minimal request flagged as the main frame, the kind of load the retry covers.
        val mainFrame = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A host-lookup error with a disconnected description, as an offline device reports it.
        val offline = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_INTERNET_DISCONNECTED"
        }

        // Offline: the page and each reload fail, and each failed page still finishes
        repeat(3) {
            client.onPageStarted(webView, url, null)
            client.onReceivedError(webView, mainFrame, offline)
            client.onPageFinished(webView, url)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Three failures in a row still make only one reload.
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }
}
