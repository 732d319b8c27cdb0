/*
 * Fetches a WebVTT file from a mock server through SubtitlesVM, then asks for the caption at
 * several playback positions. textAt sets the position, runs the main looper so the posted update
 * is applied, and reads back the text. The first lookup is polled until text appears, since the
 * fetch and parse finish asynchronously.
 */
package com.cyrorio.liketoknowit.compose.video.viewmodels

import android.app.Application
import android.os.Looper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Video captions: the subtitle files of a video are fetched, parsed into cues, and the
 * cue that covers the playback position is shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubtitlesVMTest {
    private val server = MockWebServer()

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.shutdown()

    /**
     * Idling the main looper between setting and reading the position is what makes the new text
     * visible to the test.
     */
    private fun textAt(vm: SubtitlesVM, progressMs: Long): String? {
        vm.setSubtitleText(progressMs)
        shadowOf(Looper.getMainLooper()).idle()
        return vm.subtitleText
    }

    @Test
    fun loadsSubtitleFileAndShowsTheCueOfThePlaybackPosition() {
        // Two cues: 1.000 to 2.000 "Hello" and 2.000 to 3.500 "World". 1.5 s falls only inside the
        // first.
        server.enqueue(
            MockResponse().setBody(
                "WEBVTT\n\n1\n00:00:01.000 --> 00:00:02.000\nHello\n\n2\n00:00:02.000 --> 00:00:03.500\nWorld\n"
            )
        )
        val vm = SubtitlesVM()
        // The VM receives a list of URLs; this one has a single English file.
        vm.processSubtitlesUrls(mutableListOf(server.url("/video/en.vtt").toString()))

        // The file is fetched and parsed off the main thread.
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to ten seconds. A timeout leaves the assertion below to fail.
        while (textAt(vm, 1_500) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }

        assertEquals("Hello", textAt(vm, 1_500))
        // A cue after the first starts one millisecond later, so a shared boundary shows the earlier cue.
        assertEquals("Hello", textAt(vm, 2_000))
        // 3.0 s falls inside the second cue, which ends at 3.5 s.
        assertEquals("World", textAt(vm, 3_000))
        // 4.0 s is after the last cue ends at 3.5 s, so no text is shown.
        assertNull(textAt(vm, 4_000))
        assertEquals("/video/en.vtt", server.takeRequest().path)
    }
}
