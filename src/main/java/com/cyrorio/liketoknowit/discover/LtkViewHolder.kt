/*
 * Binds one post row. bind(Item) stores the item, fills the profile view's follow-button model
 * from the item's ProfileItemVM, routes a profile tap to analytics, binds the hero image and then
 * the like badge. The interface form bind(LtkWithPublisher, Context) reuses the stored Item with a
 * new post, so it does nothing until bind(Item) has run once. bindLikeView and bindPublisherView
 * each refresh one part of the row, and onViewRecycled passes recycling on to the hero image.
 */
package com.cyrorio.liketoknowit.discover

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.ui.platform.ComposeView
import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileItemVM
import com.cyrorio.liketoknowit.databinding.LtkListItemBinding
import com.cyrorio.liketoknowit.discover.delegates.BindLikeViewDelegate
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.publishers.BindPublisherViewDelegate
import com.cyrorio.liketoknowit.publishers.PublisherView
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.widgets.RsGlideImageView
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

/**
 * A full-width post row of the list layout: the creator's profile row above the post's hero image,
 * with the like-type badge of a liked post.
 */
class LtkViewHolder private constructor(val binding: LtkListItemBinding) :
    AbstractViewHolder<LtkWithPublisher>(binding), BindLikeViewDelegate, BindPublisherViewDelegate {

    /** Set by the older view binding (LtkViewHolder_ViewBinding). */
    @JvmField var mPostHeroImageView: HeroImageView? = null
    @JvmField var mPublisherView: PublisherView? = null
    @JvmField var mLikeTypeField: TextView? = null
    @JvmField var mShopView: ImageView? = null
    @JvmField var mLikeView: ImageView? = null
    @JvmField var mShareView: ImageView? = null
    @JvmField var mHeartView: ImageView? = null
    @JvmField var mProfileImageView: RsGlideImageView? = null
    @JvmField var mProfileUsernameField: AppCompatTextView? = null

    /**
     * Inflates without attaching to parent, since the list adds the row view itself.
     */
    class Creator : ViewHolderCreator<LtkWithPublisher> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): LtkViewHolder =
            LtkViewHolder(LtkListItemBinding.inflate(inflater, parent, false))
    }

    /** What a row shows and acts through; the adapter keeps one per post id. */
    data class Item(
        val profileView: ComposeView,
        val profileItemVM: ProfileItemVM,
        val ltkWithPublisher: LtkWithPublisher,
        val payloads: List<Any>,
        val hideFollowButton: Boolean,
        val likeLtkDelegate: LikeLtkDelegate?,
        val lifeCycleDelegate: LifeCycleDelegate?,
        val requestManager: RequestManager,
        val likedSource: LikedSource,
    )

    /**
     * The last Item bound, or null before the first bind(Item); the interface bind reads it for
     * everything but the post.
     */
    private var item: Item? = null

    fun bind(item: Item) {
        this.item = item
        // All four follow-button values are overwritten on each bind, so a recycled row keeps
        // nothing of the previous post's creator.
        with(binding.profileView.xmlViewState.followButtonVM) {
            publisher.value = item.profileItemVM.publisher
            followPublisherLEGACYDelegate = item.profileItemVM.followPublisherDelegate
            followEventSource = item.profileItemVM.followEventSource
            // hideFollowButton true hides the button, false shows it.
            isFollowButtonVisible.value = !item.hideFollowButton
        }
        // The lambda captures this item, so a tap reports the visit for the post bound last.
        binding.profileView.xmlViewState.onClick = { item.profileItemVM.tapVisitProfileAnalyticsOnClick() }
        binding.postHeroImageView.bind(
            item.ltkWithPublisher,
            null,
            item.likeLtkDelegate,
            item.lifeCycleDelegate,
            item.requestManager,
            allowToShowLtk = true,
            // A payload is a partial update of a row already showing this post.
            checkIfAlreadyBound = item.payloads.isNotEmpty(),
            likedSource = item.likedSource
        )
        // Runs after the hero image is bound, so the badge reflects the same post as the image.
        bindLikeView(item.ltkWithPublisher)
    }

    /** Rebinds the row's current [Item] with [item] as its post. */
    override fun bind(item: LtkWithPublisher?, context: Context) {
        val current = this.item ?: return
        // Payloads, delegates and the profile view carry over from the current item, so
        // checkIfAlreadyBound follows the old payloads; a null post leaves the row unchanged.
        item?.let { bind(current.copy(ltkWithPublisher = it)) }
    }

    override fun bindLikeView(ltkWithPublisher: LtkWithPublisher) {
        binding.postHeroImageView.bindLikeView(ltkWithPublisher)
        // The first matching case wins: a like with likeType SCREENSHOT and network INSTAGRAM
        // shows matched_screenshot, an INSTAGRAM like of another type shows liked, and any other
        // like, including a null one, shows liked_in_ltk.
        if (ltkWithPublisher.isLiked) {
            binding.likeTypeField.setText(
                when {
                    ltkWithPublisher.like?.likeType == "SCREENSHOT" -> R.string.matched_screenshot
                    ltkWithPublisher.like?.network == "INSTAGRAM" -> R.string.liked
                    else -> R.string.liked_in_ltk
                }
            )
            binding.likeTypeLayout.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the badge takes no space on an unliked post.
            binding.likeTypeLayout.visibility = View.GONE
        }
    }

    override fun bindPublisherView(publisher: Publisher, context: Context) {
        // Only the follow button's publisher changes; context is not used.
        binding.profileView.xmlViewState.followButtonVM.publisher.value = publisher
    }

    override fun onViewRecycled() {
        binding.postHeroImageView.onViewRecycled()
    }
}
