package com.cyrorio.liketoknowit.publisher_flow.ltk

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.SystemClock
import androidx.lifecycle.Observer
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.UploadEntity
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.hashtags.giftguides.GiftGuidesByPublisherListFragment
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.algolia.RetailerProductRepository
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.request.ApiRequestAlgoliaData
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.response.ApiResponseRetailerProductReferences
import com.cyrorio.liketoknowit.publisher_flow.algolia.model.AlgoliaProduct
import com.cyrorio.liketoknowit.publisher_flow.api.LtkWebApiHelper
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDate
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkProfile
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkProduct
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.PostProductMain
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataModel
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.model.FavoriteProduct
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publisher_flow.polling.VideoPollingManager
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.PostsInProcessViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.DraftStatus
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadFileRequestBodyViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadId
import com.cyrorio.liketoknowit.utilities.IObserver
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout
import common.CoroutineScope
import common.api.Api
import common.extensions.KotlinExtensions.nullIfBlank
import common.format
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import kotlinx.coroutines.launch
import models.CreatorPostResponse
import models.DeletePostSuccessResponse
import models.ProductDetails
import models.createpost.request.CreatePostRequest
import models.createpost.request.Media
import models.createpost.request.ProductUpdate
import models.createpost.request.Rank
import models.createpost.request.UpdatePostRequest
import models.createpost.response.CreatePostResponse
import models.createpost.response.UpdatePostResponse
import org.joda.time.Instant
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Drives one save of the current draft: converts its products, uploads changed media, then sends a
 * single update request for the post. Shared state such as the flags and timestamps is overwritten
 * by each call to save.
 */
class LtkSaveViewModel : KoinComponent {

    /**
     * Guards finishedUploadingNowUpdateLtk so the post is updated at most once per upload round;
     * reset to false at the start of each round in uploadMediaThenUpdateLtk.
     */
    private var finishedUploading: Boolean = false

    // Observer pattern holders
    private var uploadImageError: UploadImageError? = null
    private var uploadImageFinished: UploadImageFinished? = null
    private var uploadVideoError: UploadVideoError? = null
    private var uploadVideoFinished: UploadVideoFinished? = null

    // If any Edit to the underlying post, or if a content file (video or image) was changed
    private var isDataDirty = false

    // Are we saving as published, or as a draft?
    var intendToPublish = false

    // Are we saving as scheduled or as a draft?
    private var isFutureSchedule = false

    // Are we currently updating the post?
    internal var isUpdating: Boolean = false

    // User has chosen 0 products
    private var noProducts: Boolean = false

    // Retailer product references fetched for Algolia products
    private val retailerProducts = mutableListOf<ApiResponseRetailerProductReferences>()

    /**
     * Assigned from draftDataViewModel in save; the other methods read it, so save must run before
     * them.
     */
    lateinit var draftData: DraftDataModel

    // Dependency Injection
    val videoPollingManager: VideoPollingManager by inject()
    val postsInProcessViewModel: PostsInProcessViewModel by inject() // Holds the skeleton drafts that are removed upon a successful Save
    val draftDataViewModel: DraftDataViewModel by inject()  // All content details of a Post: Caption, Title, image, video, products
    internal val toastFactory: ToastFactory by inject()
    private val publisherFlowRepository: PublisherFlowRepository by inject()
    private val retailerProductRepository: RetailerProductRepository by inject()
    private val api: Api by inject()
    private val postsApi = api.posts

    private var scheduledDate = ""
    /**
     * Replaced by tearDown after disposing, because a disposed CompositeDisposable immediately
     * disposes anything added to it later.
     */
    private var disposables = CompositeDisposable()

    /**
     *  Here be dragons, the beginning, where any changes will eventually update a post, either keeping it as a Draft or Publishing.
     */
    fun save(
        context : Context,
        loadingDelegate: LoadingDelegate,
        // Commit, or just save?
        intendToPublish: Boolean,
        // Editing Post vs Creating one
        isUpdating: Boolean = false,
        // If the save fails, tell the publisher
        runOnError: () -> Unit = {},
        // Schedule the post for a later date instead of publishing it now
        isFutureSchedule: Boolean = false,
        // Set a date for the future that the creator wants to publish this post
        scheduledDate: String = ""
    ) {
        this.intendToPublish = intendToPublish
        this.isUpdating = isUpdating
        this.scheduledDate = scheduledDate
        this.isFutureSchedule = isFutureSchedule

        // Those lateinit vars
        draftData = draftDataViewModel.draftData
        // Captured before the flag is cleared below, so this save still acts on the edits made so
        // far.
        isDataDirty = draftDataViewModel.isDataDirty()

        // If things changed in the product set, or we intend to Publish
        if (isDataDirty || intendToPublish) {
            // Cleared up front so a second save without new edits and without publishing does
            // nothing.
            draftDataViewModel.setDataDirty(false)

            // A new post is first created (the create-post request): that gives it its id, its
            // profile and the addresses its media is uploaded to, and it is then saved as a draft
            // that exists.
            if (draftData.draftLtk.id == null && !isUpdating) {
                createPost(runOnError) {
                    draftDataViewModel.setDataDirty(isDataDirty)
                    save(context, loadingDelegate, intendToPublish, isUpdating, runOnError, isFutureSchedule, scheduledDate)
                }
                return
            }

            if (draftData.isUpdatingExistingDraftLtk()) {
                val currentProfileDisplayName = PublisherFlowConfig.currentProfileDisplayName
                val profile =
                    draftData.draftLtk.profile
                val selectedProfile = profile?.displayName

                // Only saves when the draft belongs to the profile currently selected; otherwise
                // nothing happens and no callback runs.
                if (selectedProfile == currentProfileDisplayName) {
                    // Check if we need to permanently change the local media (image/video)
                    draftDataViewModel.checkMedia(context, draftData) { checkedMedia: DraftDataViewModel.CheckedMedia ->
                        val postId = draftData.draftLtk.id
                        // An edit is saved as it is; a post is saved when it has its media (on
                        // the device, to upload, or uploaded).
                        if (isUpdating || checkedMedia.isVideoOk || checkedMedia.isImageOk) {
                            updateDraftLtk(context, loadingDelegate, postId, runOnError)  // Take all changed data and post it to the update endpoint
                        }
                    }
                }
            }
        }
    }


    /**
     * Creates the new post as a draft of the current profile, with a picture (and a video when one
     * is on the device) to upload; on success [runWhenCreated] runs on the main thread with the draft's
     * id, profile, state and upload addresses in [draftData].
     */
    private fun createPost(runOnError: () -> Unit, runWhenCreated: () -> Unit) = CoroutineScope.ioScope.launch {
        val media = arrayListOf(Media(type = "picture"))
        if (draftData.localTrimmedVideoLocation != MediaChooserFragment.EMPTY_URI) media += Media(type = "video")
        val request = CreatePostRequest(
            acceptedCopyrightTerms = true,
            caption = draftData.draftLtk.caption,
            media = media,
            profileId = PublisherFlowConfig.currentProfileId,
            title = draftData.draftLtk.title,
        )
        val response = runCatching { CreatePostResponse.decodeFlexible(api.createPost.createPost(request, false)) }.getOrNull()
        val post = response?.post
        CoroutineScope.mainScope.launch {
            if (post?.id.isNullOrBlank()) {
                processError(runOnError)
                return@launch
            }
            draftData.draftLtk.id = post?.id
            draftData.updatingExistingDraftLtk = true
            draftData.draftLtk.status = post?.state ?: "draft"
            draftData.draftLtk.profile = LtkProfile(id = PublisherFlowConfig.currentProfileId, displayName = PublisherFlowConfig.currentProfileDisplayName)
            val uploads = response?.mediaObjects.orEmpty()
            draftData.imageUploadUrl = uploads.firstOrNull { it.type == "picture" }?.uploadAuth?.presignedUploadUrl.orEmpty()
            draftData.videoUploadUrl = uploads.firstOrNull { it.type == "video" }?.uploadAuth?.presignedUploadUrl.orEmpty()
            runWhenCreated()
        }
    }

    /**
     *  If a valid Draft was passed into the Publisher flow
     */
    private fun updateDraftLtk(
        context: Context,
        // UI control to spin/unspin
        loadingDelegate: LoadingDelegate,
        // Id to the post we intend to get or change
        postId: String?,
        // On any error...
        runOnError: () -> Unit
    ) {

        // Set spinner if we are only saving a draft
        if (!intendToPublish && !isUpdating) {
            // Publishing and editing paths show their own progress, so the spinner is only shown
            // for a plain draft save.
            loadingDelegate.showLoadingSpinner()
        }

        // Convert from Algolia product model into something we can post
        convertProductsThenUploadThenUpdateLtk(context, loadingDelegate, postId, runOnError)
    }

    /**
     *  Convert Algolia products into retailer products, then upload the media and update the post.
     */
    private fun convertProductsThenUploadThenUpdateLtk(
        context: Context,
        loadingDelegate: LoadingDelegate,
        postId: String?,
        runOnError: () -> Unit
    ) {
        // Cleared so results from an earlier save are not sent again.
        retailerProducts.clear()

        val algoliaProducts = draftData.products
        // The upload starts once every product has counted down, or after 20000 ms, so a slow
        // lookup cannot hold the save back past that.
        val countdown = CountDownToRunWithTimeout(
            algoliaProducts.size,
            20000L
        ) {
            uploadMediaThenUpdateLtk(context, loadingDelegate, postId, runOnError)
        }

        for (product in algoliaProducts) {
            if (product is AlgoliaProduct) {
                // Each AlgoliaProduct decrements the countdown exactly once, on success or on
                // error, so the count reaches zero.
                fetchAlgoliaProduct(product, countdown)
            } else {
                // Skip products that aren't of the Algolia model type
                countdown.decrement()
            }
        }
    }

    /**
     *  Need to fetch a remote Algolia product
     */
    private fun fetchAlgoliaProduct(product: AlgoliaProduct, countdown: CountDownToRunWithTimeout) {
        val apiAlgoliaData = ApiRequestAlgoliaData()
        apiAlgoliaData.copy(product)

        // A null Single gets no subscriber, so that product never decrements the countdown and the
        // upload waits for the timeout.
        val single = retailerProductRepository.algoliaProductToRetailProduct(apiAlgoliaData)

        single?.subscribeBy (
            onError= {
                // Lookup failed, skipping this product.
                countdown.decrement()
            },
            onSuccess = {
                // Keep the retailer product, tagged with the Algolia object id
                it.uuid = product.objectId
                retailerProducts.add(it)
                countdown.decrement()
            }
        )?.addTo(disposables)

    }

    /**
     * Upload the image, then the video if there is a local one, then update the post
     */
    private fun uploadMediaThenUpdateLtk(context: Context, loadingDelegate: LoadingDelegate, postId: String?, runOnError: () -> Unit) {
        // Opens a new round; the success path can be reached from both the image and the video
        // callback.
        finishedUploading = false

        val videoIsLocal =
            draftData.localTrimmedVideoLocation != MediaChooserFragment.EMPTY_URI

        // Passed as the error callback: the true flag routes the result to the failure handling in
        // runWhenUploadsAreDone.
        val runWhenDone = {
            runWhenUploadsAreDone(true, context, loadingDelegate, postId, runOnError)
        }

        Timber.d("upload: uploadMediaUpdateLtk(), calling uploadImage")

        uploadImage(
            context,
            postId,
            runWhenDone
        ) {
            // Without a local trimmed video the image result alone finishes the round.
            if (!videoIsLocal) {
                runWhenUploadsAreDone(false, context, loadingDelegate, postId, runOnError)
                return@uploadImage
            }

            // The video upload starts only after the image has succeeded, so both never run at the
            // same time.
            uploadVideo(
                context,
                postId,
                runWhenDone
            ) {
                runWhenUploadsAreDone(false, context, loadingDelegate, postId, runOnError)
            }
        }
    }

    /**
     *  Then this runs: logic when uploads are done looking posibly both at image + video uploads.
     */
    private fun runWhenUploadsAreDone(uploadError: Boolean, context: Context, loadingDelegate: LoadingDelegate, postId: String?, runOnError: () -> Unit) {
        // The observers are registered with observeForever, so they stay attached until removed
        // here.
        removeUploadObservers()
        removeUploadTempFiles(context)

        if (uploadError) {

            // The Draft we want to save is still shown as a skeleton draft, so just leave
            if (postsInProcessViewModel.skeletonDraftIds.isNotEmpty()
                && postsInProcessViewModel.skeletonDraftIds.contains(draftData.draftLtk.id)
            ) {
                // remove post from post in process
                runOnError()

                tearDown()

                (context as? Activity)?.finish()
                return
            }

            // Resets the shared upload error status so other screens stop showing this failure.
            UploadFileRequestBodyViewModel.uploadErrorAction.onNext(
                Pair(
                    DraftStatus.NONE,
                    null
                )
            )

            // The screen closes only after the user dismisses the dialog.
            showPostSavedInDraftsDialog(context) {
                // remove post from post in process
                runOnError()

                tearDown()

                // Get back to Dashboard
                (context as? Activity)?.finish()
            }

            return
        }

        // Let's update the Ltk that was saved to Publisher either as a Draft or an immediate Publish
        finishedUploadingNowUpdateLtk(context, loadingDelegate, postId, runOnError)
    }

    /**
     *  Tell the user that the upload failed and the post was saved in drafts.
     */
    private fun showPostSavedInDraftsDialog(context: Context, runWhenDone: () -> Unit) {
        YesNoMaybeDialog(
            context = context,
            runOnRight = runWhenDone,
            message = context.getString(R.string.upload_failed_post_saved_in_drafts),
            rightButtonText = context.getString(R.string.ok),
            highlightButton = HighlightButton.RIGHT
        )
    }

    /**
     *  Once the uploads are done, clean up the upload Observers that were registered by this view model
     */
    private fun removeUploadObservers() {
        // Each holder removes its own observer from the shared LiveData it was added to.
        uploadImageFinished?.removeObserver()
        uploadImageError?.removeObserver()
        uploadVideoFinished?.removeObserver()
        uploadVideoError?.removeObserver()

        uploadImageFinished = null
        uploadImageError = null
        uploadVideoFinished = null
        uploadVideoError = null
    }

    /**
     *  After uploads finish successfully, update the Ltk.
     */
    private fun finishedUploadingNowUpdateLtk(context: Context, loadingDelegate: LoadingDelegate, postId: String?, runOnError: () -> Unit) {

        // Both video and image are setup to call this whenever the uploads finish.
        if (finishedUploading) {
            Timber.d("upload: ALREADY DID finishedUploadingUpdateLtk()")
            return
        }

        finishedUploading = true

        Timber.d("upload: finishedUploadingUpdateLtk()")

        // Empty Uris and an empty UploadId mark completion for this postId rather than a specific
        // file.
        UploadFileRequestBodyViewModel.progressComplete.postValue(
            UploadEntity(
                Uri.EMPTY,
                Uri.EMPTY,
                UploadId("", 0L, 0L),
                postId
            )
        )

        // The hero image has been uploaded, reset it for subsequent edits
        if (draftData.localHeroImageLocation != MediaChooserFragment.EMPTY_URI) {
            // Cleared so a later save does not upload the same hero image again.
            draftData.localHeroImageLocation = MediaChooserFragment.EMPTY_URI
        }

        updateLtk(context, loadingDelegate, runOnError)
    }

    /**
     * Picks the tracking path and state. For example, a future schedule on a new post that was
     * never published gives path "/influencer/schedule-ltk" and a null state; a non-scheduled edit
     * gives "/influencer/edit-ltk/update" with "published".
     */
    internal fun emitEventPublishing(isGiftGuide: Boolean, title: String?, profileId: String?) {
        val date = draftDataViewModel.draftData.draftLtk.date
        val isScheduled = date?.scheduled.nullIfBlank() != null
        val isPublished = date?.published.nullIfBlank() != null

        var state: String? = null
        var path = "/influencer/edit-ltk/update"

        if (isFutureSchedule) {
            if (isUpdating) {
                state = "scheduled"
            } else if (isPublished && !isScheduled) {
                state = "published"
            } else {
                path = "/influencer/schedule-ltk"
            }
        } else if (!isUpdating) {
            path = "/influencer/publish-ltk"
        } else {
            state = "published"
        }

        EventTrackingManager.postPublishEvent(
            path,
            state,
            isGiftGuide,
            title,
            profileId
        )
    }

    /**
     *  Signal to the backend API what Products to create and delete
     */
    private fun calcProductCreateAndDelete(updateLtk: UpdatePostRequest) {
        // Set which products have been created or updated.
        updateLtk.productUpdates?.forEachIndexed { i, productUpdate ->
            val originalLtkProducts = draftData.originalProducts
            // If the product has been updated
            val match = originalLtkProducts.firstOrNull {
                // Ids are passed through filterId on both sides, so differently prefixed forms of
                // the same reference still match.
                ProductDetails.filterId(it.productReferenceId).eq(ProductDetails.filterId(productUpdate.productReferenceId))
            }
            if (match != null) {
                productUpdate.apply {
                    action = "update"
                    if (id.nullIfBlank() == null) {
                        // An update needs an id; when none was set, the product reference id
                        // stands in for it.
                        id = productUpdate.productReferenceId ?: ""
                    }
                    // Set the rank for the product.
                    position = i
                    // Clear out Similar matches
                    if (productUpdate.matchType?.lowercase() == "SIMILAR".lowercase()) {
                        // Matches of a SIMILAR product are dropped; the comparison ignores case.
                        productUpdate.matches?.clear()
                    }
                }
            } else { // This must be a newly created product
                productUpdate.apply {
                    action = "create"
                    // A new product is sent with an empty id.
                    id = ""
                }
            }
        }

        // Set which products have been deleted.
        originalLtkProducts@ for (originalProductLtk in draftData.originalProducts) {
            // Ignore matching product, it hasn't been removed
            for (productUpdate in updateLtk.productUpdates ?: listOf()) {
                // The delete check compares with DraftDataViewModel.normalize, not filterId as the
                // update check does.
                if (DraftDataViewModel.normalize(originalProductLtk.productReferenceId)
                        .eq(DraftDataViewModel.normalize(productUpdate.productReferenceId))) {
                    // Any matching pending product means the original stays; the outer loop moves
                    // to the next one.
                    continue@originalLtkProducts
                }
            }
            // Mark product for deletion, we haven't found it in the pending updates
            updateLtk.productUpdates?.add(ProductUpdate().apply {
                action = "delete"
                id = originalProductLtk.id
                productReferenceId = DraftDataViewModel.normalize(originalProductLtk.productReferenceId)
            })
        }

        // Drops any entry whose action is "remove" before the request is sent.
        updateLtk.productUpdates?.removeIf { it.action == "remove" }
    }



    /**
     * Fetch the current post, apply our changes to an update request
     * and send it to the backend.
     */
    fun updateLtk(context: Context, loadingDelegate: LoadingDelegate?, runOnError: () -> Unit = {}) {
        // Stored before the network calls, so the local video paths survive a failure.
        saveVideoLocations(draftData.draftLtk.id)
        noProducts = draftData.products.isEmpty()

        val postId = draftData.draftLtk.id ?: ""

        publisherFlowRepository.getLtk(postId) { currentLtk ->
            Timber.d("upload: updateLtk()")
            val updateLtk = setupToUpdateLtk(UpdatePostRequest())
            val productUpdates = updateLtk.productUpdates

            // In the web posting flow an empty product list is only accepted when the server copy
            // also has zero products; a null or missing count counts as an error, so products are
            // not lost by accident.
            if (!IsFeatureFlag.useNativeInsteadOfWebPostingFlow()) {
                if (productUpdates.isNullOrEmpty()) {
                    // A null product list, or no server copy, is always an error.
                    if (productUpdates?.isEmpty() == true && currentLtk != null) {
                        val recPostProductCount = currentLtk.post?.postProductCount
                        // Unless user actually scraps product list,
                        // we want user to know when something goes missing
                        if (recPostProductCount == null || recPostProductCount != 0) {
                            processError(runOnError)
                            return@getLtk
                        }
                    } else {
                        processError(runOnError)
                        return@getLtk
                    }
                }
            }

            // Iterate over products and report which changed or were deleted
            calcProductCreateAndDelete(updateLtk)

            updatePost(updateLtk, context, currentLtk, loadingDelegate, runOnError)
        }
    }

    /**
     *  Send the update request for the post and handle the response
     */
    private fun updatePost(
        updateLtk: UpdatePostRequest,
        context: Context,
        currentLtk: UpdatePostResponse?,
        loadingDelegate: LoadingDelegate?,
        runOnError: () -> Unit = {},
    ) = CoroutineScope.ioScope.launch {
        val createPost = api.createPost

        // With no server copy the post id is sent as an empty string.
        val ltkJson = createPost.updatePost(updateLtk, currentLtk?.post?.id ?: "")

        // Process what was returned from the server
        ltkJson.nullIfBlank()?.let {
            val ltkResponse = CreatorPostResponse().fromJsonString(ltkJson)
            Timber.d("upload: updateLtk(), done updating")
            Eventing.logEventAction("/publish/complete")

            // A successful save takes the post out of the skeleton drafts.
            postsInProcessViewModel.skeletonDraftIds.remove(draftData.draftLtk.id)

            // The caption is lowercased before matching, and a missing caption is matched as an
            // empty string.
            val isGiftGuide = GiftGuidesByPublisherListFragment.giftGuideHashtagRegexPattern.matcher(ltkResponse.post?.caption?.lowercase() ?: "").matches()

            // Display success flow
            if (intendToPublish || isUpdating) {
                processUpdate(context, isGiftGuide, currentLtk, ltkResponse)
            } else {
                // Only the draft path hid a spinner it showed itself in updateDraftLtk.
                loadingDelegate?.hideLoadingSpinner()

                processDraft(context, isGiftGuide, ltkResponse)

            }
            // Runs right after the main thread work is launched, not after it finishes.
            tearDown()
        } ?: run {

            Timber.d("upload: updateLtk(), ERROR")

            processError(runOnError)
        }
    }

    /**
     *  Handle a saved draft on the Main thread
     */
    private fun processDraft(context: Context, isGiftGuide: Boolean, ltkResponse: CreatorPostResponse) = CoroutineScope.mainScope.launch {
        // updatePost runs on the IO scope, so UI work is moved to the main scope here.
        processDraftCoroutine(context,this@LtkSaveViewModel, isGiftGuide, ltkResponse)
    }

    /**
     *  Handle an updated or published post on the Main thread
     */
    private fun processUpdate(context: Context, isGiftGuide: Boolean, currentLtk: UpdatePostResponse?, ltkResponse: CreatorPostResponse) = CoroutineScope.mainScope.launch {
        processUpdateCoroutine(currentLtk, ltkResponse, this@LtkSaveViewModel, isGiftGuide, context)
    }

    /**
     *  Handle an error on the Main thread
     */
    private fun processError(runOnError: () -> Unit) = CoroutineScope.mainScope.launch {

        // The skeleton draft stays in the Dashboard view, so no dialog is shown here
        if (postsInProcessViewModel.skeletonDraftIds.isNotEmpty()
            && postsInProcessViewModel.skeletonDraftIds.contains(draftData.draftLtk.id)
        ) {
            tryToInflateSkeletonDraft()
        } else {
            // remove post from post in process
            runOnError()

            tearDown()
        }
    }

    /**
     *  On error, keep the local video locations of the skeleton draft.
     */
    private fun tryToInflateSkeletonDraft() {
        saveVideoLocations(draftData.draftLtk.id)
    }

    /**
     * Apply the dates, title, caption and products of the draft to the update request.
     *
     * @param updateLtk An LTK object that represent only data that needs an update
     */
    private fun setupToUpdateLtk(updateLtk: UpdatePostRequest): UpdatePostRequest {

        // If date/state needs changing, also update the copy of the ltk model that we have access to
        setDates(updateLtk)
        // Order matters only for setDates, which also changes the local draft dates; the others
        // copy fields.
        setTitle(updateLtk)
        setCaption(updateLtk)
        setProducts(updateLtk)

        return updateLtk
    }

    /**
     * If this is the moment we are either publishing,
     * scheduling or drafting set the PublishedDate,
     * Scheduled and the state of the LTK
     */
    private fun setDates(updateLtk: UpdatePostRequest) {
        // Publishing stamps the local dates with the current instant; a future schedule leaves
        // published empty and uses the chosen date for scheduled and updated.
        if (intendToPublish) {
            // Ensure we have the model
            if (draftData.draftLtk.date == null) {
                draftData.draftLtk.date = LtkDate()
            }

            // If we're intending to Schedule in the future then don't fill in published date
            if (isFutureSchedule) {
                draftData.draftLtk.date?.published = null
                draftData.draftLtk.date?.created = Instant.now().toString()
                draftData.draftLtk.date?.scheduled = scheduledDate
                draftData.draftLtk.date?.updated = scheduledDate
            } else {
                draftData.draftLtk.date?.published = Instant.now().toString()
                draftData.draftLtk.date?.created = Instant.now().toString()
                draftData.draftLtk.date?.scheduled = Instant.now().toString()
            }
        }

        // If we're intending to Schedule in the future...
        if (isFutureSchedule) {
            // Update the remote API object
            updateLtk.state = "scheduled"
            // And our local model
            draftData.draftLtk.date?.scheduled = scheduledDate
        }
        // If we're NOT intending to Schedule in the future...
        else {
            // Only a post in "draft" status that is being published has its state changed to
            // "published"; null leaves the server state as it is.
            updateLtk.state = if (intendToPublish && draftData.draftLtk.status == "draft") { // If we are under a Draft status...
                "published" // Update the remote API object to have a state of Published
            } else {
                null // Do NOT update the state at all
            }

            // The Post shouldn't be Scheduled anymore.
            draftData.draftLtk.date?.scheduled = null
        }
    }

    /** Copy the title into the update request */
    private fun setTitle(updateLtk: UpdatePostRequest) {
        updateLtk.title = draftData.draftLtk.title
    }

    /** Copy the caption into the update request */
    private fun setCaption(updateLtk: UpdatePostRequest) {
        updateLtk.caption = draftData.draftLtk.caption
    }

    /**
     * Builds one ProductUpdate per draft product in draft order. Products of other types still get
     * a ProductUpdate, with only matchType, imageUrl and rank set.
     */
    private fun setProducts(updateLtk: UpdatePostRequest) {
        val productUpdates = draftData.products
        draftData.products.forEachIndexed { i, product ->
            val productUpdate = ProductUpdate()

            when (product) {
                is LtkProduct -> {
                    productUpdate.apply {
                        // Product is taken from post product,
                        // pull the pair productRef id value
                        id = ProductDetails.filterId(product.ltkProductId)
                        productReferenceId = ProductDetails.filterId(product.id?.id)
                    }
                }
                is FavoriteProduct -> {
                    productUpdate.apply {
                        // This product stores the product id
                        // for both of these values
                        id = ProductDetails.filterId(product.productId)
                        productReferenceId = ProductDetails.filterId(product.productId)
                    }
                }
                is PostProductMain -> {
                    productUpdate.apply {
                        id = product.id?.let { ProductDetails.filterId(it) } ?: ""
                        productReferenceId = product.productReferenceId
                    }
                }
            }

            productUpdate.apply {
                matchType = product.mExactSimilar.name
                imageUrl = product.imageUrl
                // Neighbours are given by theProductId here and swapped for the request ids in the
                // loop below.
                rank = getRank(productUpdates, i)
            }
            updateLtk.productUpdates?.add(productUpdate)
        }

        // Link up the before and after products with their ids
        updateLtk.productUpdates?.forEach {
            // A neighbour whose productReferenceId matches no update keeps its original value.
            it.rank?.beforeId?.nullIfBlank()?.let { beforeProductRefId ->
                updateLtk.productUpdates?.firstOrNull { productUpdate ->
                    productUpdate.productReferenceId == beforeProductRefId
                }?.let { productUpdate ->
                    it.rank?.beforeId = productUpdate.id
                }
            }

            it.rank?.afterId?.nullIfBlank()?.let { afterProductRefId ->
                updateLtk.productUpdates?.firstOrNull { productUpdate ->
                    productUpdate.productReferenceId == afterProductRefId
                }?.let { productUpdate ->
                    it.rank?.afterId = productUpdate.id
                }
            }
        }
    }

    /**
     * beforeId is the next product and afterId the previous one. For [A, B, C]: index 0 gives
     * before B; index 1 gives before C, after A; index 2 gives after B. A single product gives
     * index 0 with both null, since the first branch wins.
     */
    private fun getRank(products: List<IPublisherProduct>, index: Int): Rank {
        return when (index) {
            0 -> {
                Rank(
                    beforeId = products.getOrNull(1)?.theProductId,
                    afterId = null
                )
            }
            products.size - 1 -> {
                Rank(
                    beforeId = null,
                    afterId = products.getOrNull(index - 1)?.theProductId
                )
            }
            else -> {
                Rank(
                    beforeId = products.getOrNull(index + 1)?.theProductId,
                    afterId = products.getOrNull(index - 1)?.theProductId
                )
            }
        }
    }

    /**
     *  Remember the local video file locations for this Ltk
     */
    private fun saveVideoLocations(ltkId: String?) {
        // A null id stores nothing.
        if (ltkId != null) {
            PublisherFlowConfig.setUntrimmedVideoPath(
                ltkId,
                draftData.localUntrimmedVideoLocation.toString()
            )
            PublisherFlowConfig.setTrimmedVideoPath(
                ltkId,
                draftData.localTrimmedVideoLocation.toString()
            )
            PublisherFlowConfig.setVideoThumbnailPath(
                ltkId,
                draftData.localThumbnailLocation.toString()
            )
        }
    }

    /**
     *  Only uploading an image if we actually made a change to it.
     */
    fun uploadImage(
        context: Context,
        postId: String?,
        runOnUploadError: () -> Unit,
        runOnUploadOk: () -> Unit
    ) {
        Timber.d("upload: uploadHeroImage()")

        // The elapsed-realtime timestamp identifies this upload's events on the shared LiveData;
        // only events carrying it trigger the callbacks.
        imageTimestamp = SystemClock.elapsedRealtimeNanos()

        // Listen for when upload finishes
        uploadImageFinished = UploadImageFinished(imageTimestamp, runOnUploadOk).also {
            UploadFileRequestBodyViewModel.uploadFinished.observeForever(it.getObserver())
        }

        // Listen for when upload error happens
        uploadImageError = UploadImageError(imageTimestamp, runOnUploadError).also {
            UploadFileRequestBodyViewModel.uploadError.observeForever(it.getObserver())
        }

        // With a local video and thumbnail we upload the thumbnail image,
        // otherwise the hero image.
        val filePath = if (draftData.localUntrimmedVideoLocation != MediaChooserFragment.EMPTY_URI
            && draftData.localThumbnailLocation != MediaChooserFragment.EMPTY_URI
        ) {
            draftData.localThumbnailLocation
        } else {
            draftData.localHeroImageLocation
        }

        // If we have a file and somewhere to upload it to then...
        if (!isUpdating && draftData.imageUploadUrl.isNotEmpty() && filePath != MediaChooserFragment.EMPTY_URI) {
            // Create a temp file indicating that this upload is in progress
            createUploadIndicatorTempFile(context, imageTimestamp, UploadIndicatorType.IMAGE)

            // Begin the upload
            val uploadObservable = publisherFlowRepository.uploadMediaRx(
                imageTimestamp,
                imageTimestamp,
                draftData.imageUploadUrl,
                filePath,
                postId
            )

            // A null observable means no upload started and no event will arrive, so the error
            // callback runs directly.
            if (uploadObservable == null) runOnUploadError()
        } else if (intendToPublish) {
            if (isUpdating) {
                runOnUploadOk()
            } else {
                // A new post with nothing local to upload may still publish if its remote hero
                // image checks out as an image.
                DraftDataViewModel.checkIfUrlIsAnImage(
                    context,
                    draftData.draftLtk.heroImage,
                    DraftDataViewModel.CheckedMedia()
                ) { checkedMedia ->
                    if (checkedMedia.uploadedImageIsOk) {
                        runOnUploadOk()
                    } else {
                        Timber.d("upload: uploadImage(), no image to upload, caling runOnUploadError()")
                        runOnUploadError()
                    }
                }
            }
        } else {
            // A plain draft save with nothing to upload continues without an image.
            runOnUploadOk()
        }
    }

    /**
     *  Only uploading a video if we actually made a change to it.
     */
    fun uploadVideo(
        context: Context,
        postId: String?,
        runOnUploadError: () -> Unit,
        runOnUploadOk: () -> Unit
    ) {
        Timber.d("upload: uploadVideo()")

        // Gives the video events their own timestamp, separate from the image ones.
        videoTimestamp = SystemClock.elapsedRealtimeNanos()

        // Listen for when upload finishes or fails
        uploadVideoFinished = UploadVideoFinished(videoTimestamp, runOnUploadOk).also {
            UploadFileRequestBodyViewModel.uploadFinished.observeForever(it.getObserver())
        }
        uploadVideoError = UploadVideoError(videoTimestamp, runOnUploadError).also {
            UploadFileRequestBodyViewModel.uploadError.observeForever(it.getObserver())
        }

        // The condition checks the untrimmed location but the trimmed location is what gets
        // uploaded.
        if (!isUpdating && draftData.videoUploadUrl.isNotEmpty() && draftData.localUntrimmedVideoLocation != MediaChooserFragment.EMPTY_URI) {

            // Create a temp file indicating that this upload is in progress
            createUploadIndicatorTempFile(context, imageTimestamp, UploadIndicatorType.VIDEO)

            val uploadObservable = publisherFlowRepository.uploadMediaRx(
                videoTimestamp,
                imageTimestamp,
                draftData.videoUploadUrl,
                draftData.localTrimmedVideoLocation,
                postId
            )

            if (uploadObservable == null) runOnUploadError()
        } else if (isUpdating) {
            runOnUploadOk()
        } else {
            // If the Post already has a video available remotely then there is nothing to upload
            val videoMediaId = draftData.draftLtk.videoMediaId
            val mediaObjects = draftData.mediaObjects

            // A remote video on the post, or one found among the media objects, counts as already
            // uploaded.
            if (draftData.draftLtk.mediaObject != null || Ltk.findMediaObject(mediaObjects, videoMediaId) != null) {
                runOnUploadOk()
            } else {
                Timber.d("upload: uploadVideo(), no video to upload, calling runOnUploadError()")
                runOnUploadError()
            }
        }
    }

    private var imageTimestamp = 0L
    private var videoTimestamp = 0L

    /*
    Queue a temp file of the current image or video upload, to be deleted from the cache dir once the uploads are done.
    */
    private fun queueTempFileToRemove(mediaObjectId: String) {
        // Only files whose names start with this round's to-be-deleted prefix are queued, so files
        // from other uploads stay.
        if (mediaObjectId.startsWith(LtkWebApiHelper.getToBeDeletedFilename(imageTimestamp)) ||
            mediaObjectId.startsWith(LtkWebApiHelper.getToBeDeletedFilename(videoTimestamp))
        ) {
            filesToRemove.add(mediaObjectId)
        }
    }

    /**
     * Deletes the queued files and both indicator files; a file that is already gone is only
     * logged as not removed.
     */
    private fun removeUploadTempFiles(context: Context) {
        Timber.d("uploadpip: ltkSave removeTempFiles")
        // Remove temporary upload files
        for (filename: String in filesToRemove) {
            val deleted = (File(context.cacheDir, filename)).delete()
            val deletedResult = if (deleted) "removed" else "NOT removed"
            Timber.d("uploadpip: ltkSave removeTempFiles $deletedResult: $filename")
        }

        val imageFilename = getUploadIndicatorTempFilename(imageTimestamp, UploadIndicatorType.IMAGE)
        val videoFilename = getUploadIndicatorTempFilename(videoTimestamp, UploadIndicatorType.VIDEO)
        // Remove tempfiles indicating that a VIDEO or IMAGE is uploading
        val imageDeleted = (File(context.cacheDir, imageFilename)).delete()
        Timber.d("uploadpip: ltkSave removeTempFiles ${if (imageDeleted) "removed" else "NOT removed"}: $imageFilename")
        val videoDeleted = (File(context.cacheDir, videoFilename)).delete()
        Timber.d("uploadpip: ltkSave removeTempFiles ${if (!videoDeleted) "NOT removed" else "removed"}: $videoFilename")
    }

    /**
     * Returns null if the file already exists or could not be created.
     */
    private fun createUploadIndicatorTempFile(context: Context, timestamp: Long, type: UploadIndicatorType): File? {
        val file = File(context.cacheDir, getUploadIndicatorTempFilename(timestamp, type))
        val created = file.createNewFile()
        Timber.d("uploadpip: ltkSave create tempfile created: $created: ${file.absolutePath}")
        return if (created) file else null
    }

    private val filesToRemove = mutableListOf<String>()

    /**
     * Because && binds tighter than ||, a null id always ends early, and the list check applies
     * only when checkDraftLtks is true. The callback gets null on any failure and is called from
     * the IO scope.
     */
    fun removeDraftLtk(draftLtk: LtkDataLtk, checkDraftLtks: Boolean = true, runWhenDone: (DeletePostSuccessResponse?) -> Unit) {

        val postId = draftLtk.id
        if (checkDraftLtks && !draftDataViewModel.draftLtks.contains(draftLtk) || postId == null) {
            runWhenDone(null)
            return
        }

        CoroutineScope.ioScope.launch {
            try {
                val json = postsApi.deletePost(postId)
                val deletePostSuccessResponse = format.decodeFromString(DeletePostSuccessResponse.serializer(), json)

                // Only the "ok" status removes the draft locally.
                if (deletePostSuccessResponse.status == "ok") {
                    draftDataViewModel.draftLtks.remove(draftLtk)

                    // Update the live data to refresh the view pager
                    draftDataViewModel.draftLtksLiveData.postValue(draftDataViewModel.draftLtks)

                    runWhenDone(deletePostSuccessResponse)
                } else {
                    runWhenDone(null)
                }

            } catch (e: Exception) {
                Timber.d("Failed to delete post: ${e.message}").also {
                    runWhenDone(null)
                }
            }
        }
    }

    /**
     * The four holders below filter the shared upload events by their own timestamp and queue the
     * event's file for removal before running the callback.
     */
    private inner class UploadImageError(
        private val timestamp: Long,
        private val runWhenDone: () -> Unit
    ) : IObserver<UploadEntity> {
        private val observer = Observer<UploadEntity> {
            if (timestamp == it.uploadId.timestamp) {
                Timber.d("upload: uploadImage(), ERROR calling runOnUploadError($it)")

                queueTempFileToRemove(it.uploadId.id)

                runWhenDone()
            }
        }

        override fun getObserver(): Observer<UploadEntity> = observer
        override fun removeObserver() {
            UploadFileRequestBodyViewModel.uploadError.removeObserver(observer)
        }
    }

    private inner class UploadImageFinished(
        private val timestamp: Long,
        private val runWhenDone: () -> Unit
    ) : IObserver<UploadEntity> {
        private val observer = Observer<UploadEntity> {
            // Only react to the upload that uploadMediaRx just kicked off
            if (timestamp == it.uploadId.timestamp) {
                Timber.d("upload: uploadImage(), calling runOnUploadOk($it)")

                queueTempFileToRemove(it.uploadId.id)

                runWhenDone()
            }
        }

        override fun getObserver(): Observer<UploadEntity> = observer
        override fun removeObserver() {
            UploadFileRequestBodyViewModel.uploadFinished.removeObserver(observer)
        }
    }

    private inner class UploadVideoError(
        private val timestamp: Long,
        private val runWhenDone: () -> Unit
    ) : IObserver<UploadEntity> {
        private val observer = Observer<UploadEntity> {
            if (timestamp == it.uploadId.timestamp) {
                Timber.d("upload: uploadVideo(), ERROR calling runOnUploadError($it)")

                queueTempFileToRemove(it.uploadId.id)

                runWhenDone()
            }
        }

        override fun getObserver(): Observer<UploadEntity> = observer
        override fun removeObserver() {
            UploadFileRequestBodyViewModel.uploadError.removeObserver(observer)
        }
    }

    private inner class UploadVideoFinished(
        private val timestamp: Long,
        private val runWhenDone: () -> Unit
    ) : IObserver<UploadEntity> {
        private val observer = Observer<UploadEntity> {
            if (timestamp == it.uploadId.timestamp) {
                Timber.d("upload: uploadVideo(), calling runOnUploadOk($it)")

                queueTempFileToRemove(it.uploadId.id)

                runWhenDone()
            }
        }

        override fun getObserver(): Observer<UploadEntity> = observer
        override fun removeObserver() {
            UploadFileRequestBodyViewModel.uploadFinished.removeObserver(observer)
        }
    }

    /**
     * Cancels pending product lookups and leaves a fresh container for the next save.
     */
    fun tearDown() {
        Timber.d("Teardown")

        disposables.dispose()
        disposables = CompositeDisposable()
    }

    companion object {
        /**
         * The timestamp and type keep names unique, e.g. 123 with IMAGE gives
         * "UPLOAD_INDICATOR_FILE_NEED_TO_DELETE_123_IMAGE".
         */
        fun getUploadIndicatorTempFilename(timestamp: Long, type: UploadIndicatorType) : String {
            return "UPLOAD_INDICATOR_FILE_NEED_TO_DELETE_${timestamp}_${type.name}"
        }
    }
}
