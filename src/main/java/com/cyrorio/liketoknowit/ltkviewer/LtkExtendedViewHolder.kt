/*
 * Binds one LtkWithPublisher into an extended post row: a Compose hero image or video, a Compose
 * product matrix, the caption, the like badge, the publisher header and an optional gift-guide
 * banner. Callers pass collaborators through setDelegates and then call one of the bind overloads.
 * Each bind runs the hero, information, product, gift-guide, product-matrix and publisher steps in
 * that order. The hero composable writes its size modifier and image state into
 * productMatrixState, which is the same object handed to the product matrix. Hero size comes from
 * stored dimensions, or from an aspect ratio fetched on the IO scope and posted back through the
 * root view, and the result is written back into the LTK. The gift-guide banner is decided in a
 * coroutine on the hosting activity's lifecycle scope.
 */
package com.cyrorio.liketoknowit.ltkviewer

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.compose.following.ShowHero
import com.cyrorio.liketoknowit.compose.following.createLtkHeroImageState
import com.cyrorio.liketoknowit.compose.giftguidebanner.viewmodels.GiftGuideBannerVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.fetchImageDimensionsLightweight
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.products.ShowProductMatrix
import com.cyrorio.liketoknowit.compose.zoomableviewer.ZoomableImageViewer
import com.cyrorio.liketoknowit.databinding.ExtendedLtkLayoutBinding
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.hashtags.giftguides.GiftGuideByPublisherListViewModel
import com.cyrorio.liketoknowit.hashtags.giftguides.shopnowbanner.GiftGuideBannerView
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.likes.delegates.ShareLtkDelegate
import com.cyrorio.liketoknowit.ltkviewer.product.model.ProductMatrixVM
import com.cyrorio.liketoknowit.ltkviewer.viewmodels.LtkExtendedVideoVM
import com.cyrorio.liketoknowit.promotion.delegate.AvailableSaleDelegate
import com.cyrorio.liketoknowit.publishers.AlternatePublisherData
import com.cyrorio.liketoknowit.publishers.BindPublisherViewDelegate
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.SearchResultsInfo
import com.cyrorio.liketoknowit.utilities.ShareTask
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.mappers.toPostV3
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.extensions.KotlinExtensions.nullIfBlank
import common.extensions.KotlinExtensions.nullIfEmpty
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Implements the share, publisher-binding and sale delegate interfaces itself, and uses
 * KoinComponent to inject the gift-guide list view model.
 */
class LtkExtendedViewHolder : AbstractViewHolder<LtkWithPublisher>, ShareLtkDelegate,
    BindPublisherViewDelegate, KoinComponent, AvailableSaleDelegate {

    /**
     * Held as the base ViewBinding type; the binding getter casts it to ExtendedLtkLayoutBinding,
     * which the inflating constructor always supplies.
     */
    private val viewBinding: ViewBinding
    /**
     * Replaced on every bind. Click listeners and the banner callback read this field when they
     * run, so they see the most recently bound LTK, not the one current when they were set up.
     */
    private var ltkWithPublisher: LtkWithPublisher
    private var likeLtkDelegate: LikeLtkDelegate? = null
    private var followPublisherDelegate: FollowPublisherDelegate? = null
    private var wishDelegate: WishForProductDelegate? = null
    private var lifeCycleDelegate: LifeCycleDelegate? = null
    private var showPublisherImage: Boolean = false
    private var isUpdate: Boolean = false
    /**
     * Reset to 0 whenever bindProducts rebuilds the product content.
     */
    private var productIdx: Int = 0
    /**
     * Set by bind. It controls the gift-guide views, the banner's LTK choice, the like-badge
     * visibility and the state handed to the product matrix.
     */
    private var isGiftGuide = false
    /**
     * Passed to setProductContent only when bindProducts actually rebuilds content, so a new value
     * has no effect while the product image URLs stay the same.
     */
    private var highlightedProductId: String? = null
    val state: LtkExtendedVideoVM = LtkExtendedVideoVM()

    /**
     * Set only by setDelegates and read by the hero composable, so setDelegates must run before
     * the hero content composes or the access throws UninitializedPropertyAccessException.
     */
    private lateinit var videoContent: VideoContent

    /**
     * Resolved lazily through Koin on first use in showGiftGuideBanner.
     */
    private val giftGuideByPublisherListViewModel by inject<GiftGuideByPublisherListViewModel>()

    private val productMatrixState: ProductMatrixVM = ProductMatrixVM()
    /**
     * A var because showGiftGuideBanner replaces it with a fully populated instance once a banner
     * LTK is chosen.
     */
    private var giftGuideState: GiftGuideBannerVM = GiftGuideBannerVM()

    private val binding: ExtendedLtkLayoutBinding get() = viewBinding as ExtendedLtkLayoutBinding

    // region Construction

    fun setIsUpdate() {
        isUpdate = true
    }

    fun setHighlightedProductId(highlightedProductId: String?) {
        this.highlightedProductId = highlightedProductId
    }


    /**
     * Builds holders for the list, and each created holder receives the creator's current
     * mShowPublisherImage value.
     */
    class Creator : ViewHolderCreator<LtkWithPublisher> {
        private var mShowPublisherImage = false

        override fun create(inflater: LayoutInflater, parent: ViewGroup): LtkExtendedViewHolder {
            return LtkExtendedViewHolder(inflater, parent).also {
                it.showPublisherImage = mShowPublisherImage
            }
        }
    }
    //endregion

    // region Members
    private val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f
    ).also {
        it.gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * Defaults the LTK to an empty LtkWithPublisher so the field is non-null before the first
     * bind.
     */
    private constructor(ltkWithPublisher: LtkWithPublisher = LtkWithPublisher(), viewBinding: ViewBinding) : super(
        viewBinding.root
    ) {
        this.ltkWithPublisher = ltkWithPublisher
        this.viewBinding = viewBinding
    }

    /**
     * Inflates against parent for layout params but does not attach the row to it; the list adds
     * the row itself.
     */
    private constructor(inflater: LayoutInflater, parent: ViewGroup) : this(
            viewBinding = ExtendedLtkLayoutBinding.inflate(inflater, parent, false)
        )


    //endregion


    // region Helpers
    private fun updateBindLike() {
        // Flips the liked state on the model, then redraws the badge so it matches the new state.
        if (ltkWithPublisher.isLiked) {
            ltkWithPublisher.unlike()
        } else {
            ltkWithPublisher.like()
        }

        bindLikeView()
    }



    private fun showProductContent() {

        // Replaces the compose content on each bind, and BoxWithConstraints supplies maxWidth so
        // product rows are laid out against the view's actual width.
        binding.composeView.setContent {
            BoxWithConstraints(Modifier.fillMaxWidth().wrapContentHeight()) {
                // Wraps isGiftGuide in Compose state so ShowProductMatrix receives it as a state
                // holder.
                var state = remember {
                    mutableStateOf(isGiftGuide)
                }
                ShowProductMatrix(
                    vm = productMatrixState,
                    10.dp,
                    10.dp,
                    0.dp,
                    state,
                    rowWidth = maxWidth
                )
            }
        }
    }

    // endregion

    // region Lifecycle
    override fun bind(ltkWithPublisher_: LtkWithPublisher?, context: Context) {
        // A null item binds an empty LtkWithPublisher, and the caption is cleared first so a
        // recycled row starts without the previous text.
        ltkWithPublisher = ltkWithPublisher_ ?: LtkWithPublisher()
        binding.captionField.setText("")
        // This overload always binds in non-gift-guide mode.
        bind(false, ltkWithPublisher)
    }

    /**
     * Always returns true.
     */
    fun bind(isGiftGuide: Boolean, ltkWithPublisher: LtkWithPublisher): Boolean {
        this.ltkWithPublisher = ltkWithPublisher
        this.isGiftGuide = isGiftGuide

        bindHeroImage()
        // Order matters here. bindLtkInformation makes a non-empty caption visible, and
        // setGiftGuideViews, run later from bindGiftGuide, hides it again in gift-guide mode;
        // swapping the two steps would leave the caption showing.
        bindLtkInformation()
        bindProducts()
        bindGiftGuide()
        showProductContent()
        // Uses the holder's context; when publisher is null the publisher views are not touched.
        this.ltkWithPublisher.publisher?.let { bindPublisherView(it, context) }

        return true
    }

    private fun bindGiftGuide() {
        // The banner is checked in both modes; only the layout changes are specific to gift
        // guides.
        if (isGiftGuide) {
            setGiftGuideViews()
        }
        showGiftGuideBanner()
    }

    private fun setGiftGuideViews() {
        binding.giftGuideTitleField.visibility = View.GONE
        binding.giftGuideTitleField.text = ltkWithPublisher.ltk.title
        binding.giftGuideMoreFrom.visibility = View.VISIBLE
        // Joins the localized prefix and the display name with one space, e.g. prefix P and name N
        // give "P N".
        val moreFromText = context.getString(R.string.more_from) + " " + ltkWithPublisher.publisher?.profile?.displayName
        binding.giftGuideMoreFrom.text = moreFromText
        binding.moreFromTitleField.visibility = View.GONE
        binding.moreFromTitleFieldStartLine.visibility = View.GONE
        binding.moreFromTitleFieldEndLine.visibility = View.GONE
        binding.likeTypeLayout.visibility = View.GONE
        binding.publisherImageView.visibility = View.GONE
        binding.publisherUsernameField.visibility = View.GONE
        binding.captionField.visibility = View.GONE
        binding.visitShop.visibility = View.VISIBLE
        // Tapping posts a PublisherSelectedEvent on MainBus for the bound publisher; nothing is
        // posted when the publisher is null.
        binding.visitShop.setOnClickListener {
            ltkWithPublisher.publisher?.let { publisher ->
                MainBus.sBus.post(PublisherSelectedEvent(publisher))
            }
        }
    }

    private fun showGiftGuideBanner() {
        (KotlinExtensions.getActivity(context) as? FragmentActivity)?.lifecycleScope?.launch {

            val hasLtkGuideBanner = GiftGuideBannerVM.checkFeedForBanner(GiftGuideBannerView.LTK)

            if (!hasLtkGuideBanner) {
                giftGuideState.showGiftGuide.value = false
            } else {
                giftGuideState.showGiftGuide.value = true
                // Requests the publisher's gift-guide LTKs with the fixed tag string shown, using
                // an empty id when there is no publisher or profile; the callback then picks the
                // banner LTK from the loaded data.
                giftGuideByPublisherListViewModel.fetchAllGiftGuideLtks(ltkWithPublisher?.publisher?.profile?.id ?: "", "LTKGiftGuide", true) {
                    val ltkWithPublisherNonNull = giftGuideByPublisherListViewModel.data.nullIfEmpty()

                    if (ltkWithPublisherNonNull != null) {
                        // In a gift guide, the banner shows a different LTK than the current one
                        val bannerLtk: LtkWithPublisher? = if (isGiftGuide) {
                            // Example: with data [A, B] and current LTK A the banner uses B, but
                            // with data [A] nothing matches and the banner is hidden. Outside a
                            // gift guide, the first item A is used even when it is the current
                            // LTK.
                            ltkWithPublisherNonNull.find { !it.ltk.id.eq(ltkWithPublisher.ltk.id) }
                        } else {
                            ltkWithPublisherNonNull.getOrNull(0)
                        }
                        if (bannerLtk != null) {
                            // Built with the localized title, the banner LTK's hero image URL
                            // (empty when missing) and a visible flag; its click callback posts
                            // AlternatePublisherData for that LTK's publisher.
                            giftGuideState = GiftGuideBannerVM(
                                title = mutableStateOf(context.getString(R.string.shop_my_gift_guides)),
                                heroImage = mutableStateOf(bannerLtk.ltk.heroImage ?: ""),
                                showGiftGuide = MutableStateFlow(true),
                            ) {
                                // Posting through a view's queue defers the bus event to the main
                                // thread until after the current click handling returns.
                                binding.giftGuideTitleField.post {
                                    MainBus.sBus.post(AlternatePublisherData(bannerLtk.publisher))
                                }
                            }
                        } else {
                            giftGuideState.showGiftGuide.value = false
                        }
                    } else {
                        giftGuideState.showGiftGuide.value = false
                    }
                }
            }
        }
    }

    private fun bindHeroImage() {
        // Used as the fallback width in getHeroDimensions and passed into createLtkHeroImageState.
        val screenWidth = UIUtilities.getScreenWidth(context)

        getHeroDimensions(ltkWithPublisher, screenWidth) { ratio, width, height ->
            binding.postHeroImageView.setContent {
                // Writes the resolved size back so later binds of the same LTK take the
                // stored-dimensions path without another fetch. For example, a fallback of 1080 at
                // ratio 0.75 stores 1080 by 1440, which yields 0.75 again next time.
                ltkWithPublisher.ltk.heroImageWidth = width.toInt()
                ltkWithPublisher.ltk.heroImageHeight = height.toInt()

                // density holds the window container width converted to dp, not a density factor.
                // The hero height is that width divided by the ratio, e.g. 400 dp at ratio 0.8
                // gives 500 dp.
                val density = LocalDensity.current.run {
                    LocalWindowInfo.current.containerSize.width.toDp()
                }

                val heightDp = density / ratio

                // Stored in the shared productMatrixState, and remember keeps one modifier
                // instance across recompositions.
                productMatrixState.heroModifier.value = remember {
                    Modifier
                        .width(density)
                        .height(heightDp)
                }

                // Built from the bound LTK and kept in shared state; the long-click handler below
                // is assigned onto this same object.
                productMatrixState.ltkHeroImageState.value = remember {
                    createLtkHeroImageState(ltkWithPublisher, screenWidth.dp, 0)
                }

                val showFullScreenImageViewer = remember {
                    mutableStateOf(false)
                }

                // Long click opens the zoomable viewer for image posts only
                productMatrixState.ltkHeroImageState.value.onLongClick = (
                    if (ltkWithPublisher.ltk.videoMediaId.isNullOrBlank()) {
                        remember {
                            { showFullScreenImageViewer.value = true }
                        }
                    } else {
                        null
                    }
                )
                BoxWithConstraints {
                    ShowHero(
                        productMatrixState.ltkHeroImageState.value,
                        videoContent = videoContent,
                        null,
                        0,
                        postV3_ = remember { productMatrixState.ltkHeroImageState.value.ltkWithPublisher.value?.toPostV3() },
                        screenWidth = maxWidth,
                        showAttribution = true,
                    )

                    // While the image state reports not loaded, a centred 48 dp loader is overlaid
                    // on a box at least the window width wide and 100 dp tall.
                    if(!productMatrixState.ltkHeroImageState.value.isImageLoaded.value) {
                        Box(
                            modifier = Modifier
                                .defaultMinSize(density, 100.dp)
                                .fillMaxSize(),
                            contentAlignment = Alignment.BottomCenter
                        ) {
                            // The LoaderVM is remembered, so its visible and playing flags keep
                            // their initial value of true. The overlay goes away because this
                            // branch leaves composition once the image loads.
                            LoaderComposable(remember {
                                LoaderVM(
                                    alignment = Alignment.Center,
                                    loaderSize = 48.dp,
                                    isLoaderVisible = mutableStateOf(!productMatrixState.ltkHeroImageState.value.isImageLoaded.value),
                                    isPlaying = mutableStateOf(!productMatrixState.ltkHeroImageState.value.isImageLoaded.value),
                                )
                            })
                        }
                    }
                }

                // Opened only by the long click above, which is attached to image posts only; the
                // dismiss lambda resets the flag, so the viewer leaves composition.
                if (showFullScreenImageViewer.value) {
                    val imageUrl = ltkWithPublisher.ltk.heroImage
                    val caption = ltkWithPublisher.ltk.caption
                    ZoomableImageViewer(imageUrl, caption, remember {
                        {
                            showFullScreenImageViewer.value = false
                        }
                    })
                }
            }
        }
    }


    /**
     * Stored hero dimensions are used directly when both are positive. Otherwise the ratio is
     * resolved off the main thread and the width is taken as the screen width, e.g. screenWidth
     * 1080 with ratio 0.75 gives height 1440. In that case the callback is posted to the main
     * thread.
     */
    fun getHeroDimensions(
        ltkWithPublisher: LtkWithPublisher,
        screenWidth: Int,
        runWhenDone: (Float, Float, Float) -> Unit,
    ) {
        val width = ltkWithPublisher.ltk.heroImageWidth
        val height = ltkWithPublisher.ltk.heroImageHeight
        if (width > 0 && height > 0) {
            runWhenDone(width.toFloat() / height.toFloat(), width.toFloat(), height.toFloat())
            return
        }

        aspectRatioFromNetwork(ltkWithPublisher) { aspectRatio ->
            binding.root.post { runWhenDone(aspectRatio, screenWidth.toFloat(), screenWidth / aspectRatio) }
        }
    }

    private fun aspectRatioFromNetwork(
        ltkWithPublisher: LtkWithPublisher,
        runWhenDone: (Float) -> Unit,
    ) {
        // Launches on common.CoroutineScope.ioScope; getHeroDimensions posts the result back
        // through binding.root before using it.
        common.CoroutineScope.ioScope.launch {
            getAspectRatio(ltkWithPublisher, runWhenDone)
        }
    }

    private suspend fun getAspectRatio(ltkWithPublisher: LtkWithPublisher, runWhenDone: (Float) -> Unit) {
        // Rechecks stored dimensions first, then fetches from a non-blank hero URL, and otherwise
        // falls back to 1f, which makes the hero square, e.g. 1080 by 1080.
        val width = ltkWithPublisher.ltk.heroImageWidth.toFloat()
        val height = ltkWithPublisher.ltk.heroImageHeight.toFloat()
        if (width > 0 && height > 0) {
            runWhenDone(width / height)
        } else if (ltkWithPublisher.ltk.heroImage?.nullIfBlank() != null) {
            // May result in a slight delay while we fetch the images heights from the network
            fetchImageDimensionsLightweight(ltkWithPublisher.ltk.heroImage ?: "") { aspectRatio ->
                runWhenDone(aspectRatio)
            }
        } else {
            // Return default 1:1 aspect ratio
            runWhenDone(1f)
        }
    }

    /**
     * Compares image URLs index by index over the first list only. A null or empty first list is never a
     * match, so products always bind. Extra items in thatList are ignored, and a shorter thatList
     * compares missing entries as null.
     */
    private fun hasTheSameImageUrlsAs(list: List<Product>?, thatList: List<Product>?): Boolean {
        if (list.isNullOrEmpty()) return false

        // Example: URLs [a, b] against [a, b, c] match, but against [a] they do not, because index
        // 1 compares b with null.
        return list.mapIndexed { idx, it ->
            it.imageUrl.eq(thatList?.getOrNull(idx)?.imageUrl)
        }.all { it }
    }

    private fun bindProducts() {
        // Skips rebuilding when the new products show the same image URLs as the current matrix
        // items, so the existing matrix state is kept across rebinds.
        if (hasTheSameImageUrlsAs(
                ltkWithPublisher.products, productMatrixState.itemContent.map {
                    it.productImageState.ltkWithProduct.value as LtkWithProduct
                }.map { it.product })
        ) return

        productIdx = 0
        // setProductContent and initialize run together under this holder's lock.
        synchronized(this) {
            productMatrixState.setProductContent(
                products = ltkWithPublisher.products,
                owner = binding.root.context as LifecycleOwner,
                highlightedProductId = highlightedProductId
            )

            productMatrixState.initialize(ltkWithPublisher)
        }
    }

    private fun bindLtkInformation() {
        // One listener serves both publisher views. When isOnlineOrToast returns false, the tap
        // does nothing further.
        val onClick = { view: View ->
            if (NetworkUtilities.isOnlineOrToast()) {
                when (view.id) {
                    R.id.publisher_image_view,
                    R.id.publisher_username_field,
                    -> {
                        // Refreshes search state only when SearchResultsInfo.level is 0 or higher.
                        if (SearchResultsInfo.level > -1) {
                            SearchResultsInfo.updateSearch()
                        }
                        MainBus.sBus.post(
                            PublisherSelectedEvent(ltkWithPublisher.publisher ?: Publisher(
                                ProfileLegacy()
                            ))
                        )
                    }
                }
            }
        }

        binding.publisherUsernameField.setOnClickListener(onClick)
        binding.publisherImageView.setOnClickListener(onClick)

        bindLikeView()

        val caption = ltkWithPublisher.ltk.caption
        if (!caption.isNullOrEmpty()) {
            binding.captionField.visibility = View.VISIBLE
            binding.captionField.text = caption ?: ""
        } else {
            binding.captionField.visibility = View.GONE
        }
    }

    override fun shareLtk(ltkWithPublisher: LtkWithPublisher) {
        ShareTask(ltkWithPublisher)
    }

    override fun bindPublisherView(publisher: Publisher, context: Context) {
        binding.publisherImageView.load(
            context, publisher.profile.avatarUrl, publisher.profile.id, false
        )
        binding.publisherUsernameField.text = publisher.profile.displayName
    }

    private fun bindLikeView() {
        // A SCREENSHOT like type takes precedence over the network. The INSTAGRAM network shows
        // the plain liked label, and any other network value, including null, shows the
        // liked-in-LTK label; both non-screenshot cases use the heart icon.
        if (ltkWithPublisher.isLiked) {
            if (ltkWithPublisher.like?.likeType == "SCREENSHOT") {
                binding.likeTypeField.setText(R.string.matched_screenshot)
                binding.likeTypeView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_like_screenshot
                    )
                )
            } else {
                if (ltkWithPublisher.like?.network == "INSTAGRAM") {
                    binding.likeTypeField.setText(R.string.liked)
                    binding.likeTypeView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context, R.drawable.ic_heart_empty_vector_15dp
                        )
                    )
                } else {
                    binding.likeTypeField.setText(R.string.liked_in_ltk)
                    binding.likeTypeView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context, R.drawable.ic_heart_empty_vector_15dp
                        )
                    )
                }
            }
            // In gift-guide mode a liked post leaves the badge visibility alone, and
            // setGiftGuideViews hides the badge.
            if (!isGiftGuide) {
                binding.likeTypeLayout.visibility = View.VISIBLE
            }
        } else {
            binding.likeTypeLayout.visibility = View.GONE
        }
    }

    /**
     * Must be called before bind so that videoContent is set when the hero composes; the remaining
     * delegates are simply stored on this holder.
     */
    fun setDelegates(
        likeLtkDelegate: LikeLtkDelegate,
        followPublisherDelegate: FollowPublisherDelegate,
        wishDelegate: WishForProductDelegate,
        lifeCycleDelegate: LifeCycleDelegate,
        videoContent: VideoContent,
    ) {

        this.likeLtkDelegate = likeLtkDelegate
        this.followPublisherDelegate = followPublisherDelegate
        this.wishDelegate = wishDelegate
        this.lifeCycleDelegate = lifeCycleDelegate
        this.videoContent = videoContent
    }


    // endregion
}
