/*
 * Extracts thumbnail bitmaps from a video URI: either a strip of evenly spaced frames sized to fit
 * a timeline, or one frame at a requested time. Both public entry points run on an IO coroutine.
 * setup reads the metadata, checks it with the caller's predicate and derives size, count and
 * timestamps into Data. Frames then come from MediaMetadataRetriever or FrameGrabber, with the
 * other one as fallback. Frames collect in the shared bitmaps list and go to onFinished on the
 * main dispatcher, while progress goes to the callback if one is given, else to BaseActivity's
 * progress bar.
 */
package com.cyrorio.liketoknowit.publisher_flow.media

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC
import android.net.Uri
import androidx.core.graphics.scale
import androidx.core.net.toFile
import androidx.lifecycle.LifecycleCoroutineScope
import com.fullstory.FS
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.publisher_flow.framegrabber.src.com.tam.media.FrameGrabber
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.K4LVideoTrimmer
import com.cyrorio.liketoknowit.video.VideoManager
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * A timelineHeightInPixels of zero makes setData use the video's own size and a single thumbnail.
 * A null showProgressCallback routes progress to the activity instead.
 */
class GetThumbnails(
    private val context: Context,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val uri: Uri,
    private val timelineHeightInPixels: Int,
    private val timelineWidthInPixels: Int,
    private val showProgress: Boolean = false,
    private val showProgressCallback: ((max: Int, progress: Int) -> Unit)? = null,
    private val metaDataIsOk: (metaData: MetaData) -> Boolean,
    private val onDataSet: ((data: Data) -> Unit)? = {},
    private val onFinished: (List<Bitmap>) -> Unit,
    private val onError: (() -> Unit)? = {}
) : KoinComponent {
    private val videoManager by inject<VideoManager>()
    private val metaData = MetaData()
    private val data = Data()
    // A new FrameGrabber is created on every useFrameGrabber call.
    private var frameGrabber: FrameGrabber? = null
    // Shared output list, cleared by setup and again by useFrameGrabber, so the fallback pass
    // never mixes with frames from a pass that failed partway.
    private val bitmaps = mutableListOf<Bitmap>()

    // Trims or pads the list so it holds exactly thumbnailCount entries.
    private fun fillBitmaps(bitmaps: MutableList<Bitmap>): MutableList<Bitmap> {
        // For example, with thumbnailCount 5, seven frames are cut to the first five, and three
        // frames are padded by repeating the last one twice. An empty list stays empty, since both
        // fallbacks are null.
        if (bitmaps.size > data.thumbnailCount) {
            return bitmaps.subList(0, data.thumbnailCount)
        }
        if (bitmaps.size < data.thumbnailCount) {
            val size = data.thumbnailCount - bitmaps.size
            repeat (size) {
                (bitmaps.lastOrNull() ?: this.bitmaps.firstOrNull())?.let { bitmaps.add(it)}
            }
        }
        return bitmaps
    }

    fun grabFrames() {
        lifecycleScope.launch(Dispatchers.IO) {
            if (!setup()) {
                return@launch
            }

            if (showProgress && videoManager.isBackgrounded.not()) {
                // When the callback is null, invoke?. yields null, so the Elvis branch sets the
                // activity's progress and then shows its bar. A non-null callback returns Unit,
                // which skips that branch.
                showProgressCallback?.invoke(data.thumbnailCount - 1, 0) ?: setProgress(data.thumbnailCount - 1, 0).also{showProgressBar()}
            }

            try {
                // The retriever is tried first, and FrameGrabber runs if it throws or yields
                // nothing. Fallback errors are only logged, so onFinished still runs with whatever
                // was collected.
                grabFramesWithMediaMetadataRetriever(false)
                if (bitmaps.isEmpty()) {
                    try {
                        useFrameGrabber()
                    } catch (e: Exception) {
                        showDebugToast("ERROR")
                        Timber.e(e, "Unable to get frames")
                    }
                }
            } catch (e: Exception) {
                try {
                    useFrameGrabber()
                } catch (e: Exception) {
                    showDebugToast("ERROR")
                    Timber.e(e, "Unable to get frames")
                }
            }

            // Posts to Main from the IO coroutine, hides the bar and waits a fixed 500 ms before
            // delivering the padded or trimmed list.
            lifecycleScope.launch(Dispatchers.Main) {
                if (showProgress && videoManager.isBackgrounded.not()) {
                    hideProgressBar()
                }
                delay(500)
                onFinished(fillBitmaps(bitmaps))
            }
        }
    }

    // Uses the reverse order of grabFrames: FrameGrabber first, then the retriever with
    // OPTION_CLOSEST_SYNC. A failed setup reports onError instead of onFinished.
    fun grabAFrame(atMs : Long) {
        lifecycleScope.launch(Dispatchers.IO) {
            val ok = setup()
            if (ok.not()) {
                lifecycleScope.launch(Dispatchers.Main) { onError?.invoke() }
                return@launch
            }

            // Replaces the times computed by setData with the single requested time. The result is
            // passed without fillBitmaps.
            data.times = mutableListOf(atMs)
            try {
                useFrameGrabber()
                if (bitmaps.isEmpty()) {
                    try {
                        grabFramesWithMediaMetadataRetriever(true)
                    } catch (e: Exception) {
                        showDebugToast("ERROR")
                        Timber.e(e, "Unable to get frames")
                    }
                }
            } catch (e: Exception) {
                try {
                    grabFramesWithMediaMetadataRetriever(true)
                } catch (e: Exception) {
                    Timber.e(e, "Unable to get a single frame")
                }
            }

            lifecycleScope.launch(Dispatchers.Main) { onFinished(bitmaps) }
        }
    }

    private fun grabFramesWithMediaMetadataRetriever(useSlowMethod : Boolean){
        val mediaMetadataRetriever = MediaMetadataRetriever()
        mediaMetadataRetriever.setDataSource(context, uri)
        // Times are stored in milliseconds and multiplied by 1000 because getFrameAtTime takes
        // microseconds. A null frame is skipped, so the list can be shorter than times.
        data.times.forEachIndexed { index, it ->
            var bitmap = if (useSlowMethod) {
                mediaMetadataRetriever.getFrameAtTime(it * 1000L,OPTION_CLOSEST_SYNC)
            } else {
                mediaMetadataRetriever.getFrameAtTime(it * 1000L)
            }
            bitmap?.let {bitmapValue ->
                if (bitmapValue.width != data.thumbnailWidth || bitmapValue.height != data.thumbnailHeight) {
                    val scaledBitmap = bitmapValue.scale(data.thumbnailWidth, data.thumbnailHeight)
                    FS.bitmap_recycle(bitmapValue)
                    bitmap = scaledBitmap
                }
                bitmap?.let {
                    bitmaps.add(it)
                    if (showProgress && videoManager.isBackgrounded.not()) {
                        // Progress counts collected frames as index + 1 against the same max used
                        // when the bar was first set.
                        showProgressCallback?.invoke(data.thumbnailCount - 1, index + 1) ?: setProgress(data.thumbnailCount - 1, index + 1)
                    }
                }
            }

        }
        mediaMetadataRetriever.release()
    }
    // FrameGrabber needs a file path and target size before init, which setupFrameGrabber supplies
    // from the URI and Data.
    private fun useFrameGrabber() {
        setupFrameGrabber()
        bitmaps.clear()
        repeat(data.times.size) { index ->
            data.times[index].let {
                val bitmap = frameGrabber?.getFrameAtTime(it * 1000L)
                bitmap?.let {
                    bitmaps.add(it)
                    if (showProgress && videoManager.isBackgrounded.not()) {
                        showProgressCallback?.invoke(data.thumbnailCount - 1, index + 1) ?: setProgress(data.thumbnailCount - 1, index + 1)
                    }
                }
            }
        }
        frameGrabber?.release()
    }

    // Debug toasts are disabled.
    private fun showDebugToast(msg: String)
    {
    }

    // Steps run in order: clear, read metadata, apply the caller's predicate, then derive Data. An
    // early false leaves Data untouched.
    private fun setup(): Boolean {
        bitmaps.clear()
        if (getMetadata().not()) {
            return false
        }
        if (metaDataIsOk(metaData).not()) return false
        setData()
        return true
    }

    private fun setupFrameGrabber() {
        frameGrabber = FrameGrabber()
        // File URIs convert directly, and other schemes are resolved to a file by
        // K4LVideoTrimmer.getAsFile.
        val file = if (uri.scheme == "file") {
            uri.toFile()
        } else {
            K4LVideoTrimmer.getAsFile(uri, context,false)
        }
        frameGrabber?.setDataSource(file?.absolutePath)
        frameGrabber?.setTargetSize(data.thumbnailWidth, data.thumbnailHeight)
        frameGrabber?.init()
    }

    private fun getMetadata(): Boolean {
        val metaDataRetriever = MediaMetadataRetriever()
        return try {
            metaDataRetriever.setDataSource(context, uri)
            // Missing keys default to "0". A non-numeric value throws, and the catch below posts
            // onError and returns false.
            metaData.rotation =
                (metaDataRetriever.extractMetadata(METADATA_KEY_VIDEO_ROTATION) ?: "0").toInt()
            metaData.metaHeight =
                (metaDataRetriever.extractMetadata(METADATA_KEY_VIDEO_HEIGHT) ?: "0").toInt()
            metaData.metaWidth =
                (metaDataRetriever.extractMetadata(METADATA_KEY_VIDEO_WIDTH) ?: "0").toInt()
            metaData.videoLengthInMs =
                (metaDataRetriever.extractMetadata(METADATA_KEY_DURATION) ?: "0").toLong()
            metaData.hasVideo =
                metaDataRetriever.extractMetadata(METADATA_KEY_HAS_VIDEO).equals("yes")
            // For a rotation other than 0 or 180, width and height are swapped so that videoWidth
            // and videoHeight match the displayed orientation. For example, 1920x1080 at rotation
            // 90 becomes 1080 wide and 1920 tall.
            metaData.videoHeight =
                if (metaData.rotation == 0 || metaData.rotation == 180) metaData.metaHeight else metaData.metaWidth
            metaData.videoWidth =
                if (metaData.rotation == 0 || metaData.rotation == 180) metaData.metaWidth else metaData.metaHeight
            true
        } catch (e: Exception) {
            lifecycleScope.launch(Dispatchers.Main) { onError?.invoke() }
            false
        } finally {
            // Releases the retriever on both the success and the failure path.
            metaDataRetriever.release()
        }
    }

    private fun setData(){
        if(timelineHeightInPixels != 0) {
            data.thumbnailHeight = timelineHeightInPixels
            // Width keeps the video's aspect ratio at the timeline height. For example, height 100
            // on a 1080x1920 video gives 56. A timeline 1000 wide then needs ceil(17.86) = 18
            // thumbnails, and a 9000 ms video gives an interval of 500 and times 0, 500 … 8500.
            data.thumbnailWidth =
                (data.thumbnailHeight * (metaData.videoWidth.toFloat() / metaData.videoHeight)).toInt()
            data.thumbnailCount = ceil(timelineWidthInPixels.toFloat() / data.thumbnailWidth).toInt()
            data.interval = metaData.videoLengthInMs / data.thumbnailCount
            data.times = MutableList(data.thumbnailCount) { index -> index * data.interval }
        } else {
            // times is left as it was, and grabAFrame supplies its own single timestamp.
            data.thumbnailHeight = metaData.videoHeight
            data.thumbnailWidth = metaData.videoWidth
            data.thumbnailCount = 1
        }
        // Runs on the IO dispatcher's thread, because setup is called from the IO coroutine.
        onDataSet?.invoke(data)
    }

    private fun showProgressBar() {
        // Each progress helper does nothing under ABTest.isCreatorWeb(), or when the context isn't
        // a BaseActivity, and otherwise posts to Main.
        if(ABTest.isCreatorWeb()) return
        lifecycleScope.launch(Dispatchers.Main) { (context as? BaseActivity)?.showProgressBar() }
    }

    private fun hideProgressBar() {
        if(ABTest.isCreatorWeb()) return
        lifecycleScope.launch(Dispatchers.Main) { (context as? BaseActivity)?.hideProgressBar() }
    }

    private fun setProgress(max: Int, progress: Int) {
        if(ABTest.isCreatorWeb()) return
        lifecycleScope.launch(Dispatchers.Main) { (context as? BaseActivity)?.setProgress(max,progress) }
    }

    // Derived sizes in pixels, plus timestamps and interval in milliseconds, filled by setData and
    // read by both grabbing paths.
    inner class Data {
        var thumbnailHeight = 0
        var thumbnailWidth = 0
        var thumbnailCount = 0
        var interval: Long = 0
        var times: List<Long> = mutableListOf()
    }

    // metaHeight and metaWidth are the raw values, while videoHeight and videoWidth are corrected
    // for rotation.
    inner class MetaData {
        var metaHeight = 0
        var metaWidth = 0
        var rotation = 0
        var videoHeight = 0
        var videoWidth = 0
        var videoLengthInMs = 0L
        var hasVideo = false
    }
}
