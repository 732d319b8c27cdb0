/*
 * Binds each Publisher in viewModel.profiles to an inflated card, reading the view model's lists
 * directly at bind time, so changes to them show only after the adapter is notified. Every bind
 * builds a fresh ProfileVM and FollowButtonVM whose follow delegate is an inner wrapper around
 * followPublisherDelegate. Because the wrapper belongs to the view holder, it can ask
 * followMoreDelegate to scroll from the card's position at the moment a follow completes.
 */
package com.cyrorio.liketoknowit.ltkviewer.followmore

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.databinding.FollowMoreItemBinding
import com.cyrorio.liketoknowit.ltkviewer.followmore.delegates.FollowMoreDelegate
import com.cyrorio.liketoknowit.ltkviewer.followmore.viewmodels.FollowMoreViewModel
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MathUtils
import kotlinx.coroutines.CoroutineScope

/**
 * The cards of the "follow more creators" row, one per recommended profile of [viewModel]: the
 * avatar, name and follower count open the profile, and the follow button follows through
 * [followPublisherDelegate]; a successful follow moves the row on to the next card.
 */
class FollowMoreAdapter(
    private val viewModel: FollowMoreViewModel,
    private val followMoreDelegate: FollowMoreDelegate,
    private val followPublisherDelegate: FollowPublisherDelegate
) : RecyclerView.Adapter<FollowMoreAdapter.FollowMoreViewHolder>() {

    /**
     * Counts profiles only; a profile with no statistics entry still gets a card.
     */
    override fun getItemCount(): Int = viewModel.profiles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowMoreViewHolder =
        FollowMoreViewHolder(FollowMoreItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: FollowMoreViewHolder, position: Int) {
        holder.bind(viewModel.profiles[position])
    }

    inner class FollowMoreViewHolder(private val binding: FollowMoreItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(publisher: Publisher) {
            val context = binding.root.context
            val profile = publisher.profile
            binding.profileDisplayName.text = profile.displayName.orEmpty()
            // Linear search by profile id; a missing entry falls back to 0 followers.
            val followersCount = viewModel.followersStatistics.firstOrNull { it.profileId == profile.id }?.followersCount ?: 0
            // The plural form is chosen from the exact count, while the shown figure is
            // MathUtils.reduceNumber's text for that count.
            binding.followerCount.text = context.resources.getQuantityString(
                R.plurals.followers_count,
                followersCount,
                MathUtils.reduceNumber(followersCount)
            )
            binding.profileAvatar.load(context, profile.avatarUrl, profile.id)
            // The text area and the avatar both open the profile through the delegate.
            binding.clickableArea.setOnClickListener { followMoreDelegate.viewProfile(publisher) }
            binding.profileAvatar.setOnClickListener { followMoreDelegate.viewProfile(publisher) }
            // Rebuilt on each bind, so a recycled view carries no follow state from its previous
            // card; the menu button stays hidden.
            binding.followButton.xmlViewState = ProfileVM(
                id = profile.id,
                followButtonVM = FollowButtonVM.create(
                    profile.id,
                    isMenuButtonVisible = mutableStateOf(false),
                    followPublisherLEGACYDelegate = AdvancingFollowDelegate(),
                    publisher = mutableStateOf(publisher)
                )
            )
        }

        /** Follows through the screen's delegate, then moves on from this card when it worked. */
        private inner class AdvancingFollowDelegate : FollowPublisherDelegate {
            override fun followPublisher(
                publisher: Publisher,
                page: String?,
                lifeCycleScope: CoroutineScope,
                runWhenDone: (Boolean) -> Unit
            ) {
                // runWhenDone always gets the result first; only a true result then scrolls on.
                followPublisherDelegate.followPublisher(publisher, page, lifeCycleScope) { followed ->
                    runWhenDone(followed)
                    // bindingAdapterPosition is read when the follow completes, so it is the
                    // card's current place, or RecyclerView.NO_POSITION (-1) if the holder was
                    // unbound in the meantime.
                    if (followed) followMoreDelegate.scrollToNextPosition(bindingAdapterPosition)
                }
            }

            override fun unfollowPublisher(
                publisher: Publisher,
                page: String?,
                lifeCycleScope: CoroutineScope,
                runWhenDone: (Boolean) -> Unit
            ) {
                // Unfollows pass straight through, with no scrolling.
                followPublisherDelegate.unfollowPublisher(publisher, page, lifeCycleScope, runWhenDone)
            }

            override fun getFollowLifeCycleScope(): CoroutineScope = followPublisherDelegate.getFollowLifeCycleScope()
        }
    }
}
