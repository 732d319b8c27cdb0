/*
 * A view that plays a video with ExoPlayer, lets the creator choose a range on a range bar, and
 * cuts that range by copying compressed samples with MediaExtractor and MediaMuxer. An A/B flag
 * decides which of two layouts is inflated, and every child view is reached through getters that
 * pick whichever binding exists. The range bar holds fractions from 0 to 1, which are multiplied
 * by the video's length to get milliseconds. showVideoUri must run before playback or saving, and
 * a main-thread ticker keeps the texts and progress bar in step and keeps playback inside the
 * range.
 */
package com.cyrorio.liketoknowit.publisher_flow.videotrimmer

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.cyrorio.liketoknowit.databinding.PubVideoTrimmerViewTimeLineLayoutBinding
import com.cyrorio.liketoknowit.databinding.PubVideoTrimmerViewTimeLineLayoutCreatorWebBinding
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.TrimmedVideoEvent
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.interfaces.OnK4LVideoListener
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.interfaces.OnTrimVideoListener
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view.ProgressBarView
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view.RangeSeekBarView
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view.TimeLineView
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The video trimmer: plays the picked video and lets the creator choose the part to keep with the
 * two handles over its frames, between the minimum and maximum durations. Saving copies the kept
 * part (from the key frame at or before its start) to a new file without re-encoding it.
 */
class K4LVideoTrimmer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Exactly one of the two bindings is non-null, and it is set once in init; the getters below
     * depend on that.
     */
    private val legacyBinding: PubVideoTrimmerViewTimeLineLayoutBinding?
    private val creatorWebBinding: PubVideoTrimmerViewTimeLineLayoutCreatorWebBinding?

    init {
        val inflater = LayoutInflater.from(context)
        // The flag is read once, at construction, so a later change does not swap the layout of a
        // live view.
        if (ABTest.isCreatorWeb()) {
            creatorWebBinding = PubVideoTrimmerViewTimeLineLayoutCreatorWebBinding.inflate(inflater, this, true)
            legacyBinding = null
        } else {
            legacyBinding = PubVideoTrimmerViewTimeLineLayoutBinding.inflate(inflater, this, true)
            creatorWebBinding = null
        }
    }

    /**
     * The !! fallback holds because init always sets one of the two bindings.
     */
    val videoView: PlayerView get() = legacyBinding?.videoView ?: creatorWebBinding!!.videoView
    val rangeSeekbarView: RangeSeekBarView get() = legacyBinding?.rangeSeekbarView ?: creatorWebBinding!!.rangeSeekbarView
    val timelineView: TimeLineView get() = legacyBinding?.timelineView ?: creatorWebBinding!!.timelineView
    val handlerTopView: SeekBar get() = legacyBinding?.handlerTopView ?: creatorWebBinding!!.handlerTopView
    val videoProcessingIndicator: ProgressBarView get() = legacyBinding?.videoProcessingIndicator ?: creatorWebBinding!!.videoProcessingIndicator
    val playPosition: TextView get() = legacyBinding?.playPosition ?: creatorWebBinding!!.playPosition
    val trimStartTrimEnd: TextView get() = legacyBinding?.trimStartTrimEnd ?: creatorWebBinding!!.trimStartTrimEnd
    val trimLength: TextView get() = legacyBinding?.trimLength ?: creatorWebBinding!!.trimLength
    private val playView: ImageView get() = legacyBinding?.playView ?: creatorWebBinding!!.playView

    /** The shimmer shown while the frames load (creator web only). */
    val timelinePlaceholder: ComposeView? get() = creatorWebBinding?.timelinePlaceholder

    private var player: ExoPlayer? = null
    /**
     * Set only after showVideoUri has checked the video.
     */
    private var videoUri: Uri = Uri.EMPTY
    /**
     * durationMs is the video length read from its metadata; the two limits stay 0 until set, and
     * 0 means no limit.
     */
    private var durationMs = 0L
    private var maxDurationMs = 0L
    private var minDurationMs = 0L
    private var destinationPath = ""
    private var onTrimVideoListener: OnTrimVideoListener? = null
    private var onK4LVideoListener: OnK4LVideoListener? = null
    /**
     * Cleared after its first call, so it runs at most once each time it is set.
     */
    private var isAllReadyListener: (() -> Unit)? = null
    /**
     * A main-looper handler, so the ticker runs on the UI thread and can touch views.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Turns the range fractions into times; for example, a start of 0.25 on a 60000 ms video gives
     * 15000 ms, truncated to whole milliseconds.
     */
    private val startMs: Long get() = (rangeSeekbarView.start * durationMs).toLong()
    private val endMs: Long get() = (rangeSeekbarView.end * durationMs).toLong()

    /**
     * Polls every PROGRESS_INTERVAL_MS. When playback reaches the range end it pauses and goes
     * back to the start, which keeps playback inside the kept part. Once the player is null it
     * returns without posting itself again, so it stops.
     */
    private val progressTicker = object : Runnable {
        override fun run() {
            val position = player?.currentPosition ?: return
            // isPlaying is checked so a paused position past the end is left where it is.
            if (position >= endMs && player?.isPlaying == true) {
                player?.pause()
                player?.seekTo(startMs)
            }
            updateTexts(position)
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    init {
        // On every handle move the range is capped at the maximum length and the player seeks to
        // the new start.
        rangeSeekbarView.addOnRangeSeekBarListener { _, _, _ ->
            if (maxDurationMs in 1 until durationMs) {
                // Applies only when a maximum is set and is shorter than the video; for example, a
                // 15 s limit on a 60 s video caps end at start + 0.25.
                val maxEnd = rangeSeekbarView.start + maxDurationMs.toFloat() / durationMs
                if (rangeSeekbarView.end > maxEnd) rangeSeekbarView.setRange(rangeSeekbarView.start, maxEnd)
            }
            player?.seekTo(startMs)
            updateTexts(startMs)
        }
        handlerTopView.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser keeps the progress updates made by updateTexts from seeking.
                // Multiplying before dividing keeps integer precision; for example, progress 50 of
                // max 100 on a 60000 ms video seeks to 30000 ms, and coerceAtLeast avoids dividing
                // by a zero max.
                if (fromUser && durationMs > 0) player?.seekTo(durationMs * progress / seekBar.max.coerceAtLeast(1))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        playView.setOnClickListener { togglePlay() }
    }

    /** The longest part that can be kept, in seconds. */
    fun setMaxDuration(seconds: Int) {
        // Read when a video is shown and on every handle move, so setting it before showVideoUri
        // also limits the starting range.
        maxDurationMs = seconds * 1000L
    }

    /** The shortest part that can be kept, in seconds. */
    fun setMinDuration(seconds: Int) {
        minDurationMs = seconds * 1000L
        // Applied to the range bar at once if a video is already loaded; for example, 3 s on a
        // 60000 ms video gives 0.05. Otherwise showVideoUri applies it.
        if (durationMs > 0) rangeSeekbarView.minRange = minDurationMs.toFloat() / durationMs
    }

    fun setOnTrimVideoListener(listener: OnTrimVideoListener) {
        onTrimVideoListener = listener
    }

    fun setOnK4LVideoListener(listener: OnK4LVideoListener) {
        onK4LVideoListener = listener
    }

    /** The folder the trimmed video is written to. */
    fun setDestinationPath(path: String) {
        destinationPath = path
    }

    /** Run once the video plays and its frames are shown. */
    fun setIsAllReadyListener(listener: () -> Unit) {
        isAllReadyListener = listener
    }

    /**
     * Turns the handles, the scrub bar and the play button on or off together.
     */
    fun setAreControlsEnabled(enabled: Boolean) {
        rangeSeekbarView.isEnabled = enabled
        handlerTopView.isEnabled = enabled
        playView.isEnabled = enabled
    }

    /**
     * Shows [uri] for trimming; throws IllegalArgumentException when it is not a playable video.
     */
    fun showVideoUri(uri: Uri) {
        // A missing video track, an unreadable source and a zero length all come out as
        // IllegalArgumentException, so callers need to handle only that one type.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) != "yes") {
                throw IllegalArgumentException("The file has no video")
            }
            // A missing or non-numeric duration becomes 0, which the check below rejects.
            durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: IllegalArgumentException) {
            // IllegalArgumentException is itself a RuntimeException, so it is caught first and
            // rethrown as it is, without being wrapped by the branch below.
            throw e
        } catch (e: RuntimeException) {
            throw IllegalArgumentException(e.message ?: "The video could not be read", e)
        } finally {
            retriever.release()
        }
        if (durationMs <= 0L) throw IllegalArgumentException("The video has no length")
        videoUri = uri

        // Both values are fractions of the length; for example, a 5 s minimum and a 30 s maximum
        // on a 120 s video give a minRange of about 0.042 and an end of 0.25.
        rangeSeekbarView.minRange = if (minDurationMs > 0) minDurationMs.toFloat() / durationMs else 0f
        // A video no longer than the maximum, or one with no maximum set, starts fully selected.
        val end = if (maxDurationMs in 1 until durationMs) maxDurationMs.toFloat() / durationMs else 1f
        rangeSeekbarView.setRange(0f, end)
        timelineView.setVideo(uri)

        // Any earlier player is released before a new one is built, so showing a second video does
        // not keep the first one's resources.
        player?.release()
        player = ExoPlayer.Builder(context).build().also { exoPlayer ->
            videoView.player = exoPlayer
            exoPlayer.setMediaItem(MediaItem.fromUri(uri))
            exoPlayer.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // Playback can reach STATE_READY again after a seek or buffering, so
                    // onVideoPrepared may fire more than once, while the ready listener fires only
                    // once.
                    if (playbackState == Player.STATE_READY) {
                        onK4LVideoListener?.onVideoPrepared()
                        isAllReadyListener?.invoke()
                        isAllReadyListener = null
                    }
                }
            })
            exoPlayer.prepare()
        }
        // Removing it first keeps exactly one ticker running when a video is shown twice.
        handler.removeCallbacks(progressTicker)
        handler.post(progressTicker)
        updateTexts(0L)
    }

    private fun togglePlay() {
        val exoPlayer = player ?: return
        if (exoPlayer.isPlaying) {
            exoPlayer.pause()
        } else {
            // Resuming from outside the range, for example at its end or after scrubbing
            // elsewhere, starts again from the range start; the end itself counts as outside.
            if (exoPlayer.currentPosition !in startMs until endMs) exoPlayer.seekTo(startMs)
            exoPlayer.play()
        }
    }

    private fun updateTexts(positionMs: Long) {
        playPosition.text = formatTime(positionMs)
        trimStartTrimEnd.text = "${formatTime(startMs)} - ${formatTime(endMs)}"
        trimLength.text = formatTime(endMs - startMs)
        // The kept length is at least 1 ms so the fraction never divides by zero; for example,
        // position 45000 in a range of 30000 to 60000 ms gives 0.5.
        val kept = (endMs - startMs).coerceAtLeast(1)
        videoProcessingIndicator.setProgress(rangeSeekbarView.start, rangeSeekbarView.end, (positionMs - startMs).toFloat() / kept)
        // Maps the position back onto the scrub bar, multiplying before dividing in Long math; for
        // example, max 100 at 15000 of 60000 ms gives 25.
        if (durationMs > 0) handlerTopView.progress = (handlerTopView.max * positionMs / durationMs).toInt()
    }

    /**
     * Writes the kept part to a new file and hands it to the trim listener (and to [runWhenDone]).
     * [isUnplayableForPlayback] keeps the whole video, which is then passed on as it is.
     */
    @SuppressLint("WrongConstant")
    fun onSaveClicked(isUnplayableForPlayback: Boolean = false, runWhenDone: ((event: TrimmedVideoEvent) -> Unit)? = null) {
        player?.pause()
        onTrimVideoListener?.onTrimStarted()
        // The source and range are copied before launch, so moving the handles during the cut does
        // not change what is written.
        val source = videoUri
        val start = startMs
        val end = endMs
        // The work is tied to the view tree's lifecycle and is cancelled when that lifecycle is
        // destroyed.
        val scope = findViewTreeLifecycleOwner()?.lifecycleScope ?: return
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                // When the video is unplayable, the source is handed on unchanged and no cut is
                // made.
                if (isUnplayableForPlayback) source else trim(source, start, end)
            }
            // Listeners are called on the main dispatcher after the IO work returns.
            if (result == null) {
                onTrimVideoListener?.onError("The video could not be trimmed")
            } else {
                onTrimVideoListener?.getResult(result)
                onTrimVideoListener?.getTrimmedVideo(result, runWhenDone)
            }
        }
    }

    private fun trim(source: Uri, startMs: Long, endMs: Long): Uri? {
        // Writes into destinationPath, or into the app cache when none is set; the timestamp in
        // the name keeps saves from overwriting one another.
        val folder = File(destinationPath.ifBlank { context.cacheDir.absolutePath })
        val output = File(folder, "trimmed_${System.currentTimeMillis()}.mp4")
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        return try {
            extractor.setDataSource(context, source, null)
            muxer = MediaMuxer(output.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // Maps extractor track indexes to muxer track indexes; tracks other than audio and
            // video are never selected, so they are not written.
            val trackMap = mutableMapOf<Int, Int>()
            // The buffer must hold the largest sample, so it grows to the biggest
            // KEY_MAX_INPUT_SIZE declared by any kept track, and 1 MiB is the floor.
            var bufferSize = DEFAULT_BUFFER_SIZE
            for (track in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(track)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                    extractor.selectTrack(track)
                    trackMap[track] = muxer.addTrack(format)
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = maxOf(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                    }
                }
            }
            // A source with no audio or video track gives null; the finally block still releases
            // the extractor and the muxer.
            if (trackMap.isEmpty()) return null
            // The source's rotation is copied as an orientation hint so the output is shown turned
            // the same way; MediaMuxer accepts the hint only before start.
            MediaMetadataRetriever().run {
                try {
                    setDataSource(context, source)
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toIntOrNull()?.let { muxer.setOrientationHint(it) }
                } finally {
                    release()
                }
            }
            muxer.start()
            val buffer = ByteBuffer.allocate(bufferSize)
            val info = MediaCodec.BufferInfo()
            val startUs = startMs * 1000L
            val endUs = endMs * 1000L
            // Seeking to the key frame at or before the start lets the first video sample decode
            // on its own, so the output can begin slightly before the chosen start.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            var firstSampleUs = -1L
            // Reads samples from all selected tracks one at a time, in the extractor's order,
            // until the source ends or a sample is past the range end.
            while (true) {
                info.size = extractor.readSampleData(buffer, 0)
                if (info.size < 0) break
                val sampleTime = extractor.sampleTime
                if (sampleTime > endUs) break
                if (firstSampleUs < 0) firstSampleUs = sampleTime
                info.offset = 0
                // Timestamps are shifted so the first written sample sits at 0; for example,
                // samples at 12000000 µs and 12500000 µs are written at 0 and 500000.
                info.presentationTimeUs = sampleTime - firstSampleUs
                // Copying the sample flags lets the muxer mark key frames in the output.
                info.flags = extractor.sampleFlags
                trackMap[extractor.sampleTrackIndex]?.let { muxer.writeSampleData(it, buffer, info) }
                extractor.advance()
            }
            muxer.stop()
            // The result is a file URI to the finished MP4.
            Uri.fromFile(output)
        } catch (e: Exception) {
            Timber.e(e, "K4LVideoTrimmer: trim failed for $source")
            // On any failure the partial output is deleted, and null tells the caller the cut
            // failed.
            output.delete()
            null
        } finally {
            // runCatching makes sure an exception while releasing the muxer cannot skip releasing
            // the extractor.
            runCatching { muxer?.release() }
            extractor.release()
        }
    }

    fun onCancelClicked() {
        // stop keeps the player object, while destroy releases it.
        player?.stop()
        onTrimVideoListener?.cancelAction()
    }

    /** Stops playback and frees the player. */
    fun destroy() {
        // Removing the ticker stops polling, and detaching the view leaves the player view without
        // a released player.
        handler.removeCallbacks(progressTicker)
        player?.release()
        player = null
        videoView.player = null
    }

    /**
     * Polling stops when the view leaves the window, but the player stays until destroy.
     */
    override fun onDetachedFromWindow() {
        handler.removeCallbacks(progressTicker)
        super.onDetachedFromWindow()
    }

    private fun formatTime(ms: Long): String {
        // Negative times become 0, and minutes are not capped at 59; for example, 125400 ms shows
        // as 2:05.
        val totalSeconds = (ms / 1000L).coerceAtLeast(0)
        return String.format(Locale.getDefault(), "%d:%02d", totalSeconds / 60, totalSeconds % 60)
    }

    companion object {
        /**
         * About ten updates a second for the texts and the end-of-range check.
         */
        private const val PROGRESS_INTERVAL_MS = 100L
        private const val DEFAULT_BUFFER_SIZE = 1024 * 1024

        /**
         * A local file holding the video at [uri]: the file itself for a file URI, else a copy in
         * the cache named with [prefix] (removed with the other upload temp files). [overwrite]
         * replaces an earlier copy. Null when the video cannot be read.
         */
        fun getAsFile(uri: Uri, context: Context, overwrite: Boolean, prefix: String = "TRIMMER_SOURCE"): File? {
            // Scheme-less and file URIs are used in place and never copied; if the file is missing
            // the result is null.
            if (uri.scheme == null || uri.scheme == "file") {
                return uri.path?.let { File(it) }?.takeIf { it.exists() }
            }
            // The name comes from the hash of the last path segment, so URIs with the same last
            // segment share one cache file; without overwrite an existing copy is reused as it is.
            val target = File(context.cacheDir, "$prefix${uri.lastPathSegment?.hashCode() ?: 0}.mp4")
            if (target.exists() && !overwrite) return target
            return try {
                // If the resolver gives a null stream nothing is copied, and the result then
                // depends on whether an earlier copy exists.
                context.contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(target).use { output -> input.copyTo(output) }
                }
                target.takeIf { it.exists() }
            } catch (e: Exception) {
                Timber.e(e, "K4LVideoTrimmer: unable to copy $uri")
                null
            }
        }
    }
}
