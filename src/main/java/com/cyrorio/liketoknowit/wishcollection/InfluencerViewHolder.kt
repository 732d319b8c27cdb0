/*
 * Shows one influencer row: a circular avatar loaded through Glide, the username, follower-count
 * text and a follow button whose state object receives the row's publisher. The Creator builds a
 * holder from an inflated layout, and setDelegates must supply the follow delegate before the
 * first non-null bind, which copies it into the follow button state. bind keeps the last bound
 * Item to tell whether the publisher changed. Tapping the avatar posts a PublisherSelectedEvent on
 * the main bus.
 */
package com.cyrorio.liketoknowit.wishcollection

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.viewbinding.ViewBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.InfluencerViewLayoutBinding
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.widgets.RsGlideImageView

import timber.log.Timber

class InfluencerViewHolder private constructor(private val viewBinding: ViewBinding) : AbstractViewHolder<InfluencerViewHolder.Item>(viewBinding.root) {

    /**
     * The cast runs on each access and succeeds because the only shown construction path passes an
     * InfluencerViewLayoutBinding.
     */
    val binding: InfluencerViewLayoutBinding get() = viewBinding as InfluencerViewLayoutBinding
    /**
     * Set by setDelegates; reading it earlier throws UninitializedPropertyAccessException, which
     * happens at the first non-null bind if setDelegates was skipped.
     */
    private lateinit var followPublisherDelegate: FollowPublisherDelegate
    /**
     * Last item bound, null until the first non-null bind; bind compares against it before
     * overwriting it.
     */
    private var item: Item? = null
    /**
     * Stays null until the first non-null bind and keeps its instance afterwards, so the follow
     * button setup below runs once per holder.
     */
    private var composeView: ComposeView? = null

    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(InfluencerViewLayoutBinding.inflate(inflater, parent, false))

    internal fun setDelegates(followPublishersDelegate: FollowPublisherDelegate) {
        followPublisherDelegate = followPublishersDelegate
    }

    override fun bind(item: Item?, context: Context) {
        // A null item changes nothing, so the row keeps whatever the previous bind left in it,
        // including the old avatar click listener.
        if (item != null) {
            Timber.d("composition: vh: influencerViewHolder bind() for ${item.publisher.profile.displayName}, was ${this.item?.publisher?.profile?.displayName}")
            // Load avatar
            loadImage(item.avatarUrl, item.avatarUrl, binding.avatarView)

            // Set texts.
            binding.usernameField.text = item.username
            binding.numberOfFollowersField.text = item.numberOfFollowersText

            // When the publisher differs from the previously bound one, update the follow button
            if (!this.item?.publisher?.profile?.id.eq(item.publisher.profile.id)) {
                binding.followButton.xmlViewState.followButtonVM.publisher.value = item.publisher
            }
            // Stored only after the comparison above, which needs the previously bound item.
            this.item = item

            // Manage FollowButton's Compose view lifecycle
            if (composeView == null) {
                val context = binding.followButton.context
                composeView = ComposeView(context).apply {
                    setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                }
                binding.followButton.xmlViewState.followButtonVM.isMenuButtonVisible.value = true
                binding.followButton.xmlViewState.followButtonVM.showToolbarColorTreatment = true
                // Copies the delegate once; a later setDelegates call does not reach the follow
                // button because this block never runs again for this holder.
                binding.followButton.xmlViewState.followButtonVM.followPublisherLEGACYDelegate = followPublisherDelegate
                binding.followButton.xmlViewState.followButtonVM.followEventSource = { "influencer-view" }
            }

            // Replaced on each bind, so a tap posts the publisher of the most recently bound item
            // rather than one captured from an earlier row.
            binding.avatarView.setOnClickListener {
                MainBus.sBus.post(PublisherSelectedEvent(item.publisher))
            }
        }
    }

    /**
     * Tries the avatar URL first and returns early when RsGlideUrl yields a URL and into returns
     * non-null. Otherwise, including a null URL, it falls through to the publisher placeholder
     * drawable, circle-cropped without animation.
     */
    private fun loadImage(url: String?, cacheKey: String?, target: RsGlideImageView) {
        RsGlideUrl.getGlideUrl(url, cacheKey)?.let {
            // Crossfades the bitmap in, shows ltk_image_placeholder while loading and a
            // NoProductImageDrawable on error, then crops to a circle.
            RsGlide.load(Glide.with(context), it, null)
                .transition(BitmapTransitionOptions.withCrossFade())
                .centerCrop()
                .placeholder(R.drawable.ltk_image_placeholder)
                .error(NoProductImageDrawable(context))
                .apply(RequestOptions.circleCropTransform())
                .into(target)
                ?.let { return }
        }
        RsGlide.load(Glide.with(context), R.drawable.publisher_image_placeholder)
            .centerCrop()
            .dontAnimate()
            .apply(RequestOptions.circleCropTransform())
            .into(target)
    }

    /**
     * Display values for one row; numberOfFollowersText is shown as given, and avatarUrl is used
     * by loadImage as both address and cache key.
     */
    class Item(val avatarUrl: String, val username: String, val publisher: Publisher, val numberOfFollowers: Int = 0, var numberOfFollowersText: String)

    /**
     * The list creates holders through this factory, and the caller must still call setDelegates
     * on the result.
     */
    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): InfluencerViewHolder = InfluencerViewHolder(inflater, parent)
    }
}
