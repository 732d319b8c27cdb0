/*
 * Shows one post's hero image as a zoomable, likeable card with share and concerns buttons, sized
 * to the image's aspect ratio before Glide loads it. A caller runs bind, which skips work when
 * nothing relevant has changed, stores the delegates and request manager, and then starts image
 * setup and the button bindings. Sizing runs as coroutine hops on the lifecycle scope taken from
 * the lifecycle delegate: dimensions come from the Ltk, a per-view cache, or a download, then
 * layout params are set on the main thread, and only then is the Glide request started. A
 * generation counter makes results from a superseded bind get dropped. Without a lifecycle
 * delegate there is no scope, so no sizing or image load happens.
 */
package com.cyrorio.liketoknowit.discover

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.percentlayout.widget.PercentFrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.NoAuthBottomSheet
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.databinding.HeroImageViewLayoutBinding
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.likes.delegates.ShareLtkDelegate
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.utilities.AnimationEndEvent
import com.cyrorio.liketoknowit.utilities.AnimationStartEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.images.BitmapFitWidthTransform
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide.Companion.load
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.utilities.images.fitCenter
import com.cyrorio.liketoknowit.utilities.images.override
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.zendesk.ZendeskInitializer
import com.cyrorio.liketoknowit.zoomy.DoubleTapListener
import com.cyrorio.liketoknowit.zoomy.ZoomListener
import com.cyrorio.liketoknowit.zoomy.Zoomy
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HeroImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    /** Set by the older view binding (HeroImageView_ViewBinding). */
    @JvmField var mHeroImageView: ImageView? = null
    @JvmField var mHeartView: ImageView? = null

    /**
     * Injected through Koin; used here only to release audio focus when a view with audible media
     * is detached.
     */
    private val videoManager: VideoManager by inject()
    /**
     * Inflated with attachToRoot set to true, so the layout's views become children of this
     * FrameLayout.
     */
    private val binding: HeroImageViewLayoutBinding = HeroImageViewLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    private var requestManager: RequestManager? = null
    var lifeCycleDelegate: LifeCycleDelegate? = null
    var shareDelegate: ShareLtkDelegate? = null
    var likeLtkDelegate: LikeLtkDelegate? = null
    private var myRecyclerView: RecyclerView? = null
    private var state: IBaseVM? = null
    private var fullSize: Boolean = false

    /**
     * Compose state holding the Ltk's video media object; it is updated as a side effect of
     * hasAnythingChanged and cleared in onViewRecycled.
     */
    var media = mutableStateOf<MediaObject?>(null)
    private var isPlayable: Boolean = true
    /**
     * Translucent dialog that is shown while a zoom gesture is in progress and dismissed when it
     * ends or when clear() is called.
     */
    private val zoomDialog = Dialog(context, android.R.style.Theme_Translucent)
    private var allowToShowLtk: Boolean = true
    private var likedSource = LikedSource.OTHER
    private var verifyZeroWidthAndHeightLtkHeroUrls: Boolean = false

    /**
     * Pixel sizes read once at construction; screenWidth drives landscape sizing, and gridWidth or
     * screenWidth is picked as the zoom tracking width.
     */
    private var gridWidth: Int = 0
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    /**
     * The styleable flag defaults to false when there are no attributes or the attribute is
     * absent; the typed array is recycled straight after the read.
     */
    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs, com.cyrorio.liketoknowit.R.styleable.HeroImageView,
                defStyleAttr, 0
            )
            verifyZeroWidthAndHeightLtkHeroUrls =
                a.getBoolean(com.cyrorio.liketoknowit.R.styleable.HeroImageView_verifyZeroWidthAndHeightLtkHeroUrls, false)
            a.recycle()
        }

        gridWidth = UIUtilities.getGridViewHolderWidth(context)
        screenWidth = UIUtilities.getScreenWidth(context)
        screenHeight = UIUtilities.getScreenHeight(context)

        // MAX_HEIGHT lives in the companion, so every construction overwrites the value that all
        // instances share, e.g. a 2400 px tall screen gives 1560.
        MAX_HEIGHT = (screenHeight * 0.65f).toInt()
    }

    /**
     * Null whenever no lifecycle delegate is set; every scope?.launch below then does nothing, and
     * the image is never sized or loaded.
     */
    private val scope: LifecycleCoroutineScope?
        get() = lifeCycleDelegate?.getViewOrLifeCycleOwner()?.lifecycleScope

    override fun onAttachedToWindow() {
        findRecyclerView()
        super.onAttachedToWindow()
    }

    private fun findRecyclerView() {
        var view: View? = binding.root
        val handler = binding.root.context

        // Climbs the parent chain until it reaches a RecyclerView or a parent that is not a View,
        // leaving myRecyclerView null when none is found.
        while (view != null && view !== handler) {
            if (view is RecyclerView) {
                break
            }

            val parent = view.parent
            view = if (parent is View) (view.parent as View) else null
        }
        myRecyclerView = view as? RecyclerView
    }


    /**
     * Audio focus is released only for media that reports an audio channel.
     */
    override fun onDetachedFromWindow() {
        if (media.value?.typeProperties?.hasAudioChannel == true) {
            videoManager.abandonAudioFocus()
        }
        super.onDetachedFromWindow()
        // Resetting this flag lets initializeViews run again on the next bind to a different Ltk
        // after a reattach.
        areViewsInitialized = false
    }

    /**
     * Drops the bound data and delegates and clears both image views, so the next bind's id
     * comparison sees nothing bound and always counts as a change.
     */
    fun onViewRecycled() {
        media.value = null
        ltkWithPublisher = null
        this.isPlayable = true
        this.isNoButtonList = false
        likeLtkDelegate = null
        shareDelegate = null
        lifeCycleDelegate = null
        binding.heroImageView.clear()
        binding.videoThumbnail.clear()
    }

    /**
     * Returns the first media object whose id matches the Ltk's videoMediaId, or null when the
     * list is absent or has no match.
     */
    private fun getMediaObject(ltkWithPublisher: LtkWithPublisher): MediaObject? {
        return if(ltkWithPublisher.mediaObjects != null) {
            ltkWithPublisher.mediaObjects!!.firstOrNull { it.id.eq(ltkWithPublisher.ltk.videoMediaId) }
        } else {
            null
        }
    }

    var ltkWithPublisher: LtkWithPublisher? = null
    /**
     * Used by bind to skip rebinding; likeLtkDelegate and state are not among the compared inputs,
     * so a change to only those does not force a rebind.
     */
    private fun hasAnythingChanged(
        ltkWithPublisher: LtkWithPublisher,
        shareDelegate: ShareLtkDelegate?,
        lifeCycleDelegate: LifeCycleDelegate?,
        requestManager: RequestManager?,
        allowToShowLtk: Boolean,
        likedSource: LikedSource
    ): Boolean {
        val mediaObject = getMediaObject(ltkWithPublisher)
        // Any difference in media URL, media creation time, Ltk id, delegates, request manager,
        // allowToShowLtk or likedSource counts as a change.
        val changed = isSelectedLtk(ltkWithPublisher, false) || !media.value?.mediaCdnUrl.eq(mediaObject?.mediaCdnUrl, true) ||
                !media.value?.createdAt.eq(mediaObject?.createdAt, true) ||
                !this.ltkWithPublisher?.ltk?.id.eq(ltkWithPublisher.ltk.id) || this.lifeCycleDelegate != lifeCycleDelegate ||
                this.shareDelegate != shareDelegate || this.requestManager != requestManager || this.allowToShowLtk != allowToShowLtk ||
                this.likedSource != likedSource
        // Stored even when the result is false, so media always reflects the latest Ltk passed
        // through this check.
        this.media.value = mediaObject
        return changed
    }

    fun bind(
        ltkWithPublisher: LtkWithPublisher,
        shareLtkDelegate: ShareLtkDelegate?,
        likeLtkDelegate: LikeLtkDelegate?,
        lifeCycleDelegate: LifeCycleDelegate?,
        requestManager: RequestManager?,
        allowToShowLtk: Boolean,
        checkIfAlreadyBound: Boolean = true,
        likedSource: LikedSource,
        state: IBaseVM? = null
    ): Unit = with(ltkWithPublisher) {
        // An Ltk without a hero image is ignored completely, and the previous binding stays in
        // place; with checkIfAlreadyBound false the change check, and its media update, are
        // skipped.
        if (ltk.heroImage == null || (checkIfAlreadyBound && !hasAnythingChanged(
                this,
                shareLtkDelegate,
                lifeCycleDelegate,
                requestManager,
                allowToShowLtk,
                likedSource
            ))
        ) {
            return
        }
        // Visibility setup runs only when the Ltk id differs from the one bound before, or when
        // nothing was bound yet.
        if (this@HeroImageView.ltkWithPublisher?.ltk?.id == null || !this@HeroImageView.ltkWithPublisher?.ltk?.id.eq(ltk.id)) {
            initializeViews()
        }

        this@HeroImageView.state = state
        this@HeroImageView.ltkWithPublisher = this
        this@HeroImageView.likeLtkDelegate = likeLtkDelegate
        this@HeroImageView.lifeCycleDelegate = lifeCycleDelegate
        this@HeroImageView.shareDelegate = shareLtkDelegate
        this@HeroImageView.requestManager = requestManager
        this@HeroImageView.allowToShowLtk = allowToShowLtk
        this@HeroImageView.likedSource = likedSource
        setupImage(ltkWithPublisher)
        // Sale info is requested only when a lifecycle delegate is present, using its view or
        // lifecycle owner.
        lifeCycleDelegate?.let { getSaleInfo(binding.saleNameNew, lifeCycleDelegate.getViewOrLifeCycleOwner()) }
        bindHaveConcerns()
        bindLikeView(this)
        bindShareView(this)
    }

    private var areViewsInitialized: Boolean = false

    /**
     * Guarded by areViewsInitialized, so visibility is set once per attach; the CTA area is hidden
     * when isNoButtonList is true.
     */
    private fun initializeViews() {
        if (!areViewsInitialized) {
            areViewsInitialized = true
            binding.heroImageView.visibility = View.VISIBLE
            binding.ctaButtonArea.visibility = if (isNoButtonList) View.GONE else View.VISIBLE
        }
    }

    /**
     * With no request manager the image is not loaded, but zoom is still registered on the image
     * view.
     */
    private fun setupImage(ltkWithPublisher: LtkWithPublisher) {
        this.requestManager?.let {
            loadImage(ltkWithPublisher.ltk, it, binding.heroImageView)
        }
        setZoom(ltkWithPublisher, allowToShowLtk)
    }

    /**
     * The icon shows the liked state captured at bind time; after a click it is swapped only when
     * the delegate reports success.
     */
    fun bindLikeView(ltkWithPublisher: LtkWithPublisher) {
        val resIdLiked = com.cyrorio.liketoknowit.R.drawable.ic_heart_filled_like_vector
        val resIdUnliked = com.cyrorio.liketoknowit.R.drawable.ic_heart_empty_like_vector
        val resId = if (ltkWithPublisher.isLiked) {
            resIdLiked
        } else {
            resIdUnliked
        }
        binding.ltkLikeButton.setImageResource(resId)
        binding.ltkLikeButton.setOnClickListener {
            if (!NoAuthBottomSheet.showIfNeeded(this)) {
                // The branch reads isLiked from the bound object, so a like that succeeded without
                // the object being updated leads the next tap to like again.
                if (!ltkWithPublisher.isLiked) {
                    likeLtkDelegate?.likeLtk(
                        ltkWithPublisher, likedSource
                    ) { isSuccessful ->
                        if (isSuccessful) binding.ltkLikeButton.setImageResource(resIdLiked)
                    }
                } else {
                    likeLtkDelegate?.unlikeLtk(
                        ltkWithPublisher
                    ) { isSuccessful ->
                        if (isSuccessful) binding.ltkLikeButton.setImageResource(resIdUnliked)
                    }
                }
            }
        }
    }

    /**
     * Does nothing on tap when no share delegate is set.
     */
    private fun bindShareView(ltkWithPublisher: LtkWithPublisher) {
        binding.ltkShareButton.setOnClickListener { shareDelegate?.shareLtk(ltkWithPublisher) }
    }

    private fun bindHaveConcerns() {
        // Forces the concerns button decoration to 24 dp square; if it has no layout params, these
        // assignments are skipped.
        binding.haveConcernsButton.binding.ctaButtonDecoration.layoutParams?.width = KotlinExtensions.dpToPx(24 , context)
        binding.haveConcernsButton.binding.ctaButtonDecoration.layoutParams?.height = KotlinExtensions.dpToPx(24 , context)
        binding.haveConcernsButton.setOnClickListener {
            ZendeskInitializer.launchHaveConcernsRequest(context)
        }
    }

    private var isNoButtonList: Boolean = false

    /**
     * Re-registers Zoomy on the hero image for each bind, with a tap listener built from the
     * current Ltk and allowToShowLtk.
     */
    private fun setZoom(ltkWithPublisher: LtkWithPublisher, allowToShowLtk: Boolean) {
        val width = if (fullSize) screenWidth else gridWidth
        // Used only for zoom tracking: an image no wider than the screen keeps its own width, e.g.
        // 3000 px on a 1080 px screen falls back to gridWidth, or screenWidth when fullSize is
        // set.
        val url = NetworkImageHelper.getSizedImageUrl(
            ltkWithPublisher.ltk.heroImage ?: "",
            if(ltkWithPublisher.ltk.heroImageWidth <= screenWidth) ltkWithPublisher.ltk.heroImageWidth else width
        )
        // Non-cancelable so the dialog is closed only by the zoom end callback or by clear().
        zoomDialog.setCancelable(false)
        val zoomyBuilder = Zoomy.Builder(zoomDialog)

        zoomyBuilder.target(binding.heroImageView)
            .tapListener(ZoomTapListener(allowToShowLtk, ltkWithPublisher))
            .enableImmersiveMode(false)
            .animateZooming(false)
            .doubleTapListener(object : DoubleTapListener {
                // Unauthenticated users get the auth sheet instead; otherwise, with a like
                // delegate present, the heart animation plays and a like is sent regardless of the
                // current liked state.
                override fun onDoubleTap(v: View) {
                    if (!NoAuthBottomSheet.showIfNeeded(this@HeroImageView)) {
                        likeLtkDelegate?.let {
                            animatePhotoLike()
                            it.likeLtk(ltkWithPublisher, likedSource, true)
                        }
                    }
                }
            })
            .zoomListener(object : ZoomListener {
                override fun onViewStartedZooming(view: View) {
                    EventTrackingManager.zoom(url)
                    zoomDialog.show()
                }

                override fun onViewEndedZooming(view: View) {
                    zoomDialog.dismiss()
                }
            })
            .register()
    }

    /**
     * Last applied image dimensions; transformIf reads imageWidth to decide whether to add rounded
     * corners.
     */
    private var imageHeight: Float = 0f
    private var imageWidth: Float = 0f

    /**
     * The progress bar is shown first; the Glide request starts only after fixImageLayout has
     * sized the view and passed back the aspect ratio.
     */
    private fun loadImage(ltk: Ltk, requestManager: RequestManager, imageView: ImageView) {
        binding.progressBar.visibility = View.VISIBLE
        // Glide's target size uses this view's current width, e.g. 1080 px with ratio 1.5 gives a
        // 1080 by 1620 request; the load is skipped if no Glide URL can be built.
        fixImageLayout(ltk) { aspectRatio ->
            RsGlideUrl.getGlideUrl(ltk.heroImage, "full${ltk.id}")?.let { url ->
                load(requestManager, url, BitmapFitWidthTransform())
                    .placeholder(com.cyrorio.liketoknowit.R.drawable.ltk_image_placeholder)
                    .error(
                        NoProductImageDrawable(
                            com.cyrorio.liketoknowit.R.drawable.ltk_image_placeholder,
                            com.cyrorio.liketoknowit.R.color.runway_base_white,
                            context
                        )
                    )
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .override(width, (width * aspectRatio).roundToInt(), true)
                    .fitCenter(true)
                    .transformIf(RoundedCorners(24))
                    .addListener(LoadImageRequestListener(this))
                    .into(imageView)
            }
        }
    }

    // Images that already span the full screen width are left untransformed
    private fun RequestBuilder<Bitmap>.transformIf(transformation: Transformation<Bitmap>): RequestBuilder<Bitmap> = if(imageWidth.toInt() == screenWidth) this else this.transform(transformation)

    /**
     * Cache of the last downloaded hero URL and its measured size, used when an Ltk arrives
     * without dimensions.
     */
    private var lastHeroImage = ""
    private var lastHeroImageWidth = 0f
    private var lastHeroImageHeight = 0f
    /**
     * Incremented on every layout request; a callback acts only when its captured generation still
     * equals this value.
     */
    private var layoutGeneration = 0

    private fun fixImageLayout(ltk: Ltk, runWhenDone: (Float) -> Unit) {
        val generation = ++layoutGeneration
        scope?.launch(Dispatchers.IO) {
            val width = ltk.heroImageWidth.toFloat()
            val height = ltk.heroImageHeight.toFloat()
            // Dimensions from the Ltk are used when both are positive; otherwise the cache is
            // tried, and as a last resort the image is fetched and measured.
            if (width > 0F && height > 0) {
                applyImageSize(generation, width, height, null, runWhenDone)
            } else if (ltk.heroImage == lastHeroImage && lastHeroImageWidth > 0 && lastHeroImageHeight > 0) {
                applyImageSize(generation, lastHeroImageWidth, lastHeroImageHeight, null, runWhenDone)
            } else {
                // Only this path passes a cache URL, so only measured sizes are cached; a null URL
                // is stored as an empty string.
                getRealImageSizes(ltk.heroImage) { size ->
                    applyImageSize(generation, size.width().toFloat(), size.height().toFloat(), ltk.heroImage ?: "", runWhenDone)
                }
            }
        }
    }

    /**
     * Switches to the main thread; the cache is written even for a stale generation, so a late
     * result can still serve a later bind of the same URL.
     */
    private fun applyImageSize(generation: Int, width: Float, height: Float, cacheUrl: String?, runWhenDone: (Float) -> Unit) {
        scope?.launch(Dispatchers.Main) {
            if (cacheUrl != null) {
                lastHeroImage = cacheUrl
                lastHeroImageWidth = width
                lastHeroImageHeight = height
            }
            // E.g. bind A takes generation 1 and bind B takes 2; if A's size arrives after B's
            // request started, it is dropped here.
            if (generation != layoutGeneration) return@launch
            imageWidth = width
            imageHeight = height
            // The generation is checked again because layout happens in a separate main-thread
            // launch, and another bind may have started in between.
            fixImageLayout(width, height) {
                if (generation == layoutGeneration) runWhenDone(getAspectRatio(width, height))
            }
        }
    }

    /**
     * Sizes the hero image and CTA area from the image's pixel dimensions, clamping the height to
     * between MIN_HEIGHT and MAX_HEIGHT.
     */
    private fun fixImageLayout(width: Float, height: Float, runWhenDone: (Float) -> Unit) {
        scope?.launch(Dispatchers.Main) {
            val layoutParams = binding.heroImageView.layoutParams as? PercentFrameLayout.LayoutParams
            val info = layoutParams?.percentLayoutInfo
            // Missing or zero dimensions fall back to a square ratio of 1.
            val aspectRatio = if (width > 0 && height > 0) (width / height) else 1F

            // Landscape is sized from the screen width: 1200x800 on a 1080 px screen gives ratio
            // 1.5, height 720 and width 1080, when MAX_HEIGHT is at least 720.
            if (aspectRatio > 1.0) {
                val newHeight = Math.max(Math.min(screenWidth * (1.0F / aspectRatio), MAX_HEIGHT.toFloat()).toInt(), MIN_HEIGHT)
                layoutParams?.height = newHeight
                layoutParams?.width = (newHeight * aspectRatio).toInt()
            } else {
                // Portrait and square images use their own pixel height: 800x1200 with MAX_HEIGHT
                // 1560 gives height 1200 and width 800, and a 100 px tall image is raised to 248.
                val newHeight = Math.max(Math.min(MAX_HEIGHT, height.toInt()), MIN_HEIGHT)
                layoutParams?.height = newHeight
                layoutParams?.width = (newHeight * aspectRatio).toInt()
            }
            binding.heroImageView.scaleType = ImageView.ScaleType.FIT_CENTER
            binding.heroImageView.adjustViewBounds = true
            info?.aspectRatio = aspectRatio
            binding.heroImageView.layoutParams = layoutParams
            // The CTA overlay gets the same height as the image; without percent layout params
            // both end up using 0.
            binding.ctaButtonArea.layoutParams?.height = layoutParams?.height ?: 0
            runWhenDone(aspectRatio)
        }
    }

    /**
     * Same rule as the layout step: a zero side gives 1, otherwise width divided by height.
     */
    private fun getAspectRatio(imageWidth: Float, imageHeight: Float): Float {
        return if(imageWidth == 0F || imageHeight == 0F) 1F else imageWidth / imageHeight
    }

    /**
     * Reports the bitmap bounds, or an empty Rect when no bitmap is obtained; with no scope it
     * reports an empty Rect at once, and the next step then has no scope either.
     */
    private fun getRealImageSizes(heroImageUrl: String?, runWhenDone: (Rect) -> Unit) {
        scope?.launch(Dispatchers.IO) {
            DraftDataViewModel.checkIfUrlIsAnImage(context, heroImageUrl, DraftDataViewModel.CheckedMedia()) { checkedMedia ->
                val bitmap = checkedMedia.bitmap
                if (bitmap != null) runWhenDone(Rect(0,0, bitmap.width, bitmap.height))
                else runWhenDone(Rect(0,0,0,0))
            }
        } ?: runWhenDone(Rect(0,0,0,0))
    }

    /**
     * Posts start and end events on the main bus around the animation, so listeners can react to
     * the double-tap heart.
     */
    private fun animatePhotoLike() {
        MainBus.sBus.post(AnimationStartEvent())
        binding.heartView.visibility = View.VISIBLE
        binding.heartView.scaleY = 0.1f
        binding.heartView.scaleX = 0.1f
        val animatorSet = AnimatorSet()
        val bounceAnimY = ObjectAnimator.ofFloat(binding.heartView, "scaleY", 0.1f, 0.5f)
        bounceAnimY.duration = 400
        bounceAnimY.interpolator = BOUNCE_INTERPOLATOR
        val bounceAnimX = ObjectAnimator.ofFloat(binding.heartView, "scaleX", 0.1f, 0.5f)
        bounceAnimX.duration = 400
        bounceAnimX.interpolator = BOUNCE_INTERPOLATOR
        val heartView = binding.heartView
        val animatorSetScaleX = ObjectAnimator.ofFloat(heartView, "scaleY", 0.5f, 0.0f)
        animatorSetScaleX.duration = 400
        animatorSetScaleX.interpolator = ACCELERATE_INTERPOLATOR
        val scaleXAnim = ObjectAnimator.ofFloat(binding.heartView, "scaleX", 0.5f, 0.0f)
        scaleXAnim.duration = 400
        scaleXAnim.interpolator = ACCELERATE_INTERPOLATOR
        // The heart grows from 0.1 to 0.5 scale over 400 ms with a bounce.
        animatorSet.playTogether(bounceAnimY, bounceAnimX)
        // The shrink to 0 is delayed 1000 ms from the set's start and lasts 400 ms, so the whole
        // animation ends at about 1400 ms.
        animatorSet.play(animatorSetScaleX).with(scaleXAnim).after(1000)
        // When the set ends, the heart is hidden again before the end event is posted.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                resetLikeAnimationState()
                MainBus.sBus.post(AnimationEndEvent())
            }
        })
        animatorSet.start()
    }

    fun resetLikeAnimationState() {
        binding.heartView.visibility = View.GONE
    }

    private fun isSelectedLtk(ltkWithPublisher: LtkWithPublisher, clearDelegate: Boolean): Boolean {
        return false
    }

    /**
     * Dismisses the zoom dialog only if it is currently showing.
     */
    fun clear() {
        if (zoomDialog.isShowing) {
            zoomDialog.dismiss()
        }
    }

    companion object {
        /**
         * Pixel floor for the hero image height, applied in both orientation branches.
         */
        private const val MIN_HEIGHT = 248
        /**
         * Overwritten to 65 percent of the screen height by each instance's init; the initial 2000
         * applies only before any instance has been created.
         */
        private var MAX_HEIGHT = 2000
        private val BOUNCE_INTERPOLATOR: BounceInterpolator = BounceInterpolator()
        private val ACCELERATE_INTERPOLATOR: AccelerateInterpolator = AccelerateInterpolator()
        const val LTK = "LTK"
    }
}
