/*
 * Hosts the web publishing page in a WebView and links it to native media tools. Page messages
 * arrive through the postMessage JavaScript interface, are filtered by host and type, and then
 * open the native chooser, open the trim-and-cover pager or leave the screen. Results go back to
 * the page through the WebView file callback or through scripts built from the companion's
 * templates. The state these paths share lives in fields such as uploadEditMessageType,
 * chooserResultsEvent, trimmedVideoEvent, coverChosenEvent and viewPager, and several bus
 * subscribers update it, so the bus stays registered from onAttach to onDetach. After a post it
 * shows a toast or a custom snackbar that can open the post, the scheduled list or the share flow.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.net.Uri.EMPTY
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import applicationstorage.ApplicationStorage
import com.fullstory.FS
import com.google.android.material.snackbar.Snackbar
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIfEmpty
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.UploadEntity
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.datadog.DatadogWebViewInstrumentation
import com.cyrorio.liketoknowit.bukimi.createpostpayload.BukimiCreatePostPayload
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.databinding.CreatorWebviewLayoutBinding
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.LtkWebApiHelper
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.createpost.delegates.BackPressDelegate
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooser
import com.cyrorio.liketoknowit.publisher_flow.createpost.postpost.SharePostFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.trimmer.TrimmerFragment
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.chooser.VideoImageChooser
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.enums.MediaType
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.enums.UploadEditMessageType
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.enums.UriType
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.ChooserResultsEvent
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.CoverChosenEvent
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.ScheduledPostsSelectedEvent
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.StopEditingVideoEvent
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.TrimmedVideoEvent
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.interfaces.ControllerDelegate
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.viewmodels.CreatorWebViewVM
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.ltk.UploadIndicatorType
import com.cyrorio.liketoknowit.publisher_flow.media.MediaStoreUtilities
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publisher_flow.performance.ShareLtkFragment
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.events.PostsInProcessSelectedEvent
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadFileRequestBodyViewModel
import com.cyrorio.liketoknowit.publisher_flow.thumby.ThumbyFragment
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.K4LVideoTrimmer
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view.RangeSeekBarView
import com.cyrorio.liketoknowit.startup.ActiveUploadsStartup
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.squareup.otto.Subscribe
import common.Repo
import common.api.Api
import common.extensions.KotlinExtensions.nullIfBlank
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import models.PMData
import models.PostMessageData
import models.createpost.mediapayload.EditVideoDataPayload
import models.createpost.mediapayload.PostDataDataPayload
import models.createpost.mediapayload.UploadMediaDataPayloadImage
import models.createpost.mediapayload.UploadMediaDataPayloadVideo
import org.joda.time.LocalDate
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.io.File
import java.net.URI
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import java.util.concurrent.ExecutionException

/**
 * Implements BackPressDelegate through pressBack and ControllerDelegate through the three event
 * properties, and gets its services from Koin through inject().
 */
class CreatorWebViewFragment : BaseFragment(), BackPressDelegate, ControllerDelegate,
    KoinComponent {

    private val api: Api by inject()
    private val repo: Repo by inject()
    private val toast: ToastFactory by inject()
    private val ltkWebApiHelper: LtkWebApiHelper by inject()
    private val draftDataViewModel: DraftDataViewModel by inject()
    private val applicationStorage: ApplicationStorage by inject()

    override val trackingName: String = "/page/creator-webview"
    /**
     * No layout id is given, because the view comes from the binding inflated in onCreateView.
     */
    override val layoutResourceId: Int? = null
    lateinit var binding: CreatorWebviewLayoutBinding
    var leaveCallback: (Boolean) -> Unit = { }
    /**
     * Held from onShowFileChooser until it is answered. chooserResults and
     * sendFinalUrisAndLeaveViewPager deliver to it, and a non-OK chooser result answers it with
     * null and then clears it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Created with the fragment itself, before any view exists; onCreateView later gives it the
     * WebView.
     */
    private val viewModel = CreatorWebViewVM(this)
    private lateinit var videoImageChooser: VideoImageChooser
    var postProfileId: String? = null
    /**
     * Kept so showChooser can reopen the chooser with the page's original file chooser settings
     * after a retry or an invalid pick.
     */
    private var fileChooserParams: FileChooserParams? = null
    /**
     * Decides how sendFinalUrisAndLeaveViewPager returns results: MEDIA_UPLOAD answers the file
     * callback, and any other value posts an edit-video script. With EDIT_VIDEO, done also drops
     * the chosen cover.
     */
    private var uploadEditMessageType: UploadEditMessageType = UploadEditMessageType.OTHER
    /**
     * Set by uploadMedia from whichever payload parsed; showUploadToast reads it.
     */
    private var mediaType: MediaType = MediaType.OTHER
    /**
     * Reset on each page finish so that injectMainJs evaluates MAIN_JS again in the new document.
     */
    private var isJsInserted: Boolean = false
    /**
     * Cover produced by getFinalCover; a clear-cache message deletes it through the content
     * resolver.
     */
    private var thumbnailImageUri: Uri? = null
    private var shareLtkFragment: ShareLtkFragment? = null
    /**
     * Filled from post-data and media-upload payloads; showToPostOrPostsInProcess and
     * showShareChooser use it to find the post.
     */
    private var postId: String? = null
    /**
     * Compared in lowercase with draft and scheduled by showUploadToast, which clears it
     * afterwards.
     */
    private var postType: String? = null
    private var ltkDataLtk: LtkDataLtk? = null
    /**
     * Set only when a page finishes loading. goBackOrLeave checks it for the publish URL to choose
     * between asking the page and leaving.
     */
    private var currentWebPageUrl: String? = null
    // The page loading or shown since its load started, read by the bridge.
    @Volatile private var startedWebPageUrl: String? = null
    private var bukimiCreatePostPayload: BukimiCreatePostPayload? = null
    /**
     * Type of the last handled, not queued, message. queueMessage uses it to drop a post-data that
     * directly follows a media-upload.
     */
    private var lastMessageType: String? = null
    /**
     * Set when done hands saving to the trimmer. trimmerResults and done read it so the send
     * finishes instead of only refreshing the cover.
     */
    private var leaveAfterSending = false
    var viewPager: TrimmerCoverViewPager? = null
    /**
     * Elapsed-realtime moment after which the snackbar buttons respond again. With the 2000 ms
     * delay below, a tap at 5000 blocks further taps until after 7000.
     */
    private var snackbarActionOkAtMillis = 0L
    private val snackbarActionOkDelay = 2_000L
    private var postMediaId: String? = null
    /**
     * Read from the fragment arguments and passed to CreatorWebUrls.publishPost to build the page
     * URL.
     */
    private var postIdToEdit: String? = null

    /**
     * Given to SharePostFragment by showShare. When that fragment is dismissed, this pops it by
     * its tag and, unless the activity is finishing, reopens the share chooser through
     * removeFragment.
     */
    private val showShareOnDialogDismissed = object : DialogDismissedDelegate {
        override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {
            Timber.d("creatorWebView: SharePostFragment: dialogDismissed")
            removeFragment(
                RsApplication.appBase.latestActivity?.getString(R.string.share_post_fragment_tag)
                    ?: "",
                finishActivity
            )
        }
    }

    companion object {
        const val KEY_INTENT_EXTRA_POST_ID = "KEY_INTENT_EXTRA_POST_ID"
        const val KEY_BUKIMI_EVENT_POST_PAYLOAD = "KEY_BUKIMI_EVENT_POST_PAYLOAD"

        /**
         * Matched against the type read from the data object of each bridge message.
         */
        private const val MESSAGE_TYPE_POST_DATA = "post-data"
        private const val MESSAGE_TYPE_CLOSE_WEBVIEW = "close-webview"
        private const val MESSAGE_TYPE_CLEAR_CACHE = "clear-cache"
        private const val MESSAGE_TYPE_EDIT_VIDEO = "edit-video"
        private const val MESSAGE_TYPE_MEDIA_UPLOAD = "media-upload"

        private const val FULL_ALPHA = 255

        /**
         * Starts as a close-webview message; sendSetUploadMediaButtonJs overwrites its type and
         * payload before using it.
         */
        private fun getPostMessageData(): PostMessageData {
            return PostMessageData(
                PMData(
                    type = MESSAGE_TYPE_CLOSE_WEBVIEW
                )
            )
        }

        /**
         * Lives in the companion, so upload entities that already got a retry dialog stay
         * remembered across fragment instances; removeLastShowingDialogEntries trims the list.
         */
        var showingDialog: List<UploadEntity> = ArrayList()

        /**
         * Listens for window messages, drops any whose origin differs from the page's own, ignores
         * those with no type, and passes the rest as a JSON string to the webViewHandler bridge.
         * On ContentScriptReady it also clears a hover flag on the page's content script object.
         */
        private const val MAIN_JS = " \n" +
                "            javascript: window.creatorwebviewEmitTarget = null;\n" +
                "            window.addEventListener('message', (event) => {\n" +
                "                if (event.origin !== window.location.origin) {\n" +
                "                    return;\n" +
                "                }\n" +
                "                const {\n" +
                "                    type, data\n" +
                "                } = event.data;\n" +
                "                if (type === undefined) {\n" +
                "                    /* Unknown type, ignoring */\n" +
                "                    console.log('unknown type');\n" +
                "                    return;\n" +
                "                }\n" +
                "                if (type === 'ContentScriptReady') {\n" +
                "                    window.creatorwebviewContentScript.contentScriptMessages.hasHover = false;\n" +
                "                }\n" +
                "                window.webViewHandler.postMessage(JSON.stringify(event.data));\n" +
                "            });\n" +
                "                "


        /**
         * Format template whose %s sits inside single quotes, so the inserted message becomes a
         * JavaScript string literal. Any earlier button with the same id is removed first, so
         * running this on every page finish leaves at most one button in the publish-header-end
         * element.
         */
        private const val ADD_UPLOAD_BUTTON_JS = """
            (function() {
                const id = 'uploadButton';
                let prev = document.getElementById(id);
                if (prev != null) prev.remove();

                const button = document.createElement('button');
                button.id = id;
                button.innerText = 'Start Upload Process';
                button.classList.add('mt-5', 'btn', 'btn--block', 'btn--flat', 'btn--large', 'btn--outline', 'btn--depressed', 'loginButton')
                button.addEventListener('click', () => {
                      window.webViewHandler.postMessage('%s');
                });
                document.getElementById('publish-header-end').appendChild(button);
                                
                console.log('Loaded add_button_js script');
            })();
        """

        /**
         * Posts an edit-video message to the page with the cover uri in the first slot and the
         * video uri in the second, each inside single quotes.
         */
        private const val EDIT_VIDEO_UPLOAD_RESPONSE = """
            (function() { 
                window.postMessage(
                    {type: 'edit-video', payload: {imageUri: '%s', videoUri: '%s'}}
                )
            })();
        """

        /**
         * Posts the millisecond value from sendDebugDateToWeb as a quoted string payload.
         */
        private const val SEND_DEBUG_DATE = """
            (function() { 
                window.postMessage(
                    ({type: 'debug-date', payload: '%s'})
                )
            })();
        """

        /**
         * Has no format slots, so String.format returns it unchanged.
         */
        private const val CAN_I_CLOSE_REQUEST = """
            (function() { 
                window.postMessage(({type: 'can-i-close'}));
            }());
        """

        /**
         * The metadata goes in unquoted, so it must already be valid JavaScript such as a JSON
         * object. The '*' target lets a listener of any origin receive it.
         */
        private const val POST_VIDEO_METADATA_JS = """
            (function() { 
                window.postMessage(
                    {type: 'video-clipped', payload: %s},
                    '*'
                ) 
            })();
            """

    }

    /**
     * Called from page JavaScript through the "webViewHandler" bridge set up in
     * setWebViewSettings, with the stringified event data posted by MAIN_JS. Calls from a page
     * off the publish page's host are ignored.
     */
    @JavascriptInterface
    fun postMessage(json: String?) {
        if (Uri.parse(startedWebPageUrl ?: "").host != Uri.parse(CreatorWebUrls.publish ?: "").host) return

        Timber.d("creatorWebView: in Android: ${json?.take(100)}")

        // A null message, or one that is not a JSON object, clears lastMessageType so a later
        // post-data is not taken as following a media-upload.
        if (json == null) {
            lastMessageType = null
            return
        }

        try {
            val jsonObject = Json.parseToJsonElement(json) as? JsonObject
            if (jsonObject == null) {
                lastMessageType = null
                return
            }
            // For {"data":{"type":"edit-video"}} the element prints as "edit-video" in quotes, and
            // trimming the quotes gives edit-video. With no data object or no type, the null
            // prints as null, matches no branch, and is still stored as lastMessageType.
            val messageType = jsonObject["data"]?.jsonObject?.get("type").toString().trim('"')

            // While queuing is on, every message stops here, before the switch and before
            // lastMessageType is updated.
            if (queueMessage(messageType, json)) return

            Timber.d("creatorWebView: postMessage(), event: $messageType")

            when (messageType) {
                MESSAGE_TYPE_POST_DATA -> {
                    Timber.d("creatorWebView: MESSAGE_TYPE_POST_DATA")
                    // From here on, later messages are queued in the view model until showChooser
                    // turns queuing off.
                    viewModel.needToQueueMessages = true
                    val payload = PostDataDataPayload().fromJsonString(json)
                    postId = payload.data?.payload?.postId?.value
                    postType = payload.data?.payload?.postType
                    postProfileId = payload.data?.payload?.profileId
                    Timber.d("creatorWebView: getVideoDataPayload(), postType: $postType, media: $postMediaId")
                }
                MESSAGE_TYPE_CLOSE_WEBVIEW -> {
                    Timber.d("creatorWebView: MESSAGE_TYPE_CLOSE_WEBVIEW")
                    leaveCreatorWeb()
                }
                MESSAGE_TYPE_CLEAR_CACHE -> {
                    Timber.d("creatorWebView: MESSAGE_TYPE_CLEAR_CACHE")
                    // Removes both the trimmed video file and the cover image made while editing.
                    deleteLastTrimmedVideo()
                    deleteThumbnailImage()
                }
                MESSAGE_TYPE_MEDIA_UPLOAD -> {
                    Timber.d("creatorWebView: MESSAGE_TYPE_MEDIA_UPLOAD")
                    // Set before parsing so later results from the chooser or pager go back
                    // through the file callback.
                    uploadEditMessageType = UploadEditMessageType.MEDIA_UPLOAD
                    uploadMedia(json)
                }
                MESSAGE_TYPE_EDIT_VIDEO -> {
                    Timber.d("creatorWebView: MESSAGE_TYPE_EDIT_VIDEO")
                    // With EDIT_VIDEO, results return to the page through an edit-video script
                    // instead of the file callback.
                    uploadEditMessageType = UploadEditMessageType.EDIT_VIDEO
                    editVideo(json)
                }
            }

            lastMessageType = messageType

        } catch (e: Exception) {
            // Parse and handler failures are only logged, and lastMessageType keeps its earlier
            // value.
            Timber.e(e)
        }
    }

    /**
     * Returns true whenever queuing is on, so the caller skips the message. The message is stored
     * in the view model unless it is a post-data right after a media-upload: in that case nothing
     * is stored, but true is still returned.
     */
    private fun queueMessage(messageType: String, jsonStr: String): Boolean {
        if (viewModel.needToQueueMessages) {
            if (lastMessageType != MESSAGE_TYPE_MEDIA_UPLOAD || messageType != MESSAGE_TYPE_POST_DATA) {
                viewModel.queueMessage(jsonStr)
            }
            return true
        }

        return false
    }

    /**
     * Inflates the binding, gives its WebView to the view model, and reads the optional post id to
     * edit and the optional JSON payload, both used later by loadPublishUrl. A payload string that
     * does not decode as BukimiCreatePostPayload throws here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = CreatorWebviewLayoutBinding.inflate(inflater, container, false)
        viewModel.webView = binding.webView
        val args = arguments
        postIdToEdit = args?.getString(KEY_INTENT_EXTRA_POST_ID)
        args?.getString(KEY_BUKIMI_EVENT_POST_PAYLOAD)?.let {
            bukimiCreatePostPayload = Json.decodeFromString<BukimiCreatePostPayload?>(it)
        }

        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Registration is tied to attach and detach so the @Subscribe handlers get chooser,
            // trimmer, cover and stop-editing events while attached; a failed register or
            // unregister is ignored.
            MainBus.sBus.register(this)
        } catch (e: Exception) {
        }
    }

    override fun onDetach() {
        super.onDetach()
        try {
            MainBus.sBus.unregister(this)
        } catch (e: Exception) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FS.addClass(view, "WebPostingFlowScreen")
        FS.unmask(view)
        UIUtilities.hideSoftInputForView(view)
        // setViews loads the publish URL before the chooser is created. MAIN_JS is injected here
        // into whatever document the WebView holds, and again on each page finish.
        uiTestingStuffImage()
        setViews()
        setChooser()

        injectMainJs {
        }
    }

    private fun setChooser() {
        videoImageChooser = VideoImageChooser(requireContext())
    }

    @Subscribe
    fun stopEditingVideo(event: StopEditingVideoEvent) {
        hideLoading()
        sendFinalUrisAndLeaveViewPager(Uri.EMPTY, Uri.EMPTY)
        if (event.showChooser) showChooser()
    }

    /**
     * Null whenever no pager is showing; done reads its seek bar to tell whether the full range is
     * selected.
     */
    val trimmerView: K4LVideoTrimmer?
        get() = viewPager?.trimmer?.trimmerView

    val rangeSeekbarView: RangeSeekBarView?
        get() = trimmerView?.rangeSeekbarView

    override var trimmedVideoEvent: TrimmedVideoEvent? = null

    override var coverChosenEvent: CoverChosenEvent? = null

    override var chooserResultsEvent: ChooserResultsEvent? = null

    private fun showChooser() {
        // Turns queuing off and forgets the last type, so the next bridge message is handled
        // directly.
        viewModel.needToQueueMessages = false
        lastMessageType = null
        videoImageChooser.showChooser(fileChooserParams)
    }

    @Subscribe
    fun trimmerResults(event: TrimmedVideoEvent) {
        // Deletes the previous trimmed video's file before replacing the event, so only the newest
        // trimmed file remains. A changed thumb pair marks the new event so that done treats it as
        // a new trim.
        deleteLastTrimmedVideo()

        if (trimmedVideoEvent?.thumbPositions != event.thumbPositions) {
            event.thumbsHaveChanged = true
        }

        trimmedVideoEvent = event

        // When done handed saving to the trimmer, this result finishes the send by running done
        // again instead of refreshing the cover.
        if (leaveAfterSending) {
            leaveAfterSending = false
            done()
            return
        }

        // Otherwise the cover view reloads with the new trimmed video at its current seek
        // position.
        viewPager?.cover?.showVideoUri(
            event.uri,
            viewPager?.cover?.timelineView?.currentSeekPosition
        ) { }
    }

    @Subscribe
    fun coverResults(event: CoverChosenEvent) {
        coverChosenEvent = event
    }

    private fun deleteLastTrimmedVideo() {
        trimmedVideoEvent?.uri?.let { uri ->
            try {
                val file = File(URI.create(uri.toString()).path)
                file.delete()

            } catch (e: Exception) {
                Timber.d("creatorWebView: deleteLastTrimmedVideo: failed to delete file")
            }
        }
    }

    private fun deleteThumbnailImage() {
        val context = activity

        thumbnailImageUri?.let {
            // Deletes through the content resolver, so this works only for a content uri; without
            // an activity nothing is deleted.
            val deletedItemsCount = context?.contentResolver?.delete(it, null, null)
            Timber.d("creatorWebView: Thumbnail deleted. Total $deletedItemsCount images deleted")
        }
    }

    @Subscribe
    fun chooserResults(event: ChooserResultsEvent) {

        // Set first, so even a cancel ends up answering the file callback rather than the
        // edit-video script.
        uploadEditMessageType = UploadEditMessageType.MEDIA_UPLOAD

        // Any non-OK result, including cancel, answers the page's file callback with no files and
        // closes the pager with chooserError set.
        if (event.code != Activity.RESULT_OK) {
            try {
                filePathCallback?.onReceiveValue(null)
            } catch (e: Exception) {
            }
            filePathCallback = null
            goBackOrLeave(true)
            return
        }

        val eventUri = event.uri

        // A file that is too large shows a dialog whose action reopens the chooser, and the file
        // callback stays pending.
        if (MediaChooser.isTooLarge(eventUri, requireActivity())) {
            MediaChooser.showIsTooLargeDialog(requireActivity()) { showChooser() }
            return
        }

        // Storing the event gives getTrimmer, getThumby and done their source uri, and clearing
        // the cover makes getFinalCover take a fresh one.
        chooserResultsEvent = event
        coverChosenEvent = null

        // without a uri on the event, pick an image or video from the clip data
        var uri = event.uri
        if (uri == null) {
            uri = viewModel.getClipDataUris(event.clipData)
                .nullIfEmpty()
                ?.let { viewModel.findImageOrVideo(it, requireContext()) }
            if (uri != null) {
                event.uri = uri
            }
        }
        // Videos open the trim-and-cover pager, and images go straight to the file callback when
        // one is pending.
        if (uri != null) {
            val imageString = uri.toString()
            when (viewModel.mediaType(uri, requireContext())) {
                UploadIndicatorType.VIDEO -> {
                    showVideoEditPager()
                    return
                }
                UploadIndicatorType.IMAGE -> {
                    if (filePathCallback != null) {
                        filePathCallback?.onReceiveValue(arrayOf(Uri.parse(imageString)))
                        return
                    }
                }
                else -> {
                }
            }
        }

        // Reached when there is no usable uri, when the type is neither image nor video, or when
        // an image has no pending callback. The dialog either reopens the chooser or closes the
        // pager with empty uris.
        TrimmerCoverViewPager.invalidImageOrVideoDialog(
            requireContext(),
            {
                showChooser()
            },
            {
                sendFinalUrisAndLeaveViewPager(Uri.EMPTY, Uri.EMPTY)
            }
        )
    }

    private fun setViews() {
        // Shows the spinner, which onPageFinished or an empty URL hides, and installs the settings
        // and clients before loadPublishUrl so the first page load is observed.
        showLoading()
        setDebugView()
        setBackView()
        initWebView()
        setObservers()
        loadPublishUrl()
    }

    private fun setDebugView() {
        with(binding) {
            // The debug button starts hidden. If shown and clicked, it adds a full-screen Compose
            // debug menu over the activity content and flags the view model's menu as shown;
            // goBackOrLeave clears that flag.
            debug.visibility = GONE
            debug.setOnClickListener {
                val activity = activity
                activity?.let {
                    val root =
                        activity.findViewById<View>(android.R.id.content) as? ViewGroup
                    root?.let {
                        val debugMenuView = ComposeView(activity)
                        viewModel.showMenu.value = true
                        debugMenuView.setContent {
                            CreatorWebViewDebugMenuComposable(viewModel = viewModel)
                        }
                        it.addView(debugMenuView, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                    }
                }
            }
        }
    }

    private fun setBackView() {
        // mutate gives this button its own drawable state, so setting full alpha does not change
        // other users of the same drawable.
        binding.webViewBackButton.drawable.mutate().let {
            it.alpha = FULL_ALPHA
            binding.webViewBackButton.setImageDrawable(it)
        }
    }

    private fun initWebView() {
        DatadogWebViewInstrumentation.enable(binding.webView)
        setWebViewSettings()
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    private fun setWebViewSettings() {
        // Registers this fragment as webViewHandler, so page scripts can call its
        // @JavascriptInterface methods, here postMessage. Caching is off, DOM storage is on, and
        // the user agent comes from the Api built with network, SDK and app versions.
        WebView.setWebContentsDebuggingEnabled(false)
        binding.webView.settings.setSupportZoom(true)
        binding.webView.settings.builtInZoomControls = true
        binding.webView.settings.displayZoomControls = false
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.setGeolocationEnabled(false)
        binding.webView.settings.allowContentAccess = true
        binding.webView.settings.allowFileAccess = true
        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        binding.webView.addJavascriptInterface(this, "webViewHandler")
        binding.webView.settings.userAgentString =
            api.getUserAgent(api.getNetworkVersion(), api.buildConfig.SDK_VERSION, api.buildConfig.APP_VERSION)
    }

    private fun setAuthCookies(url: String) {
        // Sets both token cookies for the exact URL about to load. With no signed-in user or
        // token, no cookies are set and the page loads without them.
        CookieManager.getInstance().let { cookieManager ->
            cookieManager.setAcceptThirdPartyCookies(binding.webView, true)
            User.getCurrentUser()?.authToken?.let {
                cookieManager.setCookie(
                    url,
                    "sigil_access_token=${it.accessToken}"
                )
                cookieManager.setCookie(
                    url,
                    "sigil_id_token=${it.id}"
                )
            }
        }
    }

    private fun setObservers() {
        setWebObservers()
        setUploadObservers()
        setViewObservers()
    }

    private fun setWebObservers() {
        // The client is installed through FS.setWebViewClient rather than directly on the WebView.
        FS.setWebViewClient(binding.webView, object : WebViewClient() {
            override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
                // Recorded when loading starts, so the bridge's host check already applies while
                // the new page runs its scripts.
                startedWebPageUrl = url
            }

            override fun onPageFinished(webView: WebView, url: String) {
                // Each finished page resets the injection flag and injects MAIN_JS, hides the
                // spinner, and adds the upload button when PublisherFlowConfig.showMediaButton is
                // on.
                super.onPageFinished(webView, url)
                currentWebPageUrl = url
                isJsInserted = false
                injectMainJs { }
                hideLoading()
                if (PublisherFlowConfig.showMediaButton) {
                    sendSetUploadMediaButtonJs()
                }
            }
        })

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                Timber.d(
                    "creatorWebView: JavaScript Console: ${cm.message()} @ ${cm.lineNumber()} ${cm.sourceId()}"
                )
                return true
            }

            // Returning true means the app must answer filePathCallback itself. The callback and
            // params are stored so chooserResults or sendFinalUrisAndLeaveViewPager can answer
            // later and showChooser can reopen with the same params; clearing chooserResultsEvent
            // drops the previous pick.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                Timber.d("creatorWebView: onShowFileChooser()")

                chooserResultsEvent = null

                this@CreatorWebViewFragment.filePathCallback = filePathCallback
                this@CreatorWebViewFragment.fileChooserParams = fileChooserParams
                videoImageChooser.showChooser(fileChooserParams)
                return true
            }

            override fun onProgressChanged(webView: WebView?, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
                // Any progress update makes the back button fully opaque.
                binding.webViewBackButton.alpha = 1f
            }
        }
    }

    private fun uiTestingStuffImage() {
        Timber.d("creatorWebView: uiTestingStuffImage() isUiTesting: ${RsApplication.appBase.isUiTesting}")

        // put an example image into the media store when UI testing
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ltk_example)

        if (RsApplication.appBase.isUiTesting) {
            MediaStoreUtilities.insertImage("test_image", bitmap, requireContext(), {}, {})
        }
    }

    private fun setViewObservers() {
        // Both back controls go through goBackOrLeave.
        binding.webViewBackButton.setOnClickListener { goBackOrLeave() }
        binding.doneText.setOnClickListener {
            // Under the creator-web test, Done opens the sound-rights sheet, and
            // userAcceptedSoundRights runs done later; otherwise it shows the spinner and runs
            // done at once.
            if (ABTest.isCreatorWeb()) {
                (activity as HomeActivity).showSoundRightsBottomSheet()
            } else {
                showLoading()
                done()
            }
        }
        binding.backImage.setOnClickListener { goBackOrLeave() }
    }

    private fun setUploadObservers() {
        activity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                UploadFileRequestBodyViewModel.uploadErrorSharedFlow.collect { entity ->
                    // offer a retry once for each failed upload
                    if (!showingDialog.contains(entity)) {
                        showingDialog = showingDialog + entity
                        showRetryCancelDialog(activity, entity)
                    }
                }
            }
        }
    }

    private fun removeLastShowingDialogEntries() {
        // Above 25 entries it drops the oldest 20: with 26 remembered entities, subList(20, 26)
        // keeps the last 6.
        if (showingDialog.size > 25) {
            Timber.d("creatorWebView: uploadfail: trimming showingDialog list: ${showingDialog.size}")
            showingDialog = showingDialog.subList(20, showingDialog.size)
            Timber.d("creatorWebView: uploadfail: trimmed showingDialog list: ${showingDialog.size}")
        }
    }

    fun showRetryCancelDialog(context: Context, entity: UploadEntity) {
        Timber.d("creatorWebView: uploadfail: showRetryCancelDialog()")
        // Either button trims the remembered list. Retry restarts the upload from the entity's
        // timestamps, destination and source uris and post id, and the third callback does
        // nothing.
        YesNoMaybeDialog(
            context,
            {
                Timber.d("creatorWebView: uploadfail: showRetryCancelDialog() retry")
                removeLastShowingDialogEntries()
                ltkWebApiHelper.uploadMediaRx(entity.uploadId.timestamp, entity.uploadId.imageTimestamp, entity.destUri.toString(), entity.srcUri, entity.postId)
            },
            {
                Timber.d("creatorWebView: uploadfail: showRetryCancelDialog() cancel")
                removeLastShowingDialogEntries()
            },
            {},
            context.getString(R.string.upload_failed),
            context.getString(R.string.would_you_like_to_retry_uploading_this_file),
            context.getString(R.string.retry),
            context.getString(R.string.cancel)
        )
    }

    // when the cover has no video yet, trim first and set up the cover before running runWhenDone
    private fun setupThumbyIfNeeded(runWhenDone: () -> Unit) {

        // Without a pager, runWhenDone runs at once, and a cover that already holds a video also
        // skips setup. Otherwise the trim finishes, the cover is set up from it, and the returned
        // trim event replaces trimmedVideoEvent, marked as changed when its thumbs moved.
        viewPager?.let { pager ->
            if (pager.cover?.videoUri != Uri.EMPTY) {
                runWhenDone()
                return
            }

            pager.trimIfNeeded {
                pager.setupThumbyIfNeeded {

                    if (trimmedVideoEvent?.thumbPositions != it.thumbPositions) {
                        it.thumbsHaveChanged = true
                    }

                    trimmedVideoEvent = it
                    runWhenDone()
                }
            }
            return
        }
        runWhenDone()
    }

    private fun getFinalCover(runWhenDone: (Uri) -> Unit) {
        // A chosen cover is used as is. Otherwise the cover view produces one: a null path becomes
        // Uri.EMPTY, and the result is saved both for clear-cache deletion and as coverChosenEvent
        // so later calls reuse it. Without a pager, runWhenDone is not called.
        coverChosenEvent?.uri?.let {
            runWhenDone(it)
            return
        } ?: run {
            viewPager?.cover?.finishWithData { path: String? ->
                val uri = path?.let { Uri.parse(it) } ?: Uri.EMPTY
                thumbnailImageUri = uri
                coverChosenEvent = CoverChosenEvent(uri)
                runWhenDone(uri)
            }
        }
    }

    /**
     * Works out which video goes back to the page and with which cover, after making sure the
     * cover view is set up. Every branch that sends ends in sendFinalUrisAndLeaveViewPager
     * followed by the editing metadata.
     */
    private fun done() {

        if (uploadEditMessageType === UploadEditMessageType.EDIT_VIDEO) // editing video
        {
            // drop the chosen cover so a new one is taken from the cover view
            coverChosenEvent = null
        }

        setupThumbyIfNeeded {
            // without a context, just leave
            val context: Context = context ?: return@setupThumbyIfNeeded

            // a video whose extension is not approved has to go through the trimmer's save first
            val fullRangeSelected = Pair(
                (rangeSeekbarView?.left?.toFloat() ?: 0F),
                (rangeSeekbarView?.right?.toFloat()
                    ?: 0F) - ((rangeSeekbarView?.thumbs?.getOrNull(1)?.width) ?: 0)
            )
            // Compared with fullRangeSelected. With the seek bar at left 0 and right 1000 and a
            // 40-pixel second thumb, the full range is (0F, 960F), and an equal thumb pair means
            // the whole video is kept.
            val trimmedSelected = viewPager?.trimmer?.thumbPositions

            // Captures whether this run was started to finish a trimmer save, before the flag is
            // cleared below.
            val makeUnplayableForPlayback = leaveAfterSending

            val approvedExtensions = DraftDataViewModel.Companion.approvedVideoExtensions
            val extension = (viewModel.extension(
                chooserResultsEvent?.uri ?: EMPTY,
                context
            ))?.lowercase()
                ?: (chooserResultsEvent?.uri?.path?.substringAfterLast(".")?.lowercase())
            // The extension from the view model, or else the path suffix, is lowercased and
            // prefixed with a dot, so MP4 is looked up as .mp4 in the approved list.
            val isPlayableForPlayback = approvedExtensions.contains(".$extension")
            val isUnplayableForPlayback = !isPlayableForPlayback

            leaveAfterSending = false

            // playable, not leaving after sending and the full range selected: send the chosen video
            if (isPlayableForPlayback && !makeUnplayableForPlayback && trimmedSelected == fullRangeSelected) {
                // Sends the originally chosen file itself, not a trimmed copy.
                getFinalCover { coverUri ->
                    sendFinalUrisAndLeaveViewPager(
                        coverUri,
                        chooserResultsEvent?.uri ?: EMPTY
                    )
                    sendVideoEditingMetadata(viewModel.getVideoEditingMetadata())
                }
                // playable and leaving after sending or with unchanged thumbs: send the trimmed video
            } else if (isPlayableForPlayback && (makeUnplayableForPlayback || trimmedVideoEvent?.thumbsHaveChanged != true)) {
                // Sends the existing trimmed file without saving again.
                getFinalCover { coverUri ->
                    sendFinalUrisAndLeaveViewPager(
                        coverUri,
                        trimmedVideoEvent?.uri ?: EMPTY
                    )
                    sendVideoEditingMetadata(viewModel.getVideoEditingMetadata())
                }
                // otherwise let the trimmer save the video, then send it
            } else {
                // Marks that the next trimmer result should finish the send. The save callback
                // then adopts the saved event, moves the cover to the new trim, drops the old
                // cover and sends.
                leaveAfterSending = true
                trimmerView?.onSaveClicked(isUnplayableForPlayback, runWhenDone = { event ->
                    trimmedVideoEvent = event
                    viewPager?.moveCoverToNewTrimPosition(
                        viewPager?.trimmer?.thumbPositions ?: Pair(0F, 0F)
                    )
                    coverChosenEvent = null

                    getFinalCover { coverUri ->
                        sendFinalUrisAndLeaveViewPager(
                            coverUri,
                            trimmedVideoEvent?.uri ?: EMPTY
                        )
                        sendVideoEditingMetadata(viewModel.getVideoEditingMetadata())
                    }
                })
            }
        }
    }

    private fun sendFinalUrisAndLeaveViewPager(coverUri: Uri, videoUri: Uri) {
        hideLoading()

        // Both uris empty with a pager open counts as cancelling the edit, so the page gets
        // nothing. Both empty without a pager still reach the file callback or the edit-video
        // script.
        if (coverUri == EMPTY && videoUri == EMPTY && viewPager != null) {
            Timber.d("creatorWebView: Both cover Uri and video Uri are empty")
        } else if (uploadEditMessageType === UploadEditMessageType.MEDIA_UPLOAD) {
            try {
                // The page gets the cover first and the video second; a failure here is ignored.
                filePathCallback?.onReceiveValue(arrayOf(coverUri, videoUri))
            } catch (e: Exception) {
            }
        } else {
            sendEditVideoResponse(coverUri.toString(), videoUri.toString())
        }

        // Whatever was sent, the web layout comes back and the pager is cleaned up and dropped, so
        // trimmerView and rangeSeekbarView read null afterwards.
        binding.viewPagerLayout.visibility = GONE
        binding.webViewLayout.visibility = VISIBLE

        viewPager?.cleanup()
        viewPager = null
    }

    private fun showVideoEditPager() {
        viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // Both fragments need chooserResultsEvent to hold a uri. If either is missing, nothing
            // is shown and the web layout stays visible.
            val fragments = listOf(getTrimmer(), getThumby()).mapNotNull { it }
            if (fragments.size == 2) {
                binding.viewPagerLayout.visibility = VISIBLE
                binding.webViewLayout.visibility = GONE
                val pager = TrimmerCoverViewPager(
                    this@CreatorWebViewFragment,
                    childFragmentManager,
                    binding,
                    fragments
                )
                pager.setupViews()
                viewPager = pager
            }
        }
    }

    private fun sendVideoEditingMetadata(metadata: String) {
        try {
            // Locale.US keeps the formatting independent of the device locale.
            val jsStatement = String.format(Locale.US, POST_VIDEO_METADATA_JS, metadata)
            binding.webView.evaluateJavascript(jsStatement, {
                Timber.d("creatorWebView: POST_VIDEO_METADATA_JS: $it")
            })
        } catch (e: Exception) {
            Timber.e("creatorWebView: sendVideoEditingMetadata: failed to send metadata")
        }
    }

    private fun sendEditVideoResponse(imageUri: String, videoUri: String) {
        try {
            val jsStatement = String.format(Locale.US, EDIT_VIDEO_UPLOAD_RESPONSE, imageUri, videoUri)
            binding.webView.evaluateJavascript(jsStatement, {
                Timber.d("creatorWebView: EDIT_VIDEO_UPLOAD_RESPONSE: $it")
            })
        } catch (e: Exception) {
            Timber.e("creatorWebView: sendEditVideoResponse: failed to send response")
        }
    }

    private fun sendCanICloseRequest() {
        try {
            val jsStatement = String.format(Locale.US, CAN_I_CLOSE_REQUEST)
            binding.webView.evaluateJavascript(jsStatement, {
                Timber.d("creatorWebView: CAN_I_CLOSE_REQUEST: $it")
            })
        } catch (e: Exception) {
            Timber.e("creatorWebView: sendEditVideoResponse: failed to send can-i-close request")
        }
    }

    fun sendDebugDateToWeb() {
        try {
            // use override date if there is one, otherwise use actual date
            val millis = applicationStorage.debugConfig.getOverrideDateIfEnabled()?.nullIfBlank()
                ?.let{LocalDate.parse(it)}?.toDateTimeAtStartOfDay()?.millis ?:
                Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault())
                    .toEpochSecond() * 1000L
            // The toast shows the same instant as a local date, so the tester can see which day
            // the page received.
            val formatted = Instant.ofEpochMilli(millis)
                .atZone(ZoneId.systemDefault()).toLocalDate()
            val jsStatement = String.format(Locale.US, SEND_DEBUG_DATE, millis.toString())
            binding.webView.evaluateJavascript(jsStatement, {
                Timber.d("creatorWebView: SEND_DEBUG_DATE: $it")
            })
            toast.showMessage("Debug date sent to Web: $formatted")
        } catch (e: Exception) {
            Timber.e("creatorWebView: sendEditVideoResponse: failed to send debug date")
            toast.showMessage("Failed to send Debug date to Web")
        }
    }

    private fun sendSetUploadMediaButtonJs() {
        try {
            // Builds the message that the injected button posts back: type upload-video with an
            // empty object payload, serialized into the template's quoted slot.
            val obj = getPostMessageData()
            obj.data?.type = "upload-video"
            obj.data?.payload = "{}"
            val jsStatement = String.format(
                ADD_UPLOAD_BUTTON_JS,
                obj.toJsonString()
            )
            binding.webView.evaluateJavascript(jsStatement, {
                Timber.d("creatorWebView: SHOW_BUTTON_JS: $it")
            })
        } catch (e: Exception) {
            Timber.e("creatorWebView: startUploadProcessJs: failed to set upload button")
        }
    }

    override fun pressBack() {
        goBackOrLeave()
    }

    /**
     * Builds the URL from the post to edit and the event payload, forces https through fixUrl,
     * sets auth cookies for it and loads it. A blank result only hides the spinner and leaves the
     * WebView as it is.
     */
    fun loadPublishUrl() {
        showLoading()

        val rawUrl = CreatorWebUrls.publishPost(postIdToEdit, bukimiCreatePostPayload)
        val url = fixUrl(rawUrl ?: "")

        if (url.isBlank()) {
            Timber.e("creatorWebView: loadPublishUrl: no URL (preferred host missing?)")
            hideLoading()
            return
        }

        setAuthCookies(url)
        binding.webView.let {
            FS.trackWebView(it)
            it.loadUrl(url)
        }

        // A non-blank toast message from the payload is shown once the load has started.
        bukimiCreatePostPayload?.toast?.message?.trim()?.takeIf { it.isNotEmpty() }
            ?.let { toast.showMessage(it, Toast.LENGTH_LONG) }
    }

    private fun goBackOrLeave(chooserError: Boolean = false) {
        viewModel.showMenu.value = false
        // Checked in order. A chooser error closes the pager with empty uris, and an open pager
        // returns to the chooser. With no web history, the publish page is asked can-i-close,
        // while any other page closes the screen. Otherwise the WebView goes back one page.
        when {
            chooserError -> {
                sendFinalUrisAndLeaveViewPager(Uri.EMPTY, Uri.EMPTY)
            }
            binding.viewPagerLayout.visibility == VISIBLE -> showChooser()
            !binding.webView.canGoBack() -> {
                // Clearing postType here means leaveCreatorWeb, if reached through this branch,
                // shows no draft, scheduled or published message, only the processing snackbar
                // when uploads are active.
                postType = null
                // The <nope> fallback keeps an unset publish URL from matching every page, since
                // any string contains the empty string.
                if (currentWebPageUrl?.lowercase()?.contains(CreatorWebUrls.publish ?: "<nope>") == true) {
                    sendCanICloseRequest()
                } else {
                    leaveCreatorWeb()
                }
            }
            else -> binding.webView.goBack()
        }
    }

    private fun showUploadToast() {
        activity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {

                // only for uploaded images that are not scheduled
                if (uploadEditMessageType == UploadEditMessageType.MEDIA_UPLOAD && mediaType == MediaType.IMAGE) {
                    if (postType?.lowercase() != "scheduled") {
                        withContext(Dispatchers.IO) { }
                    }
                }

                if (postType?.lowercase() == "draft") {
                    Timber.d("toastsnackbar: draft, postType: $postType")
                    toast.showMessage(activity.getString(R.string.post_saved_to_drafts))
                } else if (ActiveUploadsStartup.globalUploadRequestObserver.activeUploads.isNotEmpty()) {
                    Timber.d("toastsnackbar: active upload, post is being processed, postType: $postType")
                    showUploadSuccessSnackbar(
                        activity,
                        activity.getString(R.string.post_is_being_processed)
                    )
                } else if (postType?.lowercase() == "scheduled") {
                    Timber.d("toastsnackbar: scheduled, postType: $postType")
                    showUploadSuccessSnackbar(
                        activity,
                        activity.getString(R.string.post_scheduled),
                        true
                    )
                } else if (postType != null) {
                    Timber.d("toastsnackbar: Active Uploads or go to Post, postType: $postType")
                    showUploadSuccessSnackbar(activity, activity.getString(R.string.published_to_ltk))
                }
                postType = null
            }
        }
    }

    private fun showToPostOrPostsInProcess() {
        (RsApplication.appBase.latestActivity as? FragmentActivity)?.let {
            it.lifecycleScope.launch {
                viewModel.fetchPostsInProcess(postId) { post ->
                    post?.let { MainBus.sBus.post(LtkSelectedEvent(it)) }
                        ?: run { MainBus.sBus.post(PostsInProcessSelectedEvent()) }
                }
            }
        }
    }

    private fun directToScheduled() {
        MainBus.sBus.post(ScheduledPostsSelectedEvent())
    }

    private fun showUploadSuccessSnackbar(activity: FragmentActivity, message: String, isScheduled: Boolean = false) {
        val root = activity.findViewById<View>(android.R.id.content)
        val indefinite = PublisherFlowConfig.publishIndefiniteSnackbar
        // Indefinite when so configured, otherwise 10 000 ms.
        val duration = if (indefinite) Snackbar.LENGTH_INDEFINITE else 10_000
        val snackbar = Snackbar.make(root, message, duration)

        val inflater = LayoutInflater.from(activity)
        val v = inflater.inflate(R.layout.creator_web_post_success_snackbar_layout, null)

        val snackbarText = v.findViewById<TextView>(R.id.snackbarText)
        snackbarText.text = message

        v.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        val viewButton = v.findViewById<TextView>(R.id.snackbarView)
        val shareButton = v.findViewById<TextView>(R.id.snackbarShare)

        // Scheduled posts get a view-post button and no share button.
        if (isScheduled) {
            viewButton.text = activity.getString(R.string.view_ltk_post)
            shareButton.visibility = GONE
        } else {
            viewButton.text = activity.getString(R.string.view)
            shareButton?.setOnClickListener { onShare(snackbar) }
        }

        viewButton.setOnClickListener { onView(isScheduled, snackbar) }

        // add our custom view to the snackbar layout and remove the default view
        (snackbar.view as? Snackbar.SnackbarLayout)?.let {
            it.setPadding(0,0,0,0)
            snackbar.view.setBackgroundColor(Color.TRANSPARENT)
            it.addView(v, 0)
        }

        // hide default view
        snackbar.view.findViewById<View>(R.id.snackbar_text).visibility = GONE
        snackbar.view.findViewById<View>(R.id.snackbar_action).visibility = GONE

        snackbar.show()
    }

    private fun onView(isScheduled: Boolean, snackbar: Snackbar) {
        // Both snackbar buttons share one debounce time, so a tap on either blocks both for 2000
        // ms. The snackbar is dismissed after acting only when it is not indefinite.
        if (SystemClock.elapsedRealtime() > snackbarActionOkAtMillis) {
            snackbarActionOkAtMillis = SystemClock.elapsedRealtime() + snackbarActionOkDelay
            if (isScheduled) {
                directToScheduled()
            } else {
                showToPostOrPostsInProcess()
            }
            if (!PublisherFlowConfig.publishIndefiniteSnackbar) {
                snackbar.dismiss()
            }
        }
    }

    private fun onShare(snackbar: Snackbar) {
        if (SystemClock.elapsedRealtime() > snackbarActionOkAtMillis) {
            snackbarActionOkAtMillis = SystemClock.elapsedRealtime() + snackbarActionOkDelay
            Eventing.logEventAction("/page/publish/share-post/confirmation")
            share()
            if (!PublisherFlowConfig.publishIndefiniteSnackbar) {
                snackbar.dismiss()
            }
        }
    }

    private fun share() {
        showShareChooser()
    }

    private fun showShareChooser() {
        Timber.d("creatorWebView: ShareLtkFragment: dialogDismissed")
        val draftData = draftDataViewModel.draftData
        val heroImage = draftData.draftLtk.heroImage
        // Nothing happens without postId. When the draft already holds this post with a hero
        // image, the chooser opens at once, as an image share when the draft has no video media
        // id.
        postId?.let { id ->
            if (id.eq(draftData.draftLtk.id) && heroImage?.nullIfBlank() != null) {
                startShareChooser(isImage = draftData.draftLtk.videoMediaId.isNullOrBlank())
            } else {
                // the draft does not hold this post, so fetch it first
                viewOrLifeCycleOwner.lifecycleScope.launch {
                    // Otherwise the post is fetched by id and converted into the draft, and the
                    // chooser opens on the main thread; a failed fetch is only logged.
                    val data = repo.fetchLtksById(
                        listOf(id),
                        IsFeatureFlag.useNetworkCache()
                    ).data
                    data?.ltks?.firstOrNull()?.let { ltk ->
                        draftData.draftLtk = LtkDataLtk().toLtkDataLtk(ltk)

                        viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                            startShareChooser(draftData.draftLtk.videoMediaId.isNullOrBlank())
                        }
                    }
                        ?: Timber.e("creatorWebView: showShare: failed to fetch LTK")
                }
            }
        }
    }

    fun startShareChooser(isImage: Boolean) {
        val tag = RsApplication.appContext.getString(R.string.share_ltk_fragment_tag)
        // Its dismiss delegate logs completion when the activity is finishing and otherwise opens
        // SharePostFragment through showShare. That fragment's dismissal runs removeFragment,
        // which calls share again, so the two dialogs can alternate.
        shareLtkFragment = ShareLtkFragment.newInstance(
            object : DialogDismissedDelegate {
                override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {
                    if (finishActivity) {
                        Eventing.logEventAction("/share/complete")
                    } else {
                        showShare()
                    }
                }
            },
            draftDataViewModel.draftData.draftLtk.heroImage,
            if (isImage) "picture" else "video"
        )

        RsApplication.appBase.homeActivityLet {
            shareLtkFragment?.show(it.supportFragmentManager, tag)
        }
    }

    // called when the SharePostFragment is dismissed
    fun removeFragment(fragmentTag: String, finishActivity: Boolean) {
        try {
            val manager = (RsApplication.appBase.latestActivity as? FragmentActivity?)?.supportFragmentManager
            // Pops the latest activity's back stack down to and including the entry with this tag;
            // failures are only logged.
            manager?.popBackStackImmediate(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            if (!finishActivity) {
                share()
            }
        } catch (e: Exception) {
            Timber.d("creatorWebView: share: failed to remove fragment")
        }
    }

    private fun showShare() {
        // Works only while the home activity exists. A set ltkDataLtk replaces the draft before
        // the draft is passed on as LTK_TO_SHARE.
        RsApplication.appBase.homeActivity?.let {
            ltkDataLtk?.let { ltk ->
                draftDataViewModel.draftData.draftLtk = ltk
            }

            KotlinExtensions.showComposableFragment(
                SharePostFragment::class.java,
                bundleOf("LTK_TO_SHARE" to draftDataViewModel.draftData.draftLtk),
                onFragmentCreated = { f, _ ->
                    (f as SharePostFragment).dialogDismissedDelegate = showShareOnDialogDismissed
                }
            )
        }
    }

    private fun leaveCreatorWeb() {
        hideLoading()
        // A cancelled upload suppresses the upload message once, and the flag is then reset before
        // Backstack.onAppBack leaves the screen.
        if (!viewModel.canceledUpload) showUploadToast()
        viewModel.canceledUpload = false
        Backstack.onAppBack()
    }

    private fun injectMainJs(runWhenDone: () -> Unit) {
        try {
            // The script is injected at most once per page load; the flag is set only after
            // evaluation completes.
            if (!isJsInserted) {
                // runWhenDone runs in the evaluation callback, or at once if the script is already
                // injected. If evaluateJavascript throws, it does not run.
                binding.webView.evaluateJavascript(MAIN_JS) {
                    isJsInserted = true
                    runWhenDone()
                }
            } else {
                runWhenDone()
            }
        } catch (e: Exception) {
            Timber.e(e, "creatorWebView: unable to inject main js")
        }
    }

    private fun fixUrl(url: String): String {
        return if (url.isNotBlank()) {
            if (url.startsWith("http")) {
                url.replace("http://", "https://")
            } else {
                "https://$url"
            }
        } else {
            ""
        }
    }

    private fun getTrimmer(): TrimmerFragment? {
        // Needs the chosen uri, and ties the fragment to the layout's pager through its viewPager
        // field.
        chooserResultsEvent?.uri?.let { uri ->
            return TrimmerFragment.newInstance(uri, false)
                .apply { viewPager = this@CreatorWebViewFragment.binding.viewPager }
        }
        return null
    }

    private fun getThumby(): ThumbyFragment? {
        chooserResultsEvent?.uri?.let {
            // The cover fragment starts with an empty video at position 0; setupThumbyIfNeeded
            // gives it the trimmed video later.
            return ThumbyFragment.newInstance(
                Uri.EMPTY,
                0L,
                false
            )
                .apply { viewPager = this@CreatorWebViewFragment.binding.viewPager }
        }
        return null
    }

    private fun uploadMedia(jsonStr: String) {
        Timber.d("creatorWebView: Event received media-upload")
        viewModel.canceledUpload = false
        // Queuing is turned on so later page messages wait. The video payload is tried first; if
        // parsing or the video request throws, the message is retried as an image, whose base64
        // payload is decoded into the view model before the image request. If both fail, the
        // message is only logged.
        viewModel.needToQueueMessages = true
        try {
            val obj = getVideoDataPayload(jsonStr)
            Timber.d("creatorWebView: media-upload: handleUploadVideoRequest()")
            mediaType = MediaType.VIDEO
            viewModel.handleUploadVideoRequest(obj)
        } catch (e: Exception) {
            try {
                val obj = getImageDataPayload(jsonStr)
                Timber.d("creatorWebView: media-upload: handleUploadImageRequest()")
                mediaType = MediaType.IMAGE
                val base64 = obj.data?.payload?.payload?.nullIfBlank()
                viewModel.stuffImageFromBase64(base64, requireContext())
                viewModel.handleUploadImageRequest(obj)
            } catch (e: Exception) {
                Timber.d("creatorWebView: failed to parse json for upload")
            }
        }
    }

    private fun getVideoDataPayload(jsonStr: String): UploadMediaDataPayloadVideo {
        val obj = UploadMediaDataPayloadVideo().fromJsonString(jsonStr)
        // These fields are recorded before the caller's request runs, so if that request throws,
        // the image retry overwrites them.
        postId = obj.data?.payload?.postId?.value
        postType = obj.data?.payload?.postType
        postMediaId = obj.data?.payload?.mediaObjects?.firstOrNull()?.id
        postProfileId = obj.data?.payload?.profileId
        Timber.d("creatorWebView: getVideoDataPayload(), postType: $postType, media: $postMediaId")

        return obj
    }

    private fun getImageDataPayload(jsonStr: String): UploadMediaDataPayloadImage {
        val obj = UploadMediaDataPayloadImage().fromJsonString(jsonStr)
        postId = obj.data?.payload?.postId?.value
        postType = obj.data?.payload?.postType
        postMediaId = obj.data?.payload?.mediaObjects?.firstOrNull()?.id
        postProfileId = obj.data?.payload?.profileId
        Timber.d("creatorWebView: getImageDataPayload(), postType: $postType, media: $postMediaId")

        return obj
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    private fun editVideo(jsonStr: String) {
        // The cover comes from the first payload entry and the video from the second, each
        // defaulting to empty. A cover given as base64 or as a URL is loaded through the view
        // model.
        val obj = EditVideoDataPayload().fromJsonString(jsonStr)
        val imageUri = obj.data?.payload?.firstOrNull()?.value ?: ""
        val videoUri = obj.data?.payload?.getOrNull(1)?.value ?: ""

        Timber.d("creatorWebView: editVideo(), image: ${imageUri.take(60)} video: ${videoUri.take(60)}")

        if (viewModel.getUriType(imageUri) == UriType.IMAGE) {
            viewModel.stuffImageFromBase64(imageUri, requireContext())
        } else if (viewModel.getUriType(imageUri) == UriType.URL) {
            viewModel.stuffImageFromUrl(imageUri, requireContext())
        }

        // A video URL is fetched on the IO dispatcher before the editor opens, and any other video
        // value opens it straight away. In both cases it opens only when trimmedVideoEvent holds a
        // non-empty uri.
        if (viewModel.getUriType(videoUri) == UriType.URL) {
            viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                viewModel.stuffVideoFromUrl(videoUri, requireContext())
                if (trimmedVideoEvent?.uri?.toString().nullIfEmpty() != null) {
                    showEditVideo()
                }
            }
        } else {
            if (trimmedVideoEvent?.uri?.toString().nullIfEmpty() != null) {
                showEditVideo()
            }
        }
    }

    private fun showEditVideo() {
        Timber.d("creatorWebView: showEditVideo() cover: ${coverChosenEvent?.uri?.toString()?.take(60)} video: ${trimmedVideoEvent?.uri?.toString()?.take(60)}")

        // A null uri passes this check, since null differs from EMPTY.
        if (coverChosenEvent?.uri != EMPTY && trimmedVideoEvent?.uri != EMPTY) {
            // A blank ChooserResultsEvent is given the trimmed video's uri so getTrimmer and
            // getThumby have a source without going through chooserResults.
            chooserResultsEvent = ChooserResultsEvent(Intent())
            chooserResultsEvent?.uri = trimmedVideoEvent?.uri
            showVideoEditPager()
        }
    }

    fun userAcceptedSoundRights() {
        Timber.d("User has accepted having all necessary music rights")
        // Runs done directly, without the showLoading call made by the other Done path.
        done()
    }
}
