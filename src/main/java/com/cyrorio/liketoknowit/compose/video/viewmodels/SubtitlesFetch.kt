/*
 * Provides the subtitle loading entry point, which chains the SubtitlesVM steps, and fetchMuxData,
 * a blocking GET that returns a response body as text.
 */
package com.cyrorio.liketoknowit.compose.video.viewmodels

import androidx.media3.common.Player
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * One client serves every fetch, so its connection pool and threads are reused.
 */
private val subtitlesHttpClient = OkHttpClient()

/**
 * Looks up the subtitles track of the player's HLS manifest (device language, else English),
 * reads the subtitle file locations from that playlist, then loads the files into [vm].
 * Without a matching track nothing is loaded.
 */
internal fun fetchSubtitles(player: Player, vm: SubtitlesVM) {
    val subtitlesUri = vm.getManifestSubtitles(player) ?: return
    vm.requestSubtitlesUrl(subtitlesUri) { locations ->
        vm.processSubtitlesUrls(locations)
    }
}

/**
 * Fetches the text at [url] (a playlist or subtitle file of the video CDN) and hands it to
 * [runWhenDone]; null when there is no url or the request fails.
 */
internal fun fetchMuxData(url: String?, runWhenDone: (responseData: String?) -> Unit) {
    // A null, empty or blank url skips the request but still calls back with null.
    if (url.isNullOrBlank()) {
        runWhenDone(null)
        return
    }
    val body = try {
        // execute blocks the calling thread, and use closes the response. A non-2xx status yields
        // null rather than the error body.
        subtitlesHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) response.body?.string() else null
        }
    } catch (e: Exception) {
        Timber.e(e, "Unable to fetch $url")
        null
    }
    // Every path reaches this point, so runWhenDone runs once, on the calling thread.
    runWhenDone(body)
}
