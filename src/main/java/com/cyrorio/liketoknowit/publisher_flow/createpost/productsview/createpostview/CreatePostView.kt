/*
 * A ConstraintLayout that shows a draft post: its image or video, the caption, the current profile
 * and the products header, plus a floating edit button that opens add-media, crop, trim and
 * thumbnail buttons. The host must call setDelegates first. That call stores the delegates,
 * registers click and fragment-result listeners, observes the draft's LiveData, fetches profiles
 * and renders the draft. Media locations live in the Koin-injected DraftDataViewModel. Results
 * coming back from the chooser, cropper, trimmer and thumbnail screens rewrite those locations and
 * rewire the buttons. Every editing action replaces R.id.fragment_container through
 * replaceFragment, and most taps are debounced for 2 seconds each.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.productsview.createpostview

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.AccessLevel
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.databinding.PubCustomViewCreatePostLayoutBinding
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.FoldersDataRequestImpl
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.AddProductsFoldersFragment
import com.cyrorio.liketoknowit.publisher_flow.addproducts.landing.AddProductsLandingFragment
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProfileList
import com.cyrorio.liketoknowit.publisher_flow.createpost.CreatePostFabAnimations
import com.cyrorio.liketoknowit.publisher_flow.createpost.caption.EditCaptionFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.cropper.CropperFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooser
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment.Companion.EMPTY_URI
import com.cyrorio.liketoknowit.publisher_flow.createpost.productsview.createpostview.delegates.FetchDraftLtksDelegate
import com.cyrorio.liketoknowit.publisher_flow.createpost.productsview.delegates.ProductsViewDelegate
import com.cyrorio.liketoknowit.publisher_flow.createpost.profilechange.ProfileChangeBottomSheet
import com.cyrorio.liketoknowit.publisher_flow.createpost.trimmer.TrimmerFragment
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.media.MediaStoreUtilities
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.DoneDelegate
import com.cyrorio.liketoknowit.publisher_flow.thumby.ThumbyFragment
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.K4LVideoTrimmer
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class CreatePostView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent {
    /**
     * Set only in setDelegates. Any method that reads one of these earlier (updateTitle,
     * fetchProfiles, setObservers, the profile click) throws UninitializedPropertyAccessException.
     */
    private lateinit var fetchDraftLtksDelegate: FetchDraftLtksDelegate
    private lateinit var productsViewDelegate: ProductsViewDelegate
    private lateinit var doneDelegate: DoneDelegate
    private lateinit var lifeCycleDelegate: LifeCycleDelegate
    private lateinit var dialogDismissedDelegate: DialogDismissedDelegate

    /**
     * True only while updateGiftGuides changes the switch in code, so the switch listener does not
     * open the caption editor for that change.
     */
    private var giftGuideUpdating = false
    /**
     * Flipped by openFabs and closeFabs. The fabEdit click reads it to decide which of the two to
     * call.
     */
    private var areFabsClosed = true
    /**
     * The open state tints fabEdit with a colorBright background and a colorInverse icon. The
     * closed state uses a colorInverse background and a colorDark icon.
     */
    private val colorBright: Int = ContextCompat.getColor(context, R.color.runway_system_red_500)
    private val colorInverse: Int = ContextCompat.getColor(context, R.color.runway_base_white)
    private val colorDark: Int = ContextCompat.getColor(context, R.color.runway_text_color_text_stronger)
    /**
     * Set once the edit button has been placed over the image in onMeasure, so moveFabForImage
     * runs at most once per view.
     */
    private var isFabMoved = false
    /**
     * Re-entry guard for showMediaViews(Uri, ...). It only blocks nested calls made while that
     * method is still running.
     */
    private var isShowingMedia = false
    /**
     * Loaded from resources the first time products exist and reused afterwards.
     */
    private var title: String? = null
    /**
     * Written by setFabVisibility. When true, openFabs and closeFabs animate the trim and
     * thumbnail buttons; when false, they animate the crop button.
     */
    private var isVideoAnimation = false
    /**
     * Debounce timestamps from elapsedRealtime, one per action. A tap is taken only 2000 ms or
     * more after the last accepted one. For example, a tap at 10000 is accepted, one at 11500 is
     * ignored, and one at 12000 is accepted.
     */
    private var profileLastClick: Long = 0
    private var imageDrawerLastClick: Long = 0
    private var addCaptionLastClick: Long = 0
    private var addProductsLastClick: Long = 0

    /**
     * Backing field for isEditable; the setter adds no side effects.
     */
    private var _isEditable = true
    /**
     * When false: fabEdit stays hidden, openFabs does nothing, the profile-change button is
     * hidden, showMediaChooser returns early, and addProducts opens favourite folders instead.
     * initAnimations and setCurrentProfile read it only when they run, so a change appears only on
     * their next call.
     */
    var isEditable: Boolean
        get() = _isEditable
        set(value) {
            _isEditable = value
        }

    /**
     * Holds the profile sheet last opened from the current-profile row. Only this class can assign
     * it.
     */
    var profileChangeBottomSheet: ProfileChangeBottomSheet? = null
        private set
    private val publisherFlowRepository: PublisherFlowRepository by inject()
    private val draftDataViewModel: DraftDataViewModel by inject()

    /**
     * Drops the sheet reference so the view keeps no hold on it once it leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        profileChangeBottomSheet = null
    }

    /**
     * Inflated with attachToParent true, so the layout becomes this view's children during
     * construction.
     */
    val binding = PubCustomViewCreatePostLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Asks productsViewDelegate for the products. A null or empty result hides the title,
     * separator and select-all button with INVISIBLE, which keeps their layout space. Otherwise
     * all three are shown with the cached title.
     */
    fun updateTitle() {
        val products = productsViewDelegate.products()
        if (products.isNullOrEmpty()) {
            binding.productsViewTitle.visibility = INVISIBLE
            binding.productsViewTitleSeparator.visibility = INVISIBLE
            binding.productsViewSelectAll.visibility = INVISIBLE
        } else {
            if (title == null) {
                title = resources.getString(R.string.tap_exact_product_matches)
            }
            binding.productsViewTitle.text = title
            binding.productsViewTitle.visibility = VISIBLE
            binding.productsViewTitleSeparator.visibility = VISIBLE
            binding.productsViewSelectAll.visibility = VISIBLE
        }
    }

    /**
     * The order matters. Delegates are stored before any helper runs, because setObservers and
     * fetchProfiles read lifeCycleDelegate and initData reads productsViewDelegate. Calling this
     * twice adds a second set of LiveData observers.
     */
    fun setDelegates(
        lifeCycleDelegate: LifeCycleDelegate,
        fetchDraftLtksDelegate: FetchDraftLtksDelegate,
        productsViewDelegate: ProductsViewDelegate,
        doneDelegate: DoneDelegate,
        dialogDismissedDelegate: DialogDismissedDelegate
    ) {
        this.lifeCycleDelegate = lifeCycleDelegate
        this.fetchDraftLtksDelegate = fetchDraftLtksDelegate
        this.productsViewDelegate = productsViewDelegate
        this.doneDelegate = doneDelegate
        this.dialogDismissedDelegate = dialogDismissedDelegate
        setListeners()
        setObservers()
        fetchProfiles()
        initData()
    }

    /**
     * Public so the host can re-render. It resets the gift guide toggle, rewires the buttons,
     * refreshes the products title and redraws media and caption with a no-op clear callback.
     */
    fun initData() {
        updateGiftGuides()
        initAnimations()
        updateTitle()
        showData {}
    }

    /**
     * Always unchecks the switch and hides its area. The flag around the change keeps the switch
     * listener from treating it as a user tap.
     */
    private fun updateGiftGuides() {
        giftGuideUpdating = true
        binding.giftGuideSwitch.isChecked = false
        binding.giftGuideToggleArea.visibility =  GONE
        giftGuideUpdating = false
    }

    /**
     * With no image or video, only fabEdit is hidden and no button listeners are set. Otherwise
     * each sub-button is prepared for animation and given a listener. Each call replaces the
     * listeners from the previous call, which is why the cropper and thumbnail results call this
     * again.
     */
    private fun initAnimations() {
        if (draftDataViewModel.noImagesOrVideo) {
            binding.fabEdit.visibility = INVISIBLE
        } else {
            CreatePostFabAnimations.init(binding.fabAddMedia)
            CreatePostFabAnimations.init(binding.fabTrimVideo)
            CreatePostFabAnimations.init(binding.fabCropImage)
            CreatePostFabAnimations.init(binding.fabSelectThumbnail)
            if (isEditable) {
                binding.fabEdit.visibility = VISIBLE
                binding.fabEdit.backgroundTintList = ColorStateList.valueOf(colorInverse)
                binding.fabEdit.imageTintList = ColorStateList.valueOf(colorDark)
                // One tap opens the sub-buttons and the next closes them, following areFabsClosed.
                binding.fabEdit.setOnClickListener {
                    if (areFabsClosed) {
                        openFabs()
                    } else {
                        closeFabs()
                    }
                }
            } else {
                binding.fabEdit.visibility = INVISIBLE
            }
            binding.fabAddMedia.setOnClickListener {
                closeFabs()
                Timber.d("chooser: CreatePostView.fabAddMedia clicked: showChooser.onNext()")
                MediaChooser.showMediaChooser()
            }
            // Trimming starts from the untrimmed video. With tryMediaCdnUrl false, a draft with a
            // videoMediaId always resolves through the on-device search below, which is given a
            // fallback that opens the media chooser.
            binding.fabTrimVideo.setOnClickListener {
                closeFabs()
                val videoUri = getVideoUri(draftDataViewModel.localUntrimmedVideoLocation, false) {
                    val draftId = draftDataViewModel.draftData.draftLtk.id ?: ""
                    draftDataViewModel.findUntrimmedVideoOnDevice(draftId, context, true) {
                        MediaChooser.showMediaChooser()
                    }
                }
                // EMPTY_URI means no video could be resolved, so the trimmer is not opened.
                if (videoUri != EMPTY_URI) {
                    editWithTrimmer(videoUri, false)
                }
            }
            // Thumbnail selection uses the trimmed video. With tryMediaCdnUrl true, the draft's
            // remote CDN URL is preferred when the draft has a videoMediaId.
            binding.fabSelectThumbnail.setOnClickListener {
                closeFabs()
                val videoUri = getVideoUri(draftDataViewModel.localTrimmedVideoLocation, true) {
                    val draftId = draftDataViewModel.draftData.draftLtk.id ?: ""
                    draftDataViewModel.findTrimmedVideoOnDevice(draftId, context, true) {}
                }
                if (videoUri != EMPTY_URI) {
                    selectThumbnail(videoUri)
                }
            }
            // Cropping uses only the local hero image. If that is EMPTY_URI, the tap just closes
            // the buttons.
            binding.fabCropImage.setOnClickListener {
                closeFabs()
                val imageUri = draftDataViewModel.localHeroImageLocation
                if (imageUri != EMPTY_URI) {
                    editWithCropper(imageUri)
                }
            }
        }
    }

    /**
     * Resolves which video URI to edit. If the draft has a videoMediaId, localUri is ignored. The
     * URL then comes from the draft's mediaObject, then from the mediaObjects entry with that id,
     * or, when tryMediaCdnUrl is false, from findOnDevice. Without a videoMediaId, localUri is
     * used unless it is EMPTY_URI, in which case findOnDevice is used. For example, a videoMediaId
     * with a null mediaObject and a list entry holding an https URL returns that https URI
     * unchanged.
     */
    private fun getVideoUri(localUri: Uri, tryMediaCdnUrl: Boolean, findOnDevice: () -> Uri): Uri {
        var videoUri = localUri
        val hasMediaObjectId = !draftDataViewModel.draftData.draftLtk.videoMediaId.isNullOrEmpty()
        val draftId = draftDataViewModel.draftData.draftLtk.id ?: ""
        if (hasMediaObjectId) {
            val mediaCdnUrl: String? =
                if (tryMediaCdnUrl) {
                    draftDataViewModel.draftData.draftLtk.mediaObject?.mediaCdnUrl ?:
                    Ltk.findMediaObject(
                        draftDataViewModel.draftData.mediaObjects,
                        draftDataViewModel.draftData.draftLtk.videoMediaId ?: ""
                    )?.mediaCdnUrl
                } else {
                    findOnDevice().toString()
                }
            videoUri = if (mediaCdnUrl != null) Uri.parse(mediaCdnUrl) ?: findOnDevice() else findOnDevice()
        } else if (videoUri == EMPTY_URI) {
            videoUri = findOnDevice()
        }
        // Anything that is not a content URI is returned as it is: https URLs, file URIs, and
        // plain paths, which parse with a null scheme.
        if (videoUri.scheme != "content") {
            return videoUri
        }
        // content URIs are copied to a local file first
        return K4LVideoTrimmer.getAsFile(videoUri, context, false, "PUBLISHER_MEDIA_FILE_NEED_TO_DELETE")?.let { Uri.parse(it.absolutePath) } ?: findOnDevice()
    }

    /**
     * Resets the edit button to its closed colours and animates out add-media plus either the
     * video pair or the crop button, whichever set isVideoAnimation selects.
     */
    private fun closeFabs() {
        areFabsClosed = true
        binding.fabEdit.backgroundTintList = ColorStateList.valueOf(colorInverse)
        binding.fabEdit.imageTintList = ColorStateList.valueOf(colorDark)
        CreatePostFabAnimations.showOut(binding.fabAddMedia)
        if (isVideoAnimation) {
            CreatePostFabAnimations.showOut(binding.fabTrimVideo)
            CreatePostFabAnimations.showOut(binding.fabSelectThumbnail)
        } else {
            CreatePostFabAnimations.showOut(binding.fabCropImage)
        }
    }

    /**
     * Does nothing for non-editable posts. Otherwise it mirrors closeFabs with the open colours
     * and showIn animations.
     */
    private fun openFabs() {
        if (!isEditable) return
        areFabsClosed = false
        binding.fabEdit.backgroundTintList = ColorStateList.valueOf(colorBright)
        binding.fabEdit.imageTintList = ColorStateList.valueOf(colorInverse)
        CreatePostFabAnimations.showIn(binding.fabAddMedia)
        if (isVideoAnimation) {
            CreatePostFabAnimations.showIn(binding.fabTrimVideo)
            CreatePostFabAnimations.showIn(binding.fabSelectThumbnail)
        } else {
            CreatePostFabAnimations.showIn(binding.fabCropImage)
        }
    }

    fun showData(onClearViews: () -> Unit) {
        var imageUri = draftDataViewModel.localHeroImageLocation
        val trimmedVideoUri = draftDataViewModel.localTrimmedVideoLocation
        if (imageUri != EMPTY_URI || trimmedVideoUri != EMPTY_URI) {
            val isVideo = trimmedVideoUri != EMPTY_URI
            imageUri = if (isVideo) trimmedVideoUri else imageUri
            showMediaViews(imageUri, isVideo, onClearViews = onClearViews)
            if (isVideo) {
                // postValue delivers later on the main thread, so the trimmedVideoLiveData
                // observer calls showMediaViews(uri, true) a second time after this call.
                draftDataViewModel.trimmedVideoLiveData.postValue(imageUri)
            }
        } else {
            // Without a videoMediaId the URL is empty. Otherwise it is the mediaObject CDN URL,
            // then the matching mediaObjects entry, then PublisherFlowConfig's trimmed video path
            // for the draft id ("<no>" when the id is null), and finally the empty string.
            val mediaCdnUrl = if (draftDataViewModel.draftData.draftLtk.videoMediaId.isNullOrEmpty()) {
                ""
            } else {
                (draftDataViewModel.draftData.draftLtk.mediaObject?.mediaCdnUrl ?:
                Ltk.findMediaObject(draftDataViewModel.draftData.mediaObjects, draftDataViewModel.draftData.draftLtk.videoMediaId ?: "")?.mediaCdnUrl ?:
                PublisherFlowConfig.getTrimmedVideoPath(draftDataViewModel.draftData.draftLtk.id ?: "<no>") ?: "")
            }
            if (!draftDataViewModel.draftData.draftLtk.videoMediaId.isNullOrEmpty()) {
                // With no usable video URL, the hero image is shown instead. A null heroImage
                // is parsed as an empty string.
                val imageUrl = mediaCdnUrl.ifEmpty { draftDataViewModel.draftData.draftLtk.heroImage ?: "" }
                val uri = Uri.parse(imageUrl)
                // Both local URIs are EMPTY_URI in this branch, so isVideo is false. isVideoForFab
                // true still gives the video button set: add media, trim and thumbnail.
                showMediaViews(uri, trimmedVideoUri != EMPTY_URI, true)
                // A remote video URL goes to trimmedVideoLiveData, and its observer shows it as
                // video.
                if (mediaCdnUrl.isNotEmpty()) {
                    draftDataViewModel.trimmedVideoLiveData.postValue(uri)
                } else {
                    if (!draftDataViewModel.draftData.draftLtk.heroImage.isNullOrEmpty()) {
                        // Without a video URL, the hero image is downloaded and saved to the media
                        // store. saveImage then fills localHeroImageLocation so the crop button
                        // has a local file.
                        loadImage(draftDataViewModel.draftData.draftLtk.heroImage ?: "") {
                            saveImage(it)
                        }
                    }
                }
            } else {
                // Image-only draft. A hero URL differing from EMPTY_URI is shown and also saved
                // locally once loaded. Otherwise showMediaViews receives EMPTY_URI with isVideo
                // false and clears the media views.
                val imageUrl = draftDataViewModel.draftData.draftLtk.heroImage ?: ""
                val uri = Uri.parse(imageUrl)
                if (uri != EMPTY_URI) {
                    showMediaViews(uri, onClearViews = onClearViews)
                    loadImage(imageUrl) {
                        saveImage(it)
                    }
                } else {
                    showMediaViews(uri, onClearViews = onClearViews)
                }
            }
        }
        // The caption is refreshed on every path, including when the media was cleared.
        showCaption()
    }

    /**
     * A null bitmap returns null and saves nothing. Otherwise the bitmap is inserted into the
     * media store titled "Image". On success its path becomes localHeroImageLocation; errors are
     * ignored.
     */
    fun saveImage(it: Bitmap?): Unit? {
        return it?.let { bitmap ->
            MediaStoreUtilities.insertImage(
                title = "Image",
                bitmap = bitmap,
                context = context,
                onSuccess = { path ->
                    draftDataViewModel.localHeroImageLocation = path.toUri()
                },
                onError = {}
            )
        }
    }

    private fun clearPostImage() {
        binding.postImage.clear()
    }

    private fun clearPostVideo() {
        // Only pauses the player, if one exists; the video view's visibility is untouched.
        binding.videoView.getPlayer()?.setPlayWhenReady(false)
    }


    /**
     * Shows the name and avatar stored in PublisherFlowConfig, with a null avatar URL passed as
     * "". fetchProfiles calls it after each profiles result, so it reflects whatever profile that
     * result selected.
     */
    fun setCurrentProfile() {
        val displayName = PublisherFlowConfig.currentProfileDisplayName
        val avatarUrl = PublisherFlowConfig.currentProfileAvatarUrl
        binding.currentProfileName.text = displayName
        loadAvatarImage(avatarUrl ?: "")
        if (isEditable) {
            binding.currentProfileChangeButton.visibility = VISIBLE
            // Each call replaces this listener. The tap needs the network, reported by
            // isOnlineOrToast, and is debounced for 2 seconds.
            binding.currentProfile.setOnClickListener {
                if (NetworkUtilities.isOnlineOrToast()) {
                    synchronized(this) {
                        if (SystemClock.elapsedRealtime() >= profileLastClick + 2000) {
                            profileLastClick = SystemClock.elapsedRealtime()
                            // The lambda passed to the sheet is true only when the current user's
                            // access level equals the ADMIN code and profileCount is 0 or less. An
                            // admin with 0 profiles gives true, an admin with 2 gives false, and a
                            // non-admin always gives false.
                            profileChangeBottomSheet =
                                ProfileChangeBottomSheet.newInstance(doneDelegate, dialogDismissedDelegate) { profileCount ->
                                    val admin = User.getCurrentUser()?.influencerData?.accessLevel == AccessLevel.ADMIN.code
                                    admin && profileCount <= 0
                                }.also {
                                    // Any exception from show is caught and dropped.
                                    // profileChangeBottomSheet still holds the new sheet.
                                    try {
                                        it.show(
                                            lifeCycleDelegate.lifeCycleActivity.supportFragmentManager,
                                            context.getString(R.string.profile_change_bottom_sheet_tag)
                                        )
                                    } catch (e: Exception) {}
                                }
                        }
                    }
                }
            }
        } else {
            binding.currentProfileChangeButton.visibility = INVISIBLE
        }
    }

    /**
     * Observed with the delegate's owner, so every emission runs this block. On success, the
     * profile whose id matches currentProfileId ignoring case is stored in PublisherFlowConfig; a
     * null profile id compares as "no". If no id matches but the list is non-empty, the last
     * profile is stored, as the inline comment below says. For example, ids ["A1","b2"] with
     * current "B2" pick b2, and current "zz" also picks b2.
     */
    private fun fetchProfiles() {
        val viewOrLifeCycleOwner = lifeCycleDelegate.viewOrLifeCycleOwner
        publisherFlowRepository.fetchProfiles(viewOrLifeCycleOwner.lifecycleScope).observe(viewOrLifeCycleOwner) {
            if (it?.isSuccessful == true) {
                if (it.data != null) {
                    // A null mProfiles becomes an empty list, so no profile is stored but the UI
                    // is still refreshed below.
                    val profiles = (it.data as ApiResponseProfileList).mProfiles ?: listOf()
                    val currentProfileId = PublisherFlowConfig.currentProfileId
                    val currentProfile = if (currentProfileId != null && profiles.isNotEmpty()) {
                        profiles.firstOrNull { profile ->
                            (profile.id ?: "no").equals(
                                currentProfileId,
                                true
                            )
                        }
                    } else {
                        null
                    }
                    if (currentProfile != null) {
                        PublisherFlowConfig.setProfileInfo(
                            currentProfile.rsAccountId,
                            currentProfile.id,
                            currentProfile.displayName,
                            currentProfile.avatarUrl
                        )
                    } else if (profiles.isNotEmpty()) {
                        // no matching current profile: fall back to the last one
                        PublisherFlowConfig.setProfileInfo(
                            profiles[profiles.size -1].rsAccountId,
                            profiles[profiles.size -1].id,
                            profiles[profiles.size -1].displayName,
                            profiles[profiles.size -1].avatarUrl
                        )
                    }
                }
            }
            // These run on every emission, failures included. The profile UI is redrawn and the
            // draft LTKs are fetched only after a profiles answer arrives.
            setCurrentProfile()
            fetchDraftLtksDelegate.fetchDraftLtks()
        }
    }


    @SuppressLint("SetTextI18n")
    fun showCaption() {
        val caption = draftDataViewModel.getCaptionWithHashTags()
        val title = draftDataViewModel.draftData.draftLtk.title
        // The caption counts as empty when the list is empty or holds a single empty string. In
        // that case the caption text is hidden and both add-caption prompts are shown.
        if (caption.isEmpty() || ((caption[0].length <= 0) && (caption.size <= 1))) {
            binding.caption.text = ""
            binding.caption.visibility = INVISIBLE
            binding.addCaptionImage.visibility = VISIBLE
            binding.addCaption.visibility = VISIBLE
        } else {
            val captionText = SpannableStringBuilder()
            // List.contains matches whole elements, so only an element exactly equal to
            // "#LTKGiftGuide" adds the bold title line, drawn at 1.3 times size.
            if (caption.contains("#LTKGiftGuide")) {
                if (!title.isNullOrEmpty()) {
                    val spannable = SpannableString("$title\n")
                    spannable.setSpan(StyleSpan(Typeface.BOLD), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                context,
                                R.color.runway_text_color_text_stronger
                            )
                        ), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannable.setSpan(RelativeSizeSpan(1.3F), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    captionText.append(spannable)

                    // A newline drawn at 0.3 times size, giving a small gap between the title and
                    // the caption.
                    val spacer = SpannableString("\n")
                    spacer.setSpan(RelativeSizeSpan(0.3F), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    captionText.append(spacer)
                }
            }

            // Example: ["Hello", "#a", "#b"] becomes "Hello ", a blank line, "#a #b ", three
            // spaces, then Edit. With ["", "#a"], the text and the blank line are both skipped.
            if (caption[0].length > 0) {
                captionText.append(SpannableString("${caption[0]} "))
            }

            if (caption.size > 1) {
                if (caption[0].length > 0) {
                    captionText.append(SpannableString("\n\n"))
                }
                caption.subList(1, caption.size).forEach { word ->
                    captionText.append(SpannableString("$word "))
                }
            }
            captionText.append(SpannableString("   "))
            val spannable = SpannableString(context.getString(R.string.edit))
            // The span calls addCaption(true), so the event is logged as an edit rather than a
            // start.
            spannable.setSpan(NoUnderlineClickableSpan { addCaption(true) }, 0, spannable.length, 0)
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.runway_text_link_default
                    )
                ), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            captionText.append(spannable)

            binding.caption.setText(captionText, TextView.BufferType.SPANNABLE)
            // ClickableSpan receives taps only when the TextView has LinkMovementMethod.
            binding.caption.movementMethod = LinkMovementMethod.getInstance()
            binding.caption.visibility = VISIBLE
            binding.addCaptionImage.visibility = GONE
            binding.addCaption.visibility = GONE
        }
    }

    /**
     * Besides the click handlers, fragment-result listeners are registered on the activity's
     * supportFragmentManager only when the context is a BaseActivity, with that activity as
     * lifecycle owner. Registering a key again replaces its earlier listener. VIDEO_RESULT_KEY
     * only stores the trimmed video location, using EMPTY_URI when it is missing.
     */
    fun setListeners() {
        binding.emptyImageView.setOnClickListener {
            MediaChooser.showMediaChooser()
        }
        binding.addMedia.setOnClickListener {
            MediaChooser.showMediaChooser()
        }
        binding.addCaption.setOnClickListener { addCaption(false) }
        binding.addCaptionImage.setOnClickListener { addCaption(false) }
        binding.addProducts.setOnClickListener { addProducts() }
        binding.addProductsImage.setOnClickListener { addProducts() }
        binding.productsViewSelectAll.setOnClickListener { productsViewDelegate.selectAll() }
        // A title-less, cancelable dialog with a transparent window background; its x_right image
        // dismisses it.
        binding.giftGuideHelp.setOnClickListener {
            Dialog(context).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setCancelable(true)
                setContentView(R.layout.gift_guides_help_alert_layout)
                findViewById<ImageView>(R.id.x_right).setOnClickListener { dismiss() }
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                show()
            }
        }
        // A user toggle opens the caption editor with the new switch state. It counts as an edit
        // when the add-caption prompt is hidden, meaning a caption exists.
        binding.giftGuideSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!giftGuideUpdating) {
                addCaption(binding.addCaption.visibility != VISIBLE)
            }
        }
        (context as? BaseActivity)?.supportFragmentManager?.setFragmentResultListener("RESULT_KEY", context as BaseActivity) { _, bundle ->
            (KotlinExtensions.getActivity(context) as? BaseActivity)?.supportFragmentManager?.popBackStackImmediate(context.getString(R.string.create_post_fragment_tag), 0)
            (bundle.get("URI_KEY") as Uri?)?.apply {
                // By now the back stack has been popped with flags 0 down to the entry tagged
                // create_post_fragment_tag, which stays. The chosen media then goes to the trimmer
                // or the cropper.
                if (this != EMPTY_URI) {
                    editImageOrVideo(bundle)
                }
            }
        }
        (context as? BaseActivity)?.supportFragmentManager?.setFragmentResultListener("CROPPER_RESULT_KEY", context as BaseActivity) { _, bundle ->
            (bundle.get("CROPPER_URI_KEY") as? Uri)?.apply {
                if (this != EMPTY_URI) {
                    // A cropped image replaces every other media. Thumbnail and both video
                    // locations are reset, then initAnimations rewires the buttons for an image.
                    draftDataViewModel.localHeroImageLocation = this
                    draftDataViewModel.localThumbnailLocation = EMPTY_URI
                    draftDataViewModel.localUntrimmedVideoLocation = EMPTY_URI
                    draftDataViewModel.localTrimmedVideoLocation = EMPTY_URI
                    initAnimations()
                }
            }
        }
        (context as? BaseActivity)?.supportFragmentManager?.setFragmentResultListener("VIDEO_RESULT_KEY", context as BaseActivity) { _, bundle ->
            draftDataViewModel.localTrimmedVideoLocation = bundle.get("VIDEO_URI_KEY") as? Uri ?: EMPTY_URI
        }
        (context as? BaseActivity)?.supportFragmentManager?.setFragmentResultListener("THUMBNAIL_RESULT_KEY", context as BaseActivity) { _, bundle ->
            draftDataViewModel.localThumbnailLocation = bundle.get("THUMBNAIL_URI_KEY") as Uri? ?: EMPTY_URI
            // A chosen thumbnail clears the hero image, and the buttons are rewired.
            draftDataViewModel.localHeroImageLocation = EMPTY_URI
            initAnimations()
        }
    }


    /**
     * Both observers use the delegate's owner. A non-empty image URI is shown as an image and set
     * on postImage directly. A non-empty trimmed video URI is shown as video.
     */
    private fun setObservers() {
        val viewOrLifeCycleOwner = lifeCycleDelegate.viewOrLifeCycleOwner
        draftDataViewModel.imageLiveData.observe(viewOrLifeCycleOwner) {
            if (it != EMPTY_URI) {
                showMediaViews(it!!)
                binding.postImage.setImageURI(it)
            }
        }
        draftDataViewModel.trimmedVideoLiveData.observe(viewOrLifeCycleOwner) { file ->
            if (file != EMPTY_URI) {
                showMediaViews(file!!, true)
            }
        }
    }

    /**
     * Only the exact content type "video/mp4" counts as video. It is stored as the untrimmed
     * location and trimmed with finishOnOk true. Every other type, other video types included,
     * goes to the cropper.
     */
    private fun editImageOrVideo(bundle: Bundle) {
        (bundle.get("URI_KEY") as Uri).apply {
            if (this != EMPTY_URI) {
                val isVideo = "video/mp4" == bundle.getString("MEDIA_CHOOSER_CONTENT_TYPE_KEY")
                if (isVideo) {
                    draftDataViewModel.localUntrimmedVideoLocation = this
                    editWithTrimmer(this, true)
                } else {
                    editWithCropper(this)
                }
            }
        }
    }

    /**
     * Keeps link text without an underline, in the runway_text_link_default colour, and runs the
     * given lambda on click.
     */
    inner class NoUnderlineClickableSpan(
        private val clicked: () -> Unit
    ) : ClickableSpan() {
        override fun onClick(tv: View) {
            clicked()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color = resources.getColor(R.color.runway_text_link_default)
        }
    }

    /**
     * Debounced for 2 seconds. It logs an edit or start event, then opens EditCaptionFragment with
     * the current gift guide switch state.
     */
    private fun addCaption(editing: Boolean) {
        synchronized(this) {
            if (SystemClock.elapsedRealtime() >= addCaptionLastClick + 2000) {
                addCaptionLastClick = SystemClock.elapsedRealtime()
                Eventing.logEventAction(if(editing) "/publish/add-caption/edit" else "/publish/add-caption/start")
                replaceFragment(EditCaptionFragment.newInstance(binding.giftGuideSwitch.isChecked), context.getString(R.string.edit_caption_tag))
            }
        }
    }

    private fun editWithCropper(imageUri: Uri) {
        replaceFragment(CropperFragment.newInstance(imageUri), context.getString(R.string.cropper_fragment_tag))
    }

    private fun editWithTrimmer(untrimmedVideoLocation: Uri, finishOnOk: Boolean) {
        replaceFragment(TrimmerFragment.newInstance(untrimmedVideoLocation, finishOnOk), context.getString(R.string.trimmer_fragment_tag))
    }

    private fun selectThumbnail(untrimmedVideoLocation: Uri) {
        replaceFragment(ThumbyFragment.newInstance(untrimmedVideoLocation, 0, true), context.getString(R.string.thumby_fragment_tag))
    }

    /**
     * Debounced for 2 seconds and logged the same way whether or not the post is editable.
     * Editable posts open the add-products landing screen with an empty Bundle; the others open
     * favourite folders.
     */
    private fun addProducts() {
        synchronized(this) {
            if (SystemClock.elapsedRealtime() >= addProductsLastClick + 2000) {
                addProductsLastClick = SystemClock.elapsedRealtime()
                Eventing.logEventAction("/publish/add-products/start")
                if (isEditable) {
                    replaceFragment(AddProductsLandingFragment.newInstance(Bundle()), context.getString(R.string.add_products_landing_tag))
                } else {
                    showMyFavoriteFolders()
                }
            }
        }
    }

    /**
     * Returns silently when no FragmentActivity is found. Otherwise the folders fragment replaces
     * the container under its tag and is added to the back stack.
     */
    private fun showMyFavoriteFolders() {
        val myFavoriteFolders = AddProductsFoldersFragment.newInstance()
        val tag = context.getString(R.string.add_products_folders_fragment_tag)
        ( KotlinExtensions.getActivity(context) as? FragmentActivity ?: return).apply {
            with(KotlinExtensions) {
                supportFragmentManager.startTransaction(false, {
                    supportFragmentManager.executePendingTransactions()
                    // After pending transactions are flushed, the fragment receives its folders
                    // data request, bound to its own lifecycleScope and tagged with the tracking
                    // page "my-favorites-folders".
                    myFavoriteFolders.setDelegates(FoldersDataRequestImpl(myFavoriteFolders.lifecycleScope, myFavoriteFolders).apply {trackingPage = "my-favorites-folders"} , null)
                }) {
                    replace(R.id.fragment_container, myFavoriteFolders, tag)
                    addToBackStack(tag)
                }
            }
        }
    }

    /**
     * Public entry point for the media chooser. It does nothing for non-editable posts and is
     * debounced for 2 seconds on its own timestamp.
     */
    fun showMediaChooser() {
        if (!isEditable) {
            return
        }
        synchronized(this) {
            Timber.d("chooser: CreatePostView: showMediaChooser()")

            if (SystemClock.elapsedRealtime() >= imageDrawerLastClick + 2000) {
                imageDrawerLastClick = SystemClock.elapsedRealtime()
                Eventing.logEventAction("/publish/image-upload/edit")
                replaceFragment(MediaChooserFragment.newInstance(), context.getString(R.string.media_chooser_fragment_tag))
            }
        }
    }

    /**
     * The fragment replaces R.id.fragment_container and is added to the back stack under its tag,
     * so popBackStackImmediate with that tag can find it later. Any exception is caught and
     * dropped.
     */
    private fun replaceFragment(fragment: Fragment, tag: String) {
        try {
            (KotlinExtensions.getActivity(context) as? FragmentActivity)?.apply {
                with(KotlinExtensions) {
                    supportFragmentManager.startTransaction {
                        replace(R.id.fragment_container, fragment, tag)
                        addToBackStack(tag)
                    }
                }
                // Runs the transaction right away instead of waiting for the next main-thread
                // pass.
                supportFragmentManager.executePendingTransactions()
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * All buttons are hidden first, keeping note of whether fabEdit was visible. An image equal to
     * EMPTY_URI clears the views. Other content picks the video or image button set and then asks
     * checkMedia which view to show.
     */
    private fun showMediaViews(content: Uri, isVideo: Boolean = false, isVideoForFab: Boolean = false, onClearViews: () -> Unit = {}) {
        if (isShowingMedia) return
        isShowingMedia = true
        val isFabEditVisible = binding.fabEdit.visibility == VISIBLE
        setFabVisibility(false)
        if (!isVideo && (content == EMPTY_URI)) {
            binding.postImage.clear()
            showMediaViews(isVideo = false, clearViews = true)
        } else {
            val isApprovedVideo = if (!isVideo) {
                // A non-video URI still counts as video when DraftDataViewModel approves its
                // extension; content flagged as video is always approved.
                DraftDataViewModel.isApprovedVideoExtension(content.toString(), context)
            } else {
                true
            }
            setFabVisibility(true, isVideo || isVideoForFab)
            // setFabVisibility(true) never makes fabEdit visible, so it is restored here when it
            // was visible before the call.
            if (isFabEditVisible && binding.fabEdit.visibility != VISIBLE) {
                binding.fabEdit.visibility = VISIBLE
            }
            showMediaViews(isApprovedVideo, onClearViews = onClearViews)
        }
        isShowingMedia = false
    }

    /**
     * Records the media kind for openFabs and closeFabs. The video set is add media, trim and
     * thumbnail, with crop GONE; the image set is add media and crop, with the video pair GONE.
     * doShow false also hides fabEdit.
     */
    private fun setFabVisibility(doShow: Boolean, isVideo: Boolean = false) {
        isVideoAnimation = isVideo
        if (isVideo) {
            if (!doShow) {
                binding.fabEdit.visibility = INVISIBLE
            }
            binding.fabAddMedia.visibility = if (doShow) VISIBLE else INVISIBLE
            binding.fabTrimVideo.visibility = if (doShow) VISIBLE else INVISIBLE
            binding.fabSelectThumbnail.visibility = if (doShow) VISIBLE else INVISIBLE
            binding.fabCropImage.visibility = GONE
        } else {
            if (!doShow) {
                binding.fabEdit.visibility = INVISIBLE
            }
            binding.fabAddMedia.visibility = if (doShow) VISIBLE else INVISIBLE
            binding.fabCropImage.visibility = if (doShow) VISIBLE else INVISIBLE
            binding.fabTrimVideo.visibility = GONE
            binding.fabSelectThumbnail.visibility = GONE
        }
    }

    /**
     * On the first measure pass where postImage is visible and has a width, the edit button is
     * positioned once.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!isFabMoved && (binding.postImage.visibility == VISIBLE) && (binding.postImage.width > 0)) {
            isFabMoved = true
            moveFabForImage()
        }
    }

    /**
     * Maps the drawable's bounds through imageMatrix to get the image's displayed rectangle in
     * view coordinates. Example: a 1000×500 drawable scaled by 0.5 gives 500×250. A null view or
     * drawable gives an empty RectF.
     */
    private fun getImageBounds(imageView: ImageView?): RectF {
        val result = RectF()
        if (imageView != null) {
            imageView.drawable?.apply {
                imageView.imageMatrix.mapRect(result, RectF(bounds))
            }
        }
        return result
    }

    /**
     * fabEdit is always hidden first and is shown again only for editable posts that have media.
     * Sizes are read now, before the delay, and guidelines are added so the button sits near the
     * displayed image's lower right corner. Any size difference between videoView and postImage
     * shifts the guidelines by half that difference.
     */
    private fun moveFabForImage() {
        binding.fabEdit.visibility = INVISIBLE
        if (isEditable && !draftDataViewModel.noImagesOrVideo) {

            val parentWidth = binding.postImage.width
            val parentHeight = binding.postImage.height
            val childWidth = binding.fabEdit.width
            val childHeight = binding.fabEdit.height
            val imageBounds = getImageBounds(binding.postImage)
            val imageWidth = (imageBounds.right - imageBounds.left).toInt()
            val imageHeight = (imageBounds.bottom - imageBounds.top).toInt()
            val videoXPadding = (binding.videoView.width - parentWidth) / 2
            val videoYPadding = (binding.videoView.height - parentHeight) / 2
            // Constraints are applied 100 ms later, and fabEdit becomes visible only after they
            // are applied.
            postDelayed({
                ConstraintSet().apply {
                    clone(binding.createPostLayout)

                    // The vertical guideline is the centred image's right edge minus the button
                    // width minus a twelfth of it. Example: parent 1080, image 1000, button 120
                    // gives 1000 + 40 - 120 - 10 = 910.
                    val adjusterRight = childWidth / 12
                    val centeringR = 2 // one half

                    val centerGuidelineR = Guideline(context).apply {
                        id = View.generateViewId()
                        layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        ).also { plP ->
                            plP.guideBegin = (imageWidth  + ((parentWidth - imageWidth) / centeringR)) - childWidth - adjusterRight + videoXPadding
                            plP.orientation = ConstraintLayout.LayoutParams.VERTICAL
                        }
                    }
                    // The horizontal guideline is the centred image's bottom edge minus a tenth of
                    // the button height. Example: parent 1200, image 800, button 120 gives 800 +
                    // 200 - 12 = 988, so the button's top sits 12 px above the image bottom.
                    val adjusterBottom = childHeight / 10
                    val centeringB = 2 // one half
                    val centerGuidelineB = Guideline(context).apply {
                        id = View.generateViewId()
                        layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        ).also { plP ->
                            plP.guideBegin = (imageHeight + ((parentHeight - imageHeight) / centeringB)) - adjusterBottom + videoYPadding
                            plP.orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                        }
                    }
                    binding.createPostLayout.addView(centerGuidelineR)
                    binding.createPostLayout.addView(centerGuidelineB)
                    // Only fabEdit's start and top are tied to the guidelines; its other
                    // constraints come from the cloned layout.
                    connect(R.id.fabEdit, ConstraintSet.START, centerGuidelineR.id, ConstraintSet.START)
                    connect(R.id.fabEdit, ConstraintSet.TOP, centerGuidelineB.id, ConstraintSet.TOP)

                    applyTo(binding.createPostLayout)
                    binding.fabEdit.visibility = VISIBLE
                }
            }, 100L)
        }
    }

    /**
     * An explicit clear resets the views and calls onClearViews. Otherwise checkMedia decides. If
     * either medium is ok, the empty prompts hide and the video view is shown only when isVideo is
     * true and the video is ok; every other case shows the image view. If neither is ok, the views
     * are cleared and onClearViews runs.
     */
    private fun showMediaViews(isVideo: Boolean, clearViews: Boolean = false, onClearViews: () -> Unit = {}) {
        if (clearViews) {
            Timber.d("post: View: asked to clear views (explicit)")
            clearMediaViews()
            onClearViews()
        } else {
            draftDataViewModel.checkMedia(context) { media ->
                if (media.isVideoOk || media.isImageOk) {
                    Timber.d("post: View: video or image ok, show video or image")
                    binding.emptyImageView.visibility = INVISIBLE
                    binding.addMedia.visibility = INVISIBLE
                    if (isVideo) {
                        if (media.isVideoOk) {
                            binding.videoView.visibility = VISIBLE
                            binding.postImage.visibility = INVISIBLE
                        } else {
                            binding.videoView.visibility = INVISIBLE
                            binding.postImage.visibility = VISIBLE
                        }
                    } else {
                        binding.videoView.visibility = INVISIBLE
                        binding.postImage.visibility = VISIBLE
                    }
                } else {
                    Timber.d("post: View: video && image not ok, clear views (implicit)")
                    clearMediaViews()
                    onClearViews()
                }
            }
        }
    }

    /**
     * Returns to the empty state: the placeholder and add-media prompt show and both media views
     * hide.
     */
    private fun clearMediaViews() {
        binding.emptyImageView.visibility = VISIBLE
        binding.addMedia.visibility = VISIBLE
        binding.videoView.visibility = INVISIBLE
        binding.postImage.visibility = INVISIBLE
    }

    /**
     * No Glide URL means the circle-cropped no-product image is loaded. Otherwise the URL loads
     * into postImage with a crossfade, placeholder and error drawable. onBitmap fires only when
     * the bitmap is ready.
     */
    fun loadImage(imageUrl: String, onBitmap: (bitmap: Bitmap) -> Unit) {
        if (context != null) {
            imageUrl.apply {
                RsGlideUrl.getGlideUrl(imageUrl, imageUrl)?.let { url ->
                    if (RsGlide.load(Glide.with(context), url, null)
                            .transition(BitmapTransitionOptions.withCrossFade())
                            .placeholder(R.drawable.ltk_image_placeholder)
                            .error(NoProductImageDrawable(context))
                            .addListener(object : RequestListener<Bitmap> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Bitmap>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Bitmap,
                                    model: Any,
                                    target: Target<Bitmap>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Returning false lets Glide still put the bitmap into
                                    // postImage after onBitmap runs; onLoadFailed also returns
                                    // false, so the error drawable is shown.
                                    onBitmap(resource)
                                    return false
                                }
                            })
                            .into(binding.postImage) == null) {
                        RsGlide.load(Glide.with(context), R.drawable.ic_no_product_image)
                            .centerCrop()
                            .dontAnimate()
                            .apply(RequestOptions.circleCropTransform())
                            .into(binding.postImage)
                    }
                } ?: RsGlide.load(Glide.with(context), R.drawable.ic_no_product_image)
                    .centerCrop()
                    .dontAnimate()
                    .apply(RequestOptions.circleCropTransform())
                    .into(binding.postImage)
                // Runs as soon as the load is queued, without waiting for the bitmap, and treats
                // the content as an image.
                showMediaViews(false)
            }
        }
    }

    /**
     * A null Glide URL hides the avatar. Otherwise the avatar is shown and loaded circle-cropped,
     * with the same placeholder for both loading and error.
     */
    private fun loadAvatarImage(imageUrl: String) {
        if (context != null) {
            imageUrl.apply {
                RsGlideUrl.getGlideUrl(imageUrl, imageUrl)?.let { url ->
                    binding.currentProfileAvatar.visibility = VISIBLE
                    if (RsGlide.load(Glide.with(context), url, null)
                            .placeholder(R.drawable.ltk_image_placeholder)
                            .error(R.drawable.ltk_image_placeholder)
                            .apply(RequestOptions.circleCropTransform())
                            .into(binding.currentProfileAvatar) == null
                    ) {
                        binding.currentProfileAvatar.visibility = INVISIBLE
                    }
                } ?: kotlin.run {
                    binding.currentProfileAvatar.visibility = INVISIBLE
                }
            }
        }
    }
}
