/*
 * Keeps one downloaded copy of the most recently activated Watch video, with a JSON snapshot of
 * its post, profile and repost fields, in a private cache subdirectory, and rebuilds a one-creator
 * feed from them for offline playback. An accepted activation in onWatchTabVideoBecameActive
 * cancels the previous HTTP call and job, then launches a download on the IO scope that first
 * waits for that earlier job to stop. The download streams into a part file and renames it over
 * the video file, and only then writes the metadata through its own temp file and rename.
 * buildOfflineAllCreatorsFlow reads the metadata first and returns null when anything is missing,
 * and clearCache cancels pending work and deletes the directory; inFlightCall and downloadJob are
 * the state shared by these paths.
 */
package com.cyrorio.liketoknowit.watch

import android.content.Context
import android.net.Uri

import com.fullstory.FS
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import common.format

import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlin.collections.mutableListOf

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

import models.MediaObject
import models.PostV3
import models.Profile
import models.dailydrops.DailyDrop
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.video.flows.AllCreatorsVideosFlow
import models.flows.video.viewmodels.CreatorVideoVM

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

import timber.log.Timber

/**
 * Downloads the active Watch tab video in the background and persists it together with a
 * metadata snapshot, so it can be restored for offline playback via [buildOfflineAllCreatorsFlow].
 */
class WatchLastPlayedVideoCache(appContext: Context) {

    /**
     * The application context is kept so the cache holds no reference to an Activity.
     */
    private val appContext: Context = appContext.applicationContext
    /**
     * The SupervisorJob means a failing download job does not cancel the scope, so later downloads
     * can still launch.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The 120 s read and write timeouts bound how long a stalled stream can block one download,
     * and redirects are followed so a redirected CDN URL still downloads.
     */
    private val httpClient = OkHttpClient.Builder().also { FS.okhttp_addInterceptors(it) }
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /**
     * Marked volatile because an IO job writes it while the calling thread reads it to cancel the
     * call.
     */
    @Volatile
    private var inFlightCall: Call? = null

    /**
     * Only onWatchTabVideoBecameActive and clearCache read or replace this field; the download
     * jobs never touch it.
     */
    private var downloadJob: Job? = null

    /**
     * Creates the directory on demand; the result of mkdirs is not checked, so a failure only
     * shows up later as file errors.
     */
    private fun cacheDir(): File {
        val dir = File(appContext.cacheDir, CACHE_SUBDIR)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Returns null when there is no metadata file, the JSON does not decode, the video file is
     * missing or empty, or either id is blank.
     */
    fun buildOfflineAllCreatorsFlow(): AllCreatorsVideosFlow? {
        val dir = cacheDir()
        val metaFile = File(dir, META_FILE)
        if (!metaFile.exists()) return null

        val snapshot = runCatching {
            format.decodeFromString<WatchOfflinePlaybackSnapshot>(metaFile.readText())
        }.getOrNull() ?: return null
        // A blank or absent file name falls back to VIDEO_FILE_NAME.
        val videoName = snapshot.localVideoFileName?.takeIf { it.isNotBlank() } ?: VIDEO_FILE_NAME
        val videoFile = File(dir, videoName)
        if (!videoFile.isFile || videoFile.length() == 0L) {
            return null
        }

        val fileUri = Uri.fromFile(videoFile).toString()
        // The ids are required because the Profile and PostV3 below are keyed by them.
        if (snapshot.profileId.isBlank() || snapshot.postId.isBlank()) {
            return null
        }

        val profile = Profile(
            id = snapshot.profileId,
            displayName = snapshot.displayName,
            avatarUrl = snapshot.avatarUrl
        )
        val post = PostV3(
            caption = snapshot.caption,
            profileId = snapshot.profileId,
            id = snapshot.postId
        )
        // Pointing mediaCdnUrl at the file URI makes playback read the local copy instead of the
        // network.
        val mediaObject = MediaObject(
            id = snapshot.mediaId,
            type = "video",
            mediaCdnUrl = fileUri
        )

        val creatorVideoVM = CreatorVideoVM(
            post = post,
            profile = profile,
            mediaObject = mediaObject
        )
        // Repost fields are applied only when the snapshot recorded a non-blank reposter.
        if (snapshot.repostedBy.isNotBlank()) {
            creatorVideoVM.setRepostedBy(snapshot.repostedBy)
            creatorVideoVM.setRepostedAt(snapshot.repostedAt)
        }

        // The creator flow is marked as already loaded and holds exactly this one video, with the
        // current time as its most recent video date.
        val singleCreatorFlow = SingleCreatorDailyDropsFlow(DailyDrop(snapshot.profileId, 1, "")).apply {
            this.profileId = snapshot.profileId
            this.hasLoadedLatestVideos = true
            updateVideos(mutableListOf(creatorVideoVM))
            updateMostRecentVideoDate(System.currentTimeMillis())
        }

        // The feed contains this single creator and has an empty cursor.
        return AllCreatorsVideosFlow().apply {
            nextCursor = ""
            updateCreators(mutableListOf(singleCreatorFlow), true)
        }
    }

    fun onWatchTabVideoBecameActive(creatorVideo: CreatorVideoVM) {
        // The download is skipped when offline, when the URL is already a local file, and when the
        // URL looks like an HLS playlist.
        if (!NetworkUtilities.isOnline()) return
        val url = creatorVideo.mediaObject?.mediaCdnUrl?.trim().orEmpty()
        if (url.isBlank() || url.startsWith("file:", ignoreCase = true)) return
        if (!isLikelyProgressiveVideoUrl(url)) return

        // Only the most recently activated video is downloaded; cancelling the previous job makes
        // that copy loop stop at its next ensureActive check.
        // The new job waits for the previous one to finish, so two jobs never write the part
        // file at the same time; cancelling the call ends a read that is blocked on the network.
        val previousJob = downloadJob
        inFlightCall?.cancel()
        previousJob?.cancel()
        downloadJob = ioScope.launch {
            runCatching {
                // Not cancellable, so a job cancelled while waiting still holds the next one back
                // until its own predecessor has stopped writing.
                withContext(NonCancellable) { previousJob?.join() }
                currentCoroutineContext().ensureActive()
                downloadAndPersistSnapshot(creatorVideo, url)
            }.onFailure { error ->
                if (error is CancellationException) {
                    throw error
                }
                Timber.e(error, "WatchLastPlayedVideoCache.download")
            }
        }
    }

    /**
     * Streams the response to a part file, renames it to the video file, then writes matching
     * metadata; each early return leaves the previous metadata untouched.
     */
    private suspend fun downloadAndPersistSnapshot(vm: CreatorVideoVM, remoteUrl: String) {
        val dir = cacheDir()
        // One part file is shared by all jobs, which is safe only because each job joins its
        // predecessor before starting.
        val tmp = File(dir, "${VIDEO_FILE_NAME}.part")
        val dest = File(dir, VIDEO_FILE_NAME)

        val request = Request.Builder().url(remoteUrl).build()
        val call = httpClient.newCall(request)
        // Publishing the call lets a newer activation or clearCache cancel a blocked network read.
        inFlightCall = call

        try {
            call.execute().use { response ->
                if (!response.isSuccessful) {
                    Timber.w("WatchLastPlayedVideoCache: HTTP %s", response.code)
                    tmp.delete()
                    return
                }
                val body = response.body ?: run {
                    Timber.w("WatchLastPlayedVideoCache: empty response body")
                    tmp.delete()
                    return
                }

                body.byteStream().use { input ->
                    FileOutputStream(tmp).use { fos ->
                        val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                        var total = 0L
                        while (true) {
                            // Checked before every read so a cancelled job stops within one
                            // buffer.
                            currentCoroutineContext().ensureActive()
                            val read = input.read(buf)
                            if (read == -1) break
                            total += read
                            // The limit is 48 × 1024 × 1024 = 50,331,648 bytes and is checked
                            // before writing, so the part file never grows past it; an oversized
                            // download is discarded entirely.
                            if (total > MAX_CACHE_BYTES) {
                                Timber.w("WatchLastPlayedVideoCache: exceeded max size, aborting")
                                fos.flush()
                                tmp.delete()
                                return
                            }
                            fos.write(buf, 0, read)
                        }
                    }
                }
            }
        } finally {
            // Clears the field only if it still holds this call, because a newer job may already
            // have stored its own call.
            if (inFlightCall === call) {
                inFlightCall = null
            }
        }

        // An empty body leaves a zero-length part file, which is discarded.
        if (tmp.length() == 0L) {
            tmp.delete()
            return
        }

        // A job cancelled after the stream finished does not replace the current video.
        currentCoroutineContext().ensureActive()
        // The old copy is removed before the rename, so if the rename fails no video remains and
        // buildOfflineAllCreatorsFlow returns null until a later download succeeds.
        if (dest.exists()) {
            dest.delete()
        }
        if (!tmp.renameTo(dest)) {
            Timber.e("WatchLastPlayedVideoCache: rename failed")
            tmp.delete()
            return
        }

        // A job cancelled after the rename writes no metadata.
        currentCoroutineContext().ensureActive()
        val post = vm.post
        val profile = vm.profile
        val mediaObject = vm.mediaObject
        // Null profile fields become empty strings, so a missing profile id gives a snapshot that
        // buildOfflineAllCreatorsFlow rejects.
        val snapshot = WatchOfflinePlaybackSnapshot(
            postId = post.id,
            profileId = profile.id ?: "",
            displayName = profile.displayName ?: "",
            avatarUrl = profile.avatarUrl ?: "",
            caption = post.caption,
            mediaId = mediaObject?.id,
            remoteMediaUrl = remoteUrl,
            repostedBy = vm.repostedBy.value,
            repostedAt = vm.repostedAt.value,
            cachedAtEpochMs = System.currentTimeMillis(),
            localVideoFileName = VIDEO_FILE_NAME
        )
        writeMeta(snapshot)
    }

    /**
     * Writing to a temp file and renaming it means a reader sees either the old JSON or the new
     * JSON, never a partly written file; if the rename fails, the previous metadata stays.
     */
    private fun writeMeta(snapshot: WatchOfflinePlaybackSnapshot) {
        val dir = cacheDir()
        val metaFile = File(dir, META_FILE)
        val tmp = File(dir, "${META_FILE}.tmp")
        tmp.writeText(format.encodeToString(snapshot))
        if (!tmp.renameTo(metaFile)) {
            Timber.e("WatchLastPlayedVideoCache: meta rename failed")
            tmp.delete()
        }
    }

    /**
     * Cancels the in-flight download and wipes the on-disk cache. The cancellation join is
     * bounded by [CLEAR_CACHE_JOIN_TIMEOUT_MS]; if it does not complete in time, the disk wipe
     * proceeds anyway.
     */
    @Throws(InterruptedException::class)
    fun clearCache() {
        // The call is cancelled first so that a read blocked on the network ends and the join
        // below can complete.
        inFlightCall?.cancel()
        inFlightCall = null
        // This blocks the calling thread for up to CLEAR_CACHE_JOIN_TIMEOUT_MS.
        runBlocking {
            val joined = withTimeoutOrNull(CLEAR_CACHE_JOIN_TIMEOUT_MS) {
                downloadJob?.cancelAndJoin()
                true
            }
            if (joined == null) {
                Timber.w(
                    "ANDROID-1593 WatchLastPlayedVideoCache.clearCache download cancellation did not complete within %dms; proceeding with directory wipe anyway.",
                    CLEAR_CACHE_JOIN_TIMEOUT_MS
                )
            }
        }
        downloadJob = null
        // The path is built directly instead of through cacheDir() so the directory is not
        // recreated just to be deleted.
        val dir = File(appContext.cacheDir, CACHE_SUBDIR)
        if (dir.exists()) {
            val deleted = dir.deleteRecursively()
            if (!deleted) {
                Timber.w("ANDROID-1593 WatchLastPlayedVideoCache.clearCache could not fully wipe %s", dir.absolutePath)
            }
        }
    }

    companion object {
        private const val CACHE_SUBDIR = "watch_last_played"
        private const val META_FILE = "offline_playback_meta.json"
        private const val VIDEO_FILE_NAME = "last_video.mp4"
        private const val MAX_CACHE_BYTES = 48L * 1024L * 1024L

        /** Upper bound for waiting on the download job's `cancelAndJoin` in [clearCache]. */
        private const val CLEAR_CACHE_JOIN_TIMEOUT_MS = 2000L

        internal fun isLikelyProgressiveVideoUrl(url: String): Boolean {
            val lower = url.lowercase(Locale.ROOT)
            if (lower.contains(".m3u8")) return false
            if (lower.contains("m3u8?")) return false
            return true
        }
    }
}
