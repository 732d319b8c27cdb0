/*
 * Finds a subtitle track for the device language in an HLS multivariant playlist, downloads its
 * cue files, parses them into timed text and exposes the cue matching playback progress as Compose
 * state. A caller registers a listener through loadSubtitlesWhenReady, which reports the rendition
 * URL once the player reaches STATE_READY. From there, requestSubtitlesUrl pulls the https lines
 * out of that playlist, and processSubtitlesUrls fetches each file through requestMuxData and
 * parses it. Parsed cues are appended to subtitlesTimesAndText on the main scope, the same scope
 * setSubtitleText reads it from. Only one player listener is kept at a time, in playerListener.
 */
package com.cyrorio.liketoknowit.compose.video.viewmodels

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsManifest
import common.CoroutineScope
import common.extensions.KotlinExtensions.nullIfBlank
import common.extensions.KotlinExtensions.nullIfEmpty
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

class SubtitlesVM {

    companion object {
        private const val defaultLocale = "en"

        /**
         * Keys are ISO 639-1 codes as returned by Locale.language; values are compared, ignoring
         * case, with rendition names in the manifest.
         */
        private val localeToTitle: Map<String, String> = mapOf(
            "en" to "English",
            "es" to "Spanish",
            "it" to "Italian",
            "pt" to "Portuguese",
            "de" to "German",
            "fr" to "French",
            "pl" to "Polish",
            "ru" to "Russian",
            "nl" to "Dutch",
            "ca" to "Catalan",
            "tr" to "Turkish",
            "sv" to "Swedish",
            "uk" to "Ukrainian",
            "no" to "Norwegian",
            "fi" to "Finnish",
            "sk" to "Slovak",
            "el" to "Greek",
            "cs" to "Czech",
            "hr" to "Croatian",
            "da" to "Danish",
            "ro" to "Romanian",
            "bg" to "Bulgarian"
        )

        /**
         * Read on every access, so a changed default locale takes effect on the next lookup; only
         * the language part is used, for example "fr" for fr_CA.
         */
        private val currentLocale: String
            get() = Locale.getDefault().language
    }

    /* listens to when the media manifest is finished parsing to retrieve subtitles urls. */
    private var playerListener: Player.Listener? = null

    /**
     * First line of a text and the text after it, both trimmed.
     */
    private data class LineAndFile(var line: String?, var file: String)

    /**
     * counter is the cue's sequence number; times are in milliseconds.
     */
    data class TimeAndText(var counter: Int, var times: Times, var text: String)
    data class Times(var start: Long, var end: Long)
    /**
     * Appended only from the main scope, where setSubtitleText also searches it.
     */
    internal val subtitlesTimesAndText = mutableListOf<TimeAndText>()

    /**
     * Null while no cue covers the current playback position.
     */
    var subtitleText by mutableStateOf<String?>(null)

    /**
     * A line that parses as an integer marks the start of a cue block; null never counts.
     */
    private fun isCounter(line: String?) = line?.toIntOrNull() != null

    /**
     * Strips only spaces and newlines, so tabs and carriage returns remain; null becomes an empty
     * string.
     */
    private fun trimStr(line: String?) = line?.trim { it == ' ' || it == '\n' } ?: ""

    /**
     * Null or blank input returns null, which ends the parse loops. Text without a newline yields
     * an empty line and an empty remainder, for example "Hello" gives ("", "").
     */
    private fun consumeLine(file: String?): LineAndFile? {

        file?.nullIfBlank()?.let {
            return LineAndFile(
                trimStr(it.substringBefore('\n', "")),
                trimStr(it.substringAfter('\n', ""))
            )
        }
        return null
    }

    /* parses a "hh:mm:ss.mmm" timestamp into milliseconds. */
    private fun longFromTime(time: String?): Long {
        // Example: "00:01:02.500" gives 60000 + 2000 + 500 = 62500. Non-numeric pieces count as 0,
        // and fewer than three colon parts or no dot in the seconds throws, which is caught and
        // also gives 0.
        return if (time != null) {
            try {
                val parts = time.split(":")

                val hours = parts[0].toIntOrNull()
                val mins = parts[1].toIntOrNull()

                val secondParts = parts[2].split(".")
                val secs = secondParts[0].toIntOrNull()
                val millis = secondParts[1].toIntOrNull()

                (
                    (((hours?.let { 3600 * it }) ?: 0) * 1000) +
                        ((mins?.let { 60 * it }) ?: 0) * 1000 +
                        ((secs ?: 0) * 1000) +
                        (millis ?: 0)
                    ).toLong()
            } catch (e: Exception) {
                0
            }
        } else {
            0
        }
    }

    /**
     * Example: "00:00:01.000 --> 00:00:02.500" gives Times(1000, 2500); a line without " --> "
     * gives Times(0, 0).
     */
    private fun getTime(line: String?): Times {
        val startString = trimStr(line?.substringBefore(" --> ", ""))
        val endString = trimStr(line?.substringAfter(" --> ", ""))

        return Times(
            longFromTime(startString),
            longFromTime(endString)
        )
    }

    /**
     * Header lines before the first number are skipped by the counter search. Only the first line
     * after the timing line becomes the cue text; any further text lines are passed over while
     * looking for the next counter. An empty string returns an empty list.
     */
    private fun getTimesAndText(inFile: String?): List<TimeAndText> {
        val parts = mutableListOf<TimeAndText>()
        var file: String? = inFile
        var line: String? = ""

        while (line != null) {
            /* skip ahead to the next counter line. */
            while (line != null && !isCounter(line)) {
                consumeLine(file)?.let { result ->
                    line = result.line
                    file = result.file
                } ?: run { line = null }
            }

            val counter = line?.toIntOrNull() ?: 0

            consumeLine(file)?.let { (timesLine, rest) ->
                line = rest

                val times = getTime(timesLine)
                // Cue 2 ending at 2000 and cue 3 starting at 2000 would both match progress 2000;
                // moving the start to 2001 keeps touching ranges from overlapping under
                // setSubtitleText's inclusive bounds.
                if (counter > 1) {
                    times.start ++
                }

                val result2 = consumeLine(rest)
                if (result2?.line.isNullOrBlank() && rest.isNotBlank()) {
                    /* a single remaining line has no line break: take the remainder as the text. */
                    result2?.file = ""
                } else {
                    line = result2?.line
                }
                file = result2?.file

                // When nothing follows the timing line, result2 is null, line becomes null and the
                // cue is stored with empty text before the loop ends.
                parts.add(TimeAndText(counter, times, line ?: ""))
            }
        }
        // Sorted so setSubtitleText's first match is the earliest-starting cue within this parse.
        parts.sortBy { it.times.start }

        return parts
    }

    /**
     * Linear search with inclusive bounds. With cues [1000..2000] and [2001..3000], progress 2000
     * selects the first and 2500 the second.
     */
    fun setSubtitleText(progress: Long) {
        CoroutineScope.mainScope.launch {
            val part = subtitlesTimesAndText.firstOrNull {
                progress >= it.times.start && progress <= it.times.end
            }
            subtitleText = part?.text
        }
    }

    fun getSubtitles(player: Player) {
        CoroutineScope.mainScope.launch { fetchSubtitles(player, this@SubtitlesVM) }
    }

    internal fun processSubtitlesUrls(subtitlesList: MutableList<String>?) {
        var fileData = ""

        subtitlesList?.forEach { subtitlesUrl ->
            requestSubtitlesFile(subtitlesUrl) { responseData ->
                fileData += "\n" + (responseData ?: "")
                processSubtitlesFile(fileData)
            }
        }
    }

    fun removePlayerListener(player: ExoPlayer) {
        playerListener?.let { player.removeListener(it) }
    }

    /** Stops waiting for [player] to become ready; no subtitles are loaded for it afterwards. */
    fun stopLoadingSubtitles(player: ExoPlayer?) {
        player?.let { removePlayerListener(it) }
        playerListener = null
    }

    /**
     * The language title is resolved once, at call time. The callback runs on every transition
     * into STATE_READY, such as after buffering, because the listener stays registered. It
     * receives null when no title or no matching rendition exists. Unlike getManifestSubtitles, it
     * does not retry English when the locale's track is absent.
     */
    fun loadSubtitlesWhenReady(
        player: ExoPlayer,
        runWhenDone: (subtitlesUrl: String?) -> Unit
    ) {

        val localeTitle = localesTitle[currentLocale] ?: localesTitle[defaultLocale]

        // Removes the previous listener from this player, keeping at most one registered through
        // this object.
        playerListener?.let { player.removeListener(it) }
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    runWhenDone(localeTitle?.let { getManifestSubtitlesUrl(it, player) }?.toString())
                }
            }
        }
        playerListener = listener
        player.addListener(listener)
    }

    /**
     * Suspends until requestMuxData's callback delivers the response.
     */
    suspend fun requestMuxDataSuspend(url: String?): String? = suspendCancellableCoroutine { continuation ->
        requestMuxData(url) { responseData -> continuation.resume(responseData) }
    }

    /**
     * Returns the first rendition whose name equals the title, ignoring case; non-HLS manifests or
     * no match give null.
     */
    private fun getManifestSubtitlesUrl(localeTitle: String, player: Player?): Uri? {
        val manifest = player?.currentManifest

        val hlsManifest = manifest as? HlsManifest
        hlsManifest?.multivariantPlaylist?.subtitles?.let {
            return it
                .firstOrNull { stream ->
                    stream.name.lowercase() == localeTitle.lowercase()
                }
                ?.url
        }

        return null
    }

    /**
     * Tries the locale's title, then English. A language missing from the map, such as "ja", goes
     * straight to English; "fr" without a French rendition falls back to English.
     */
    internal fun getManifestSubtitles(player: Player?): Uri? {
        localesTitle[currentLocale]?.let { title ->
            return getManifestSubtitlesUrl(title, player) ?: let {
                localesTitle[defaultLocale]?.let { engTitle ->
                    return getManifestSubtitlesUrl(engTitle, player)
                } ?: run {
                    return null
                }
            }
        } ?: run {
            localesTitle[defaultLocale]?.let { engTitle ->
                return getManifestSubtitlesUrl(engTitle, player)
            }
        }

        return null
    }

    internal fun getSubtitlesLocationUrls(response: String): MutableList<String>? {
        var restString = response
        val locations = mutableListOf<String>()

        while (restString.contains("https://")) {
            var location = restString.substringAfter("https://", "")
            location = location.substringBefore('\n', location)
            locations.add("https://$location")
            restString = restString.substringAfter(location, "")
        }
        return locations.nullIfEmpty()?.toMutableList()
    }

    @Suppress("TooGenericExceptionCaught")
    internal fun requestSubtitlesUrl(
        url: Uri,
        runWhenDone: (subtitlesLocationsUrls: MutableList<String>?) -> Unit
    ) {
        CoroutineScope.ioScope.launch {
            try {
                requestMuxData(url.toString()) { responseData ->
                    if (responseData?.contains("https://", ignoreCase = true) == true) {
                        runWhenDone(getSubtitlesLocationUrls(responseData))
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Unable to parse manifest.")
                runWhenDone(null)
            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun requestSubtitlesFile(
        subtitlesUrl: String?,
        runWhenDone: (responseData: String?) -> Unit
    ) {
        CoroutineScope.ioScope.launch {
            try {
                requestMuxData(subtitlesUrl, runWhenDone)
            } catch (e: Exception) {
                Timber.e(e, "Unable to get subtitles file.")
                runWhenDone(null)
            }
        }
    }

    private fun processSubtitlesFile(file: String?) {
        // Parsing runs on the callback's thread, and only the list update is sent to the main
        // scope.
        val parts = getTimesAndText(file)
        CoroutineScope.mainScope.launch { subtitlesTimesAndText.addAll(parts) }
    }

    private fun requestMuxData(url: String?, runWhenDone: (responseData: String?) -> Unit) {
        CoroutineScope.ioScope.launch { fetchMuxData(url, runWhenDone) }
    }

    /**
     * Read-only access to the code-to-title map used for rendition lookup.
     */
    val localesTitle: Map<String, String>
        get() = localeToTitle
}
