/*
 * Shows one LTK in a discover grid cell at a fixed row height, with a like badge, a video icon and
 * sale info. The bind that takes a RequestManager sizes the image view from the hero image's
 * width-to-height ratio and loads a resized, rounded image into it. It then calls the other bind,
 * which sets the click handler and badges and stores the item. A click posts a selection event on
 * the main bus and logs a click event, both with the adapter position at click time. setDelegates
 * must run before bind for sale info to load.
 */
package com.cyrorio.liketoknowit.discover

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.runtime.mutableStateOf
import androidx.percentlayout.widget.PercentFrameLayout
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.databinding.LtkGridHeightItemBinding
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.images.BitmapFitWidthTransform
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.utilities.recyclerview.getSafeAdapterPosition
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import kotlin.math.roundToInt

/**
 * The constructors are private, so instances come only from Creator, which always passes an
 * inflated LtkGridHeightItemBinding.
 */
class GridLtkHeightViewHolder private constructor(private val viewBinding: ViewBinding) : AbstractViewHolder<LtkWithPublisher>(viewBinding.root),
    BindLikeViewDelegate {
    /** Set by the older view binding (GridLtkHeightViewHolder_ViewBinding). */
    @JvmField var mHeroImageView: ImageView? = null
    @JvmField var mLikeTypeView: ImageView? = null

    /**
     * Row height in pixels, read from grid_view_height when the holder is built; fixLayout pins
     * the image view to it and the image width follows from it.
     */
    var height: Int = 0
    private var item: LtkWithPublisher? = null
    /**
     * Stays unset until setDelegates runs; bind checks isInitialized, so binding before then skips
     * sale info instead of throwing.
     */
    private lateinit var lifeCycleDelegate: LifeCycleDelegate

    private constructor(mInflater: LayoutInflater, parent: ViewGroup) : this(LtkGridHeightItemBinding
        .inflate(mInflater, parent, false))
    init {
        height = resources.getDimensionPixelOffset(R.dimen.grid_view_height)
    }

    /**
     * The cast holds because Creator only ever builds holders from an LtkGridHeightItemBinding.
     */
    private val binding: LtkGridHeightItemBinding get() = viewBinding as LtkGridHeightItemBinding

    fun setDelegates(lifeCycleDelegate: LifeCycleDelegate) {
        this.lifeCycleDelegate = lifeCycleDelegate
    }

    /**
     * Sale info needs both the delegate and a non-null item; badges are bound only for a non-null
     * item.
     */
    override fun bind(item: LtkWithPublisher?, context: Context) {
        if (::lifeCycleDelegate.isInitialized && item != null) {
            item.getSaleInfo(binding.saleNameNew,  lifeCycleDelegate.viewOrLifeCycleOwner)
        }
        // The listener is replaced on each bind and reads this.item when clicked, so it reports
        // the item stored at the end of the latest bind.
        binding.heroImageView.setOnClickListener {
            (this.item ?: item)?.let { item ->
                MainBus.sBus.post(
                    LtkSelectedEvent(item, position = getSafeAdapterPosition())
                )
            }
            (this.item ?: item)?.let { item ->
                Eventing.onClickedEvent(
                    LtkHeroImageVM(
                        index = getSafeAdapterPosition(),
                        ltkWithPublisher = mutableStateOf(item),
                        style = Style.FIXED_WIDTH
                    )
                )
            }
        }

        if(item != null) {
            bindLikeView(item)
            bindVideoPlayView(item)
        }
        // Stored last, after badges are bound; the click listener reads it.
        this.item = item
    }

    fun bind(ltkWithPublisher: LtkWithPublisher, requestManager: RequestManager, context: Context) {
        // fixLayout also changes the view's layout params as it computes the ratio.
        val aspectRatio = fixLayout(ltkWithPublisher.ltk.heroImageWidth.toFloat(), ltkWithPublisher.ltk.heroImageHeight.toFloat())
        // The row height times the ratio. With height 600 and a 1080x1350 image (ratio 0.8),
        // desiredWidth is 480, and the override height below is 480 / 0.8 = 600.
        val desiredWidth = (height * aspectRatio).toInt()

        val glideUrl = RsGlideUrl.getGlideUrl(
            NetworkImageHelper.getSizedImageUrl(ltkWithPublisher.ltk.heroImage ?: "", desiredWidth),
            "thumb${ltkWithPublisher.ltk.id}")

        // With no URL, no load is started, but the rest of binding below still runs.
        if (glideUrl != null) {
            RsGlide.load(
                requestManager,
                glideUrl,
                BitmapFitWidthTransform())
                .placeholder(R.drawable.ltk_image_placeholder)
                .error(NoProductImageDrawable(context))
                .transition(BitmapTransitionOptions.withCrossFade())
                .override(desiredWidth, (desiredWidth / aspectRatio).roundToInt())
                .transform(RoundedCorners(24))
                .into(binding.heroImageView)
        }

        // The rest of binding (click handler, badges, sale info) runs even when no image load was
        // started.
        bind(ltkWithPublisher, context)
    }

    /**
     * The badge shows only for liked items; a "SCREENSHOT" like type gets the screenshot icon, and
     * any other type, including a null like, gets the liked icon.
     */
    override fun bindLikeView(ltkWithPublisher: LtkWithPublisher) {
        if (ltkWithPublisher.isLiked) {
            binding.likeTypeView.visibility = View.VISIBLE
            if (ltkWithPublisher.like?.likeType == "SCREENSHOT") {
                FS.Resources_setImageResource(binding.likeTypeView, R.drawable.ic_like_screenshot)
            } else {
                FS.Resources_setImageResource(binding.likeTypeView, R.drawable.ic_liked_ltk)
            }
        } else {
            binding.likeTypeView.visibility = View.GONE
        }
    }

    /**
     * The play icon shows only when videoMediaId has non-blank text.
     */
    private fun bindVideoPlayView(ltkWithPub: LtkWithPublisher) {
        binding.videoPlayIcon.visibility = when {
            ltkWithPub.ltk.videoMediaId.isNullOrBlank() -> View.GONE
            else -> View.VISIBLE
        }
    }

    /**
     * A zero or negative dimension falls back to ratio 1, a square, so the division by the ratio
     * in bind never divides by zero. Width 0 with a set aspect ratio lets the percent layout work
     * out the width from the fixed height.
     */
    private fun fixLayout(width: Float, height: Float): Float {
        val params = (binding.heroImageView.layoutParams as PercentFrameLayout.LayoutParams)
        val info = params.percentLayoutInfo
        if (width > 0 && height > 0) {
            info.aspectRatio = width / height
        } else {
            info.aspectRatio = 1f
        }
        params.width = 0
        params.height = this.height
        binding.heroImageView.layoutParams = params
        return info.aspectRatio
    }

    /**
     * Clears the image view before the base recycle, so a reused holder does not keep showing the
     * old image.
     */
    override fun onViewRecycled() {
        binding.heroImageView.clear()
        super.onViewRecycled()
    }

    /**
     * The only way to build this holder, since both constructors are private.
     */
    class Creator : ViewHolderCreator<LtkWithPublisher> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): GridLtkHeightViewHolder {
            return  GridLtkHeightViewHolder(inflater, parent)
        }
    }
}
