/*
 * Connects a creator web page to the native upload flow. Media from the page (a URL, a base64 data
 * URI or clip data) is saved as a local content URI and stored on the fragment as chooser, cover
 * or trimmed-video events. Later upload requests read those events and upload the files to
 * presigned URLs, but only after the creator confirms in a dialog. While that dialog is open,
 * outgoing messages are held in a queue; every upload path ends by setting needToQueueMessages to
 * false, and that setter sends them on to the controller. The class also builds video trim
 * metadata as JSON and checks whether a post is still awaiting content validation.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.viewmodels

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.CreatorWebViewFragment
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.enums.UriType
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.ChooserResultsEvent
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.CoverChosenEvent
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.TrimmedVideoEvent
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataModel
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.ltk.LtkSaveViewModel
import com.cyrorio.liketoknowit.publisher_flow.ltk.UploadIndicatorType
import com.cyrorio.liketoknowit.publisher_flow.media.BoundedBitmapDecoder
import com.cyrorio.liketoknowit.publisher_flow.media.MediaStoreUtilities
import com.cyrorio.liketoknowit.publisher_flow.model.VideoMetadata
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publisher_flow.polling.VideoPollingManager
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.mappers.toLtkDataLtks
import common.CoroutineScope
import common.extensions.KotlinExtensions.nullIfBlank
import api.posts.Posts
import models.createpost.mediapayload.UploadMediaDataPayloadImage
import models.createpost.mediapayload.UploadMediaDataPayloadVideo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.ExecutionException

/**
 * The flags are Compose MutableState so that composables reading them recompose when they change;
 * controller is the fragment whose chooserResultsEvent, coverChosenEvent and trimmedVideoEvent
 * fields this class both reads and writes.
 */
class CreatorWebViewVM(
    val controller: CreatorWebViewFragment,
    var webView: WebView? = null,
    var env: String? = null,
    var showMediaButton: MutableState<Boolean> = mutableStateOf(PublisherFlowConfig.showMediaButton),
    val showMenu: MutableState<Boolean> = mutableStateOf(false),
    val showPublishIndefiniteSnackbar: MutableState<Boolean> = mutableStateOf(PublisherFlowConfig.publishIndefiniteSnackbar),
) : KoinComponent {

    /**
     * Messages are delivered only when this is set to false, and they go out in the order they
     * were queued; any upload path that never sets it to false leaves its messages held.
     */
    var needToQueueMessages: Boolean = false
        set(value) {
            field = value
            // Setting true only marks the queue as active; setting false flushes whatever is
            // queued, even if the flag was already false.
            if (value == false) {
                queuedMessages.forEach { message ->
                    controller.postMessage(message)
                }
                queuedMessages.clear()
            }
        }
    /**
     * Set to true only when the creator taps the left (Cancel) button, and reset to false each
     * time the permission dialog is shown again.
     */
    var canceledUpload = false
    /**
     * True from the moment the permission dialog opens until the creator confirms or dismisses the
     * cancellation notice; the queue loop in queueMessage keeps waiting only while this is true.
     */
    var isAskingCreatorForUploadPermission = false
    private var queuedMessageTimeoutJob: Job? = null
    private val videoPollingManager: VideoPollingManager by inject()
    private val ltksRepository: LtksRepository by inject()
    internal val ltksFetcher: LtksFetcher by inject()

    /**
     * When the fragment is detached, the app's latest activity is used instead; the non-safe cast
     * throws if that activity is not a FragmentActivity.
     */
    val activity: FragmentActivity = controller.activity ?: RsApplication.appBase.latestActivity as FragmentActivity

    private val queuedMessages = mutableListOf<String>()
    /**
     * Poll interval in milliseconds for the queue loop; with queueTimeout of 2000 this gives 2000
     * / 50 = 40 countdown steps.
     */
    internal val queueLoopDelay = 50.toLong()
    private val queueTimeout = 2_000.toLong()

    /**
     * The callback gets null when the post appears among the author's pending-validation posts (at
     * most 24 are fetched), and gets the fetched post when it does not appear or the request
     * throws; it is never called if the id is blank, no FragmentActivity exists, or no post or
     * profile id is found.
     */
    fun fetchPostsInProcess(ltkId: String?, isPostInProcess: ((LtkWithPublisher?) -> Unit)) {
        val activity: FragmentActivity? = RsApplication.appBase.latestActivity as? FragmentActivity
        activity?.apply {
            lifecycleScope.launch {
                ltkId?.nullIfBlank()?.let { postId ->
                    fetchLtk(postId) { ltkWithPublisher ->
                        ltkWithPublisher?.publisher?.profile?.id?.let { profileId ->
                            CoroutineScope.ioScope.launch {
                                try {
                                    val response = ltksFetcher.getPostsFromV3PostsApi(
                                        includes = listOf(
                                            Posts.Companion.Includes.PROFILES,
                                            Posts.Companion.Includes.MEDIA_OBJECTS
                                        ),
                                        profiles = listOf(profileId),
                                        limit = 24,
                                        state = "publish_pending_content_validation",
                                    )

                                    response?.let {
                                        // Matching is by the original ltkId against the ids mapped
                                        // out of the pending-validation response.
                                        if (it.toLtkDataLtks().firstOrNull { ltk -> ltk.id == ltkId } != null) {
                                            isPostInProcess(null)
                                        } else {
                                            isPostInProcess(ltkWithPublisher)
                                        }
                                    }
                                } catch (t: Exception) {
                                    Timber.d("fetchPostsInProcess -> Error: ${t.message}")
                                    isPostInProcess(ltkWithPublisher)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the first post-with-publisher built from the response, or null when no
     * FragmentActivity is available or mapping throws ClassCastException; when the response has no
     * data the callback is not called at all.
     */
    fun fetchLtk(ltkId: String, runWhenDone: ((LtkWithPublisher?) -> Unit)) {
        val activity: FragmentActivity? = RsApplication.appBase.latestActivity as? FragmentActivity
        activity?.apply {
            lifecycleScope.launch {
                val ltksResponse =
                    ltksRepository.fetchPostsByPostIds(listOf(ltkId))
                // Only the mapping is guarded; an exception thrown by fetchPostsByPostIds itself
                // is not caught here.
                try {
                    ltksResponse.data?.let { resp ->
                        runWhenDone(LtksMainDelta().fromV3PostsResponse(resp).getLtksWithPublisher().firstOrNull())
                    }
                } catch (e: ClassCastException) {
                    Timber.e("error : ${e.message}")
                    runWhenDone(null)
                }
            }
        } ?: run {
            runWhenDone(null)
        }
    }

    /**
     * Confirming starts the video path when a video URL exists and the image path otherwise.
     * Cancelling shows a notice and releases queued messages right away, without waiting for that
     * notice to be dismissed.
     */
    internal fun askForUploadPermission(imageDestUrl: String, videoDestUrl: String?, postId: String?) {
        isAskingCreatorForUploadPermission = true
        canceledUpload = false

        YesNoMaybeDialog(
            activity,
            runOnRight = {
                isAskingCreatorForUploadPermission = false
                videoDestUrl?.let {
                    // The asking flag is cleared before uploading starts, so a running queue loop
                    // ends on its next pass.
                    doUploadVideo(imageDestUrl, videoDestUrl, postId)
                } ?: doUploadImage(imageDestUrl, postId)
            },
            runOnLeft = {
                canceledUpload = true
                YesNoMaybeDialog(
                    activity,
                    message = activity.getString(R.string.your_upload_has_been_cancelled_and_your_post_will_not_be_published),
                    title = activity.getString(R.string.uploading_media),
                    rightButtonText = activity.getString(R.string.ok),
                    runOnRight = {
                        isAskingCreatorForUploadPermission = false
                    },
                )
                needToQueueMessages = false
            },
            title = activity.getString(R.string.uploading_media),
            message = if (videoDestUrl != null) activity.getString(R.string.we_re_about_to_upload_your_cover_and_video_to_our_servers_proceed) else activity.getString(
                R.string.we_re_about_to_upload_your_image_to_our_servers_proceed
            ),
            rightButtonText = activity.getString(R.string.ok),
            leftButtonText = activity.getString(R.string.cancel),
            highlightButton = HighlightButton.RIGHT,
        )
    }

    /**
     * The presigned URL comes from the first media object and the image from the current chooser
     * result; if either is missing or anything throws, the queue is released and no dialog is
     * shown.
     */
    fun handleUploadImageRequest(data: UploadMediaDataPayloadImage) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            @Suppress("TooGenericExceptionCaught")
            try {
                val imageDestUrl = data.data?.payload?.mediaObjects?.firstOrNull()?.uploadAuth?.presignedUploadUrl ?: run {
                    needToQueueMessages = false
                    return@launch
                }

                val uri = controller.chooserResultsEvent?.uri ?: run {
                    needToQueueMessages = false
                    return@launch
                }

                // uploadImage reads coverChosenEvent, so the chosen image has to become the cover
                // before the upload is confirmed.
                controller.coverChosenEvent = CoverChosenEvent(uri)
                val postId = data.data?.payload?.postId?.value

                askForUploadPermission(imageDestUrl, null, postId)
            } catch (e: Exception) {
                needToQueueMessages = false
            }
        }
    }

    /**
     * Each upload uses a fresh save view model with an empty draft; the queue is released whether
     * the upload succeeds or fails.
     */
    private fun doUploadImage(imageDestUrl: String, postId: String?) {
        val viewModel = LtkSaveViewModel()
        viewModel.draftData = DraftDataModel()
        uploadImage(imageDestUrl, viewModel, postId) {
            needToQueueMessages = false
        }
    }

    /**
     * The video URL comes from the first media object and the cover URL from its first thumbnail;
     * the cover file is whatever coverChosenEvent already holds, since it is not set here.
     */
    fun handleUploadVideoRequest(data: UploadMediaDataPayloadVideo) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            @Suppress("TooGenericExceptionCaught")
            try {
                val videoDestUrl = data.data?.payload?.mediaObjects?.firstOrNull()?.uploadAuth?.presignedUploadUrl ?: run {
                    needToQueueMessages = false
                    return@launch
                }

                val imageDestUrl = data.data?.payload?.mediaObjects?.firstOrNull()?.thumbnails?.firstOrNull()?.uploadAuth?.presignedUploadUrl ?: run {
                    needToQueueMessages = false
                    return@launch
                }

                val postId = data.data?.payload?.postId?.value

                askForUploadPermission(imageDestUrl, videoDestUrl, postId)
            } catch (e: Exception) {
                needToQueueMessages = false
            }
        }
    }

    /**
     * Runs in order: the cover first, the video only if the cover succeeded, and polling only
     * after the video succeeds; the queue is released on every branch.
     */
    private fun doUploadVideo(coverDestUrl: String, videoDestUrl: String, postId: String?) {
        val viewModel = LtkSaveViewModel()
        viewModel.draftData = DraftDataModel()
        uploadImage(coverDestUrl, viewModel, postId) {
            if (it) {
                uploadVideo(videoDestUrl, viewModel, postId) {
                    if (it) {
                        videoPollingManager.startPolling(activity)
                    }
                    needToQueueMessages = false
                }
            } else {
                needToQueueMessages = false
            }
        }
    }

    /**
     * The trimmed and untrimmed locations both get the same URI, or Uri.EMPTY when no
     * trimmed-video event exists.
     */
    private fun uploadVideo(videoDestUrl: String, viewModel: LtkSaveViewModel, postId: String?, runWhenDone: ((Boolean) -> Unit)) {
        viewModel.draftData.localTrimmedVideoLocation = controller.trimmedVideoEvent?.uri ?: Uri.EMPTY
        viewModel.draftData.localUntrimmedVideoLocation = controller.trimmedVideoEvent?.uri ?: Uri.EMPTY
        viewModel.draftData.videoUploadUrl = videoDestUrl
        viewModel.intendToPublish = true
        viewModel.uploadVideo(
            activity,
            postId = postId,
            runOnUploadError = {
                runWhenDone(false)
            }) {
            runWhenDone(true)
        }
    }

    /**
     * The cover URI serves as both thumbnail and hero image; heroImage becomes an empty string
     * when no cover was chosen.
     */
    private fun uploadImage(imageDestUrl: String, viewModel: LtkSaveViewModel, postId: String?, runWhenDone: ((Boolean) -> Unit)) {
        viewModel.draftData.imageUploadUrl = imageDestUrl
        viewModel.draftData.localThumbnailLocation = controller.coverChosenEvent?.uri ?: Uri.EMPTY
        viewModel.draftData.localHeroImageLocation = controller.coverChosenEvent?.uri ?: Uri.EMPTY
        viewModel.draftData.draftLtk.heroImage = controller.coverChosenEvent?.uri?.toString() ?: ""
        viewModel.intendToPublish = true
        viewModel.uploadImage(
            activity,
            postId = postId,
            runOnUploadError = {
                runWhenDone(false)
            }) {
            runWhenDone(true)
        }
    }

    /**
     * Each call adds the message and restarts the timeout loop, so only one loop exists at a time.
     */
    fun queueMessage(json: String) {
        queuedMessages.add(json)

        queuedMessageTimeoutJob?.cancel()

        // For example, 2000 / 50 = 40 passes of 50 ms each.
        var timeout = queueTimeout / queueLoopDelay
        queuedMessageTimeoutJob = activity.lifecycleScope.launch {
            // If the permission dialog is not open when this runs, the body never executes and the
            // queue is flushed at once. While the dialog is open it waits in 50 ms steps; once the
            // flag clears, the next pass decrements timeout and the condition then fails.
            while (timeout > 0 && needToQueueMessages && isAskingCreatorForUploadPermission) {
                delay(queueLoopDelay)
                if (isAskingCreatorForUploadPermission.not()) {
                    timeout--
                }
            }
            needToQueueMessages = false
        }
    }

    /**
     * submit().get() blocks the calling thread until Glide has loaded the bitmap; the saved
     * image's URI then becomes both the chooser result and the cover, which is what
     * handleUploadImageRequest and uploadImage read.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun stuffImageFromUrl(imageUri: String, context: Context) {
        Timber.d("creatorWebView: stuffImageFromUrl()")
        val bitmap: Bitmap = Glide.with(context)
            .asBitmap()
            .load(imageUri)
            .submit()
            .get()

        // The millisecond timestamp gives each saved image its own title.
        MediaStoreUtilities.insertImage(
            "LTK Edited Image ${System.currentTimeMillis()}",
            bitmap,
            context,
            { uriString ->
                Timber.d("creatorWebView: stuffImageFromUrl() -> cover & chooser, uri: ${uriString.take(60)}")
                // The event is built around an empty Intent, and its uri is assigned afterwards.
                ChooserResultsEvent(Intent()).let { event ->
                    event.uri = uriString.toUri()
                    controller.chooserResultsEvent = event
                }
                controller.coverChosenEvent = CoverChosenEvent(uriString.toUri())
            },
        )
    }

    /**
     * Only "data" URIs are handled; the text after the first "base64," is decoded. For example,
     * "data:image/png;base64,AAAA" yields "AAAA". Blank input, bad base64 or a failed decode saves
     * nothing and sets no events.
     */
    fun stuffImageFromBase64(dataPayload: String?, context: Context) =
        dataPayload?.nullIfBlank()?.let { dataUri ->
            Timber.d("creatorWebView: stuffImageFromBase64()")
            if (getUriType(dataUri) == UriType.IMAGE) {
                // When the marker is missing, the default empty string makes the isNotBlank check
                // skip decoding.
                val base64Part = dataUri.substringAfter("base64,", "")
                if (base64Part.isNotBlank()) {
                    val bytes = try {
                        Base64.decode(base64Part, Base64.DEFAULT)
                    } catch (ex: IllegalArgumentException) {
                        Timber.w("creatorWebView: stuffImageFromBase64() invalid base64 payload")
                        return@let
                    }
                    // A null result from the decoder means nothing is inserted and the events are
                    // left unchanged.
                    BoundedBitmapDecoder.decodeByteArray(bytes)?.let { bitmap ->
                        MediaStoreUtilities.insertImage(
                            "LTK Edited Image ${System.currentTimeMillis()}",
                            bitmap,
                            context,
                            { uriString ->
                                Timber.d("creatorWebView: stuffImageFromBase64() -> cover & chooser, uri: ${uriString.take(60)}")
                                ChooserResultsEvent(Intent()).let { event ->
                                    event.uri = uriString.toUri()
                                    controller.chooserResultsEvent = event
                                }
                                controller.coverChosenEvent = CoverChosenEvent(uriString.toUri())
                            },
                        )
                    }
                }
            }
        }

    /**
     * Collects the non-null item URIs in item order; a null clipData gives an empty list.
     */
    fun getClipDataUris(clipData: ClipData?) =
        clipData?.let {
            mutableListOf<Uri>().also { list ->
                for (i in 0 until it.itemCount) {
                    val item: ClipData.Item? = it.getItemAt(i)
                    item?.let {
                        it.uri?.let { uri ->
                            list.add(uri)
                        }
                    }
                }
            }
        } ?: emptyList()

    /**
     * The MIME type from the content resolver is lowercased before matching, so "IMAGE/JPEG" maps
     * to IMAGE. The image prefix is checked before the approved video types. A missing or
     * unrecognised type gives null.
     */
    fun mediaType(uri: Uri, context: Context): UploadIndicatorType? =
        with(context.applicationContext.contentResolver) {
            getType(uri)?.let { mimeType ->
                when {
                    mimeType.lowercase().startsWith("image/") -> UploadIndicatorType.IMAGE
                    DraftDataViewModel.isApprovedVideoType(mimeType.lowercase()) -> UploadIndicatorType.VIDEO
                    else -> null
                }
            }
        }

    /**
     * Returns the text after the last dot of the display name, so "clip.final.mp4" gives "mp4",
     * while a name with no dot is returned whole. A null cursor or any exception, such as an empty
     * cursor or a missing name column, gives null.
     */
    @Suppress("TooGenericExceptionCaught")
    fun extension(uri: Uri, context: Context): String? =
        try {
            val cursor =
                context.applicationContext.contentResolver.query(uri, null, null, null, null)
                    ?: return null

            cursor.use { c ->
                c.moveToFirst()
                val nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)

                c.getString(nameIndex).split(".").lastOrNull()
            }
        } catch (ex: Exception) {
            null
        }

    /**
     * Returns the first URI whose type is image or video, or null when none match.
     */
    fun findImageOrVideo(uris: List<Uri>, context: Context) =
        uris.find {
            val type = mediaType(it, context)
            type == UploadIndicatorType.IMAGE || type == UploadIndicatorType.VIDEO
        }

    /**
     * Downloads on the calling thread into the cache directory. On any failure the trimmed-video
     * event is still set, but with Uri.EMPTY and a (0, 0) range.
     */
    fun stuffVideoFromUrl(videoUri: String, context: Context) {
        Timber.d("creatorWebView: stuffVideoFromUrl()")
        val randomUuidString = UUID.randomUUID().toString()

        val downloadedVideoFromUri = try {
            val url = URL(videoUri)
            val httpURLConnection = (url.openConnection() as HttpURLConnection)
            httpURLConnection.doInput = true
            httpURLConnection.connect()
            val inputStream = httpURLConnection.inputStream
            // The random UUID prefix gives each download its own file name in the cache.
            val tempFile = File(context.cacheDir, "${randomUuidString}_downloaded_video.mp4")
            val bufferSize = 1024 * 1024

            FileOutputStream(tempFile).use { tempVideo ->
                val buffer = ByteArray(bufferSize)
                var bytesRead = 0

                // read returns -1 at end of stream, and only bytesRead bytes are written because
                // the last chunk is usually shorter than the 1 MiB buffer.
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    tempVideo.write(buffer, 0, bytesRead)
                }

                tempVideo.flush()
            }

            tempFile
        } catch (ex: Exception) {
            Timber.e(ex)
            null
        }

        Timber.d("creatorWebView: stuffImageFromBase64() -> trimmerEvent, video:  ${downloadedVideoFromUri?.absolutePath?.take(60)}")

        controller.trimmedVideoEvent =
            TrimmedVideoEvent(
                downloadedVideoFromUri?.absolutePath?.toUri() ?: Uri.EMPTY,
                Pair(0F, 0F),
            )
    }

    /**
     * Builds the metadata JSON. muted is always false; trimmed is true when the full-range
     * positions from the range seekbar differ from the trimmer's thumb positions.
     */
    fun getVideoEditingMetadata(): String {
        val videoMetadata = VideoMetadata()

        videoMetadata.muted = false

        // The full window runs from the seekbar's left edge to its right edge minus the width of
        // the second thumb.
        val minThumbPosition = controller.rangeSeekbarView?.left ?: 0F
        val maxThumbSize = controller.rangeSeekbarView?.thumbs?.getOrNull(1)?.width ?: 0
        val maxThumbPosition = (controller.rangeSeekbarView?.right?.toFloat() ?: 0F) - maxThumbSize

        val positions = Pair(minThumbPosition.toFloat(), maxThumbPosition.toFloat())

        // The elvis operator binds tighter than !=, so when no trimmer exists, the pair is
        // compared against false and trimmed becomes true.
        videoMetadata.trimmed = positions != controller.viewPager?.trimmer?.thumbPositions ?: false

        videoMetadata.selectedCover = controller.viewPager?.cover?.hasUserSelectedCover()

        var selectedVideoDuration = controller.viewPager?.cover?.selectedVideoTrimDuration
        val playerDuration = controller.viewPager?.trimmer?.trimmerView?.videoView?.player?.duration ?: 0L

        // Here the duration is recomputed by scaling the player duration by the trimmer window's
        // share of the full window. For example, a 250 window out of 1000 with a player duration
        // of 60000 gives 15000.
        if (selectedVideoDuration != null && (Long.MAX_VALUE - 1_000 <= selectedVideoDuration || playerDuration != 0.toLong())) {
            val originalWindowSize = (positions.second - positions.first)

            val trimmerWindowSize = with (controller.viewPager?.trimmer?.thumbPositions ?: Pair(0f, 0f)) {
                this.second - this.first
            }
            val ratio = (trimmerWindowSize / originalWindowSize)

            selectedVideoDuration = (playerDuration * ratio).toLong()
        }

        videoMetadata.videoLength = selectedVideoDuration

        Timber.d("video editing metadata ${GsonRs.gsonRs.toJson(videoMetadata)}")

        return GsonRs.gsonRs.toJson(videoMetadata)
    }

    fun getUriType(uri: String): UriType? =
        when (uri.split(":").firstOrNull()?.lowercase()) {
            "blob" -> UriType.BLOB
            "data" -> UriType.IMAGE
            "http", "https" -> UriType.URL
            else -> null
        }
}
