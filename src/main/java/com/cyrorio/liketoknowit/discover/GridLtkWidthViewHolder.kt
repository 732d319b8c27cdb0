/*
 * Shows one LTK post as a fixed-width grid tile in a RecyclerView: a rounded hero image sized to
 * the column width, a like badge, a video play icon and an optional Compose quick-follow row.
 * Callers create it through Creator, pass lifecycle and follow delegates with setDelegates, then
 * call a bind overload; the long bind stores the click-context flags, sizes and loads the image,
 * then hands off to the Context bind, which wires the sale lookup, quick-follow and tap handling.
 * Image height comes from an aspect ratio taken from the stored hero sizes when both are positive,
 * otherwise from a bitmap fetched on the delegate's lifecycle scope. The item field is shared by
 * the sale callback and the Glide listeners, which act on whatever item is bound when they fire.
 */
package com.cyrorio.liketoknowit.discover

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.percentlayout.widget.PercentFrameLayout
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.AvatarWithFollowButtonVM
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.quickfollow.QuickFollowComposable
import com.cyrorio.liketoknowit.compose.quickfollow.viewmodels.QuickFollowVM
import com.cyrorio.liketoknowit.databinding.LtkGridWidthItemBinding
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.ltkviewer.LtkViewerFragment
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.thumby.util.ThumbyUtils
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.SearchResultsInfo
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.images.BitmapFitWidthTransform
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.utilities.recyclerview.getSafeAdapterPosition
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.discover.delegates.BindLikeViewDelegate
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import models.flows.followinglistflow.FollowingListFlow
import timber.log.Timber

/**
 * Through BindLikeViewDelegate, bindLikeView can be called on its own to refresh just the like
 * badge; the Context bind also calls it at the end.
 */
class GridLtkWidthViewHolder : AbstractViewHolder<LtkWithPublisher> , BindLikeViewDelegate {
    /** Set by the older view binding (GridLtkWidthViewHolder_ViewBinding). */
    @JvmField var mHeroImageView: ImageView? = null
    @JvmField var mLikeTypeView: ImageView? = null

    companion object {
        /**
         * Prefixes for the content descriptions set in the long bind, with holderIndex appended;
         * holderIndex 3 gives post_thumbnail_3 and post_play_icon_3.
         */
        const val THUMBNAIL_VIEW = "post_thumbnail_"
        const val PLAY_ICON = "post_play_icon_"
    }

    /**
     * Kept as the generic ViewBinding; the binding getter casts it to LtkGridWidthItemBinding,
     * which holds because the only constructor chain reachable from Creator inflates that type.
     */
    private val viewBinding: ViewBinding
    private var quickFollowVM: QuickFollowVM? = null
    /**
     * Earliest wall-clock millisecond at which the next hero tap is handled; starting at 0 lets
     * the first tap through.
     */
    private var nextLtkClickOk: Long = 0
    private var lifeCycleDelegate: LifeCycleDelegate? = null
    private var followPublisherDelegate: FollowPublisherDelegate? = null
    /**
     * Column width, computed once at construction; used as the Glide request width and as the base
     * that the ratio scales into a height.
     */
    private val width: Int = UIUtilities.getGridViewHolderWidth(context)
    private var item: LtkWithPublisher? = null
    /**
     * URL of the latest fixLayout call; an async size lookup compares against it and drops its
     * result if a newer bind has started one since.
     */
    private var sizingUrl: String? = null

    private var fromProductPivot: Boolean = false
    private var fromGiftGuide: Boolean = false
    private var fromDiscoverHashtag: Boolean = false
    private var fromCreatorShop: Boolean = false
    /**
     * Set by the long bind and only forwarded to the search tap tracking call in the hero click
     * handler.
     */
    private var first20PostIds: List<String> = listOf()
    private var first20CreatorIds: List<String> = listOf()
    private var selectedHashtag: String = ""
    /**
     * Extra hook run on each accepted hero tap, after the selection event is posted; defaults to
     * doing nothing.
     */
    private var runOnClickHeroImage: (ltk: Ltk) -> Unit = {}
    /**
     * Read by the Context bind; both the long bind and bindProfileView write it, so whichever ran
     * last decides.
     */
    private var showQuickFollow: Boolean = true
    /**
     * Appended to the content descriptions in the long bind, so it has to be set before that bind
     * to take effect.
     */
    var holderIndex: Int = 0

    /**
     * Inflates without attaching to the parent, since the RecyclerView attaches the item view
     * itself.
     */
    private constructor(inflater: LayoutInflater, parent: ViewGroup):
            this(LtkGridWidthItemBinding.inflate(inflater, parent, false))

    private constructor(viewBinding: ViewBinding): super(viewBinding.root) {
        this.viewBinding = viewBinding
    }

    val binding: LtkGridWidthItemBinding get() = (viewBinding as LtkGridWidthItemBinding)

    class Creator: ViewHolderCreator<LtkWithPublisher> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): GridLtkWidthViewHolder {
            return GridLtkWidthViewHolder(inflater, parent)
        }
    }

    /**
     * Call before binding: without a lifeCycleDelegate the sale lookup is skipped, the follow
     * button gets no lifecycle scope, and async size lookups return null so tiles fall back to a
     * square ratio.
     */
    fun setDelegates(lifeCycleDelegate: LifeCycleDelegate?, followPublisherDelegate: FollowPublisherDelegate? = null) {
        this.lifeCycleDelegate = lifeCycleDelegate
        this.followPublisherDelegate = followPublisherDelegate
    }


    /**
     * A null item is stored and nothing else happens, so the old click listener, quick-follow row
     * and like badge stay as they were.
     */
    override fun bind(item: LtkWithPublisher?, context: Context) {
        // Assigned before the work below, so callbacks that fire during bind see this item, and a
        // sale callback started by an earlier bind is dropped once the holder is rebound.
        this.item = item
        item?.let {
            lifeCycleDelegate?.let {life ->
                item.getSaleInfo(binding.saleNameNew, life.viewOrLifeCycleOwner) { sales ->
                    // confirm that this is still the active choice
                    if (this.item === item) {
                        // quickFollowVM is null if no quick-follow row has been built yet (viewer
                        // fragment or showQuickFollow false), in which case the sale result is
                        // ignored.
                        quickFollowVM?.hasASale?.value = sales != null
                    }
                }
            }

            // Inside the LTK viewer the quick-follow row is hidden whatever showQuickFollow says.
            if (lifeCycleDelegate is LtkViewerFragment) {
                binding.quickfollow.visibility = View.GONE
            }else {
                if (showQuickFollow) {
                    // Builds a fresh ProfileVM and QuickFollowVM and replaces the Compose content
                    // on every bind.
                    bindQuickFollow(item)
                    binding.quickfollow.visibility = View.VISIBLE
                }else {
                    binding.quickfollow.visibility = View.GONE
                }

            }

            // The listener is replaced on every bind and captures this bind's item, so it does not
            // depend on the item field.
            binding.heroImageView.setOnClickListener {
                // Debounce: a tap at 5000 ms moves the gate to 6000, so a tap at 5400 is ignored
                // and one at 6000 is handled.
                if (System.currentTimeMillis() >= nextLtkClickOk) {
                    nextLtkClickOk = System.currentTimeMillis() + 1000
                    // Search bookkeeping is updated only when the level is 0 or higher.
                    if (SearchResultsInfo.getLevel() > -1) {
                        SearchResultsInfo.updateSearch(item.ltk.id, true, true)
                    }
                    Timber.d("x+x: bind() item.isFollowing: ${item.publisher?.profile?.followerFlow?.isFollowing?.value}")
                    // The source flags come from the last long bind, so a holder bound only
                    // through the Context bind posts them as false, with an empty hashtag.
                    MainBus.sBus.post(
                        LtkSelectedEvent(
                            item,
                            fromProductPivot = fromProductPivot,
                            fromGiftGuide = fromGiftGuide,
                            fromDiscoverHashtag = fromDiscoverHashtag,
                            selectedHashtag = selectedHashtag,
                            fromCreatorShop = fromCreatorShop,
                            position = getSafeAdapterPosition()
                        ).apply {
                            fromGlobalSearch = item.isFromSearch
                        }
                    )
                    if (item.isFromSearch) {
                        // clickPosition is passed as both the click position and the index.
                        EventTrackingManager.creatorShopSearchTap(
                            query = item.searchQuery,
                            clickPosition = item.clickPosition,
                            contentId = item.ltk.id,
                            index = item.clickPosition,
                            first20PostIds = first20PostIds,
                            first20CreatorIds = first20CreatorIds
                        )
                    }
                    runOnClickHeroImage(item.ltk)

                    // Analytics get a new LtkHeroImageVM wrapping this item with the fixed-width
                    // style and the current adapter position.
                    Eventing.onClickedEvent(
                        LtkHeroImageVM(
                            index = getSafeAdapterPosition(),
                            ltkWithPublisher = mutableStateOf(item),
                            style = Style.FIXED_WIDTH
                        )
                    )
                }

            }

            bindLikeView(item)
        }
    }

    /**
     * Shows the profile header and stores the quick-follow flag; the flag affects the row only if
     * this runs before the Context bind and no later long bind overwrites it with its own
     * argument.
     */
    fun bindProfileView(profileVM: ProfileVM, showQuickFollow: Boolean = true) {
        this.showQuickFollow = showQuickFollow
        binding.profileView.visibility = View.VISIBLE
        binding.profileView.xmlViewState = profileVM
    }

    /**
     * Without a publisher profile id, the ProfileVM and the FollowButtonVM each get their own
     * random UUID, since one is generated per call.
     */
    private fun bindQuickFollow(item: LtkWithPublisher) {
        Timber.d("gridLtkWidthViewHolder: bindQuickFollow")
        val profileVM = ProfileVM(
            item.publisher?.profile?.id ?: UUID.randomUUID().toString(),
            mutableStateOf(true),
            mutableStateOf(false),
            mutableStateOf(false),
            followButtonVM = FollowButtonVM.create(
                item.publisher?.profile?.id ?: UUID.randomUUID().toString(),
                mutableStateOf(true),
                mutableStateOf(false),
                mutableStateOf(false),
                followPublisherDelegate,
                mutableStateOf(item.publisher ?: Publisher(ProfileLegacy(""))),
                avatarWithFollowButtonVM = AvatarWithFollowButtonVM(isQuickFollow = true, showIcon = false),
                followButtonType = "AVATAR_WITH_FOLLOW_BUTTON"
            ),
            onClick = {
                item.publisher?.let { it ->
                    if (it.profile.followerFlow.isFollowing.value) {
                        // Tapping the row when already following opens the publisher through the
                        // bus; otherwise it follows them; with no publisher it does nothing.
                        MainBus.sBus.post(
                            PublisherSelectedEvent(it)
                        )

                    } else {
                        FollowingListFlow.follow(it.profile.id)
                    }
                }
            }
        ).apply {
            // The follow button gets the delegate's lifecycle scope when there is one; otherwise
            // its scope is left unset.
            lifeCycleDelegate?.viewOrLifeCycleOwner?.lifecycleScope?.let { scope ->
                followButtonVM.lifecycleScope = scope
            }
            // Refreshes the profile id on the item's publisher flow and then on the button's
            // publisher, which is a placeholder publisher when the item has none.
            item.publisher?.profile?.followerFlow?.updateProfileId(item.publisher?.profile?.id ?: "")
            followButtonVM.publisher.value.profile.followerFlow.updateProfileId(followButtonVM.publisher.value.profile.id)
        }
        val quickFollowVM = QuickFollowVM(
            item,
            profileVM,
            false,
            hasASale = mutableStateOf(item.saleForProducts != null)
        )
        this.quickFollowVM = quickFollowVM
        // setContent replaces any composition from an earlier bind.
        binding.quickfollow.setContent {
            QuickFollowComposable(state = quickFollowVM)
        }
    }

    /**
     * With both stored hero sizes nonzero it goes through populateImage; otherwise it loads a
     * fixed-scale sized URL with disk and memory caching turned off.
     */
    fun bind(ltkWithPublisher: LtkWithPublisher, requestManager: RequestManager) {

        if (ltkWithPublisher.ltk.heroImageWidth != 0 && ltkWithPublisher.ltk.heroImageHeight != 0) {
            populateImage(ltkWithPublisher, requestManager)
            Timber.d("dynamic: sizes already populated: %d/%d", ltkWithPublisher.ltk.heroImageWidth, ltkWithPublisher.ltk.heroImageHeight)
        } else {
            ltkWithPublisher.ltk.heroImage?.let { heroImg ->
                if ((Glide.with(context)
                        .load(NetworkImageHelper.getSizedImageWithFixedScaleURL(heroImg, width))
                        .addListener(showPlayIconForDrawable())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).transform(RoundedCorners(24))
                        .into(binding.heroImageView)) != null) {
                    // The placeholder load below runs when heroImage is null or into() yields
                    // null.
                    return // escape if it finds it, otherwise, let it fall to the null image
                }
            }

            // The listener sets the play icon whether this load succeeds or fails.
            Glide.with(context).load("")
                .addListener(showPlayIconForDrawable())
                .placeholder(R.drawable.ltk_image_placeholder)
                .into(binding.heroImageView)
        }

    }

    /**
     * The context flags are stored first because the tap handler installed by the Context bind
     * reads them at tap time; with a null context that bind is skipped, leaving tap handling,
     * quick-follow, the sale lookup and the like badge as they were.
     */
    fun bind(
        ltkWithPublisher: LtkWithPublisher,
        requestManager: RequestManager?,
        context: Context?,
        fromProductPivot: Boolean = false,
        fromGiftGuide: Boolean = false,
        fromDiscoverHashtag: Boolean = false,
        selectedHashtag: String = "",
        fromCreatorShop: Boolean = false,
        first20PostIds: List<String> = listOf(),
        first20CreatorIds: List<String> = listOf(),
        showQuickFollow: Boolean = true,
        runOnClickHeroImage: (ltk: Ltk) -> Unit = {}
    ) {
        this.fromProductPivot = fromProductPivot
        this.fromGiftGuide = fromGiftGuide
        this.fromDiscoverHashtag = fromDiscoverHashtag
        this.fromCreatorShop = fromCreatorShop
        this.selectedHashtag = selectedHashtag
        this.runOnClickHeroImage = runOnClickHeroImage
        this.showQuickFollow = showQuickFollow
        // Set before any load starts so the Glide listeners find this item when they fire.
        this.item = ltkWithPublisher

        (binding.heroImageView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
            lp.bottomMargin = 0
        }
        (binding.likeTypeView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
            lp.bottomMargin = 0
        }
        binding.title.visibility = View.GONE
        binding.heroImageView.contentDescription = THUMBNAIL_VIEW + holderIndex
        binding.videoPlayIcon.contentDescription = PLAY_ICON + holderIndex
        Timber.d("findLtk: imageCd: ${binding.videoPlayIcon.contentDescription}")
        if (ltkWithPublisher.ltk.heroImage != null) {
            val url = RsGlideUrl.getGlideUrl(NetworkImageHelper.getSizedImageUrl(ltkWithPublisher.ltk.heroImage ?: "", width), "thumb"+ltkWithPublisher.ltk.id)
            if (url != null) {
                val urlStr = url.toStringUrl()
                // The load runs inside the ratio callback: right away when sizes are stored, after
                // the async bitmap check otherwise, and not at all if requestManager is null.
                fixLayout(urlStr, ltkWithPublisher.ltk.heroImageWidth.toFloat(), ltkWithPublisher.ltk.heroImageHeight.toFloat()) { ratio ->
                    requestManager?.run {
                        RsGlide.load(this, url, BitmapFitWidthTransform())
                            .addListener(showPlayIconForBitmap())
                            .placeholder(R.drawable.ltk_image_placeholder)
                            .error(NoProductImageDrawable(binding.root.context))
                            .transition(BitmapTransitionOptions.withCrossFade())
                            .override(width, (width * ratio).roundToInt()).transform(RoundedCorners(24))
                            .into(binding.heroImageView)
                    }
                }
            } else if (context != null) {
                // Reached when no Glide URL can be built; loads just the placeholder so the
                // listener still sets the play icon.
                Glide.with(context).load("")
                    .addListener(showPlayIconForDrawable())
                    .placeholder(R.drawable.ltk_image_placeholder)
                    .into(binding.heroImageView)
            }
        }
        // Stored before the Context bind so the tap handler it installs can pass them to search
        // tracking.
        this.first20PostIds = first20PostIds
        this.first20CreatorIds = first20CreatorIds
        if (context != null) {
            bind(ltkWithPublisher, context)
        }
    }

    /**
     * A SCREENSHOT like type gets the screenshot icon, any other or missing like type gets the
     * liked icon, and an item that is not liked hides the badge.
     */
    override fun bindLikeView(ltkWithPublisher: LtkWithPublisher) {
        if (ltkWithPublisher.isLiked) {
            binding.likeTypeView.visibility = View.VISIBLE
            if (ltkWithPublisher.like?.likeType == "SCREENSHOT") {
                FS.Resources_setImageResource(binding.likeTypeView, R.drawable.ic_like_screenshot)
            } else {
                FS.Resources_setImageResource(binding.likeTypeView, R.drawable.ic_liked_ltk)
            }
        } else
            binding.likeTypeView.visibility = View.GONE
    }

    /**
     * Called from the Glide listeners, so the icon changes only after a load finishes or fails; it
     * is visible when videoMediaId has non-blank text.
     */
    private fun bindVideoPlayView(ltkWithPub: LtkWithPublisher) {
        binding.videoPlayIcon.isVisible =
            !ltkWithPub.ltk.videoMediaId.isNullOrBlank()
    }

    /**
     * The cast throws if the hero image's parent is not a PercentFrameLayout. With stored sizes
     * the ratio is width over height and the callback runs synchronously, so 1080 by 1350 gives
     * 0.8.
     */
    private fun fixLayout(url: String, width: Float, height: Float, runWhenDone: (Float) -> Unit) {
        val params = binding.heroImageView.layoutParams as PercentFrameLayout.LayoutParams
        // Set before any lookup starts so that a pending lookup from an earlier bind fails the
        // check below.
        sizingUrl = url
        params.percentLayoutInfo.apply {
            if (width > 0 && height > 0) {
                aspectRatio = width / height
                runWhenDone(aspectRatio)
            } else {
                getRealImageSizes(url) { bitmap ->
                    if (sizingUrl != url) return@getRealImageSizes
                    bitmap?.let {
                        ThumbyUtils.setBitmap(bitmap)
                        // The layout width becomes the bitmap's pixel width.
                        params.width = bitmap.width
                        // The ratio is width over height, as on the stored-size path. 600 x 900
                        // gives about 0.67 and 900 x 600 gives 1.5.
                        if (bitmap.width > bitmap.height) {
                            aspectRatio = bitmap.width.toFloat() / bitmap.height
                        } else {
                            aspectRatio = bitmap.width.toFloat() / bitmap.height
                        }
                        runWhenDone(aspectRatio)
                    } ?: run {
                        // No bitmap could be fetched, so the tile falls back to a square ratio.
                        aspectRatio = 1.0f
                        runWhenDone(aspectRatio)
                    }
                }

            }
        }
    }

    /**
     * With no lifecycle scope the callback gets null right away; otherwise the check runs in a
     * coroutine on that scope, which is cancelled when the owner is destroyed.
     */
    private fun getRealImageSizes(
        url: String,
        runWhenDone: (bitmap: Bitmap?) -> Unit
    ) {
        val scope = lifeCycleDelegate?.viewOrLifeCycleOwner?.lifecycleScope
        // The holder's context is read once here, before the coroutine starts, and used inside it.
        val c = context

        scope?.run {
            launch {
                DraftDataViewModel.checkIfUrlIsAnImage(
                    c,
                    url,
                    checkedMedia = DraftDataViewModel.CheckedMedia()
                ) { checkedMedia ->
                    checkedMedia.bitmap?.let { bitmap ->
                        runWhenDone(bitmap)
                    } ?: kotlin.run {
                        runWhenDone(null)
                    }
                }
            }
        } ?: kotlin.run {
            runWhenDone(null)
        }
    }

    override fun onViewRecycled() {
        // The hero image view is cleared before the base class's recycle handling runs.
        binding.heroImageView.clear()
        super.onViewRecycled()
    }

    /**
     * Both callbacks return false, so Glide still puts the loaded or error drawable into the view;
     * the listener only updates the play icon.
     */
    private fun showPlayIconForDrawable(): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                item?.let {
                    bindVideoPlayView(it)
                }
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                item?.let {
                    bindVideoPlayView(it)
                }
                return false
            }

        }
    }

    /**
     * Same as the drawable listener, for the RsGlide requests that decode to Bitmap.
     */
    private fun showPlayIconForBitmap(): RequestListener<Bitmap> {
        return object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                item?.let {
                    bindVideoPlayView(it)
                }
                return false
            }

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                item?.let {
                    bindVideoPlayView(it)
                }
                return false
            }

        }
    }

    private fun populateImage(ltkWithPublisher: LtkWithPublisher, requestManager: RequestManager) {
        // Stays 1.0 unless fixLayout calls back synchronously, which it does when both stored
        // sizes are positive; if it goes async, the request below is built with 1.0 and the later
        // callback only updates this local.
        var ratio = 1.0f
        // fix layout ratio
        fixLayout(ltkWithPublisher.ltk.heroImage ?: "", ltkWithPublisher.ltk.heroImageWidth.toFloat(), ltkWithPublisher.ltk.heroImageHeight.toFloat()) {
            ratio = it
        }

        // now figure out the image size we need to get from glide
        val url = RsGlideUrl.getGlideUrl(NetworkImageHelper.getSizedImageUrl(ltkWithPublisher.ltk.heroImage ?: "", width), ltkWithPublisher.ltk.heroImage)

        if (url != null) {
            if (RsGlide.load(requestManager, url, null)
                    .addListener(showPlayIconForBitmap())
                    .placeholder(R.drawable.ltk_image_placeholder)
                    .error(NoProductImageDrawable(R.drawable.ltk_image_placeholder, R.color.runway_base_white, context))
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .override(width, (width * ratio).roundToInt()).transform(RoundedCorners(24))
                    .into(binding.heroImageView) != null) {
                return
            }
        }
        // Reached when no Glide URL can be built or into() yields null; shows just the placeholder
        // and still sets the play icon through the listener.
        Glide.with(context).load("")
            .addListener(showPlayIconForDrawable())
            .placeholder(R.drawable.ltk_image_placeholder)
            .into(binding.heroImageView)
    }

}
