/*
 * Feeds a horizontal recommended-profiles list from the view model's publishers, with one extra
 * loading row while the loader is busy. Each publisher is bound through a composable holder whose
 * item is cached by profile id, so its state survives scrolling and rebinding. Holders are also
 * remembered by profile id, which lets the follow and unfollow handlers and the item's own update
 * callback refresh just one row. update simply redraws the whole list.
 */
package com.cyrorio.liketoknowit.influencercarousel.bottomsheet

import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileItemVM
import com.cyrorio.liketoknowit.compose.recommendedcarousel.viewholders.RecommendedCarouselComposableViewHolder
import com.cyrorio.liketoknowit.influencercarousel.viewmodels.RecommendedProfilesViewModel
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.Updatable
import com.cyrorio.liketoknowit.widgets.LoadingViewHolder
import org.koin.core.component.KoinComponent
import timber.log.Timber

class RecommendedProfilesAdapter(
    parent: () -> ViewGroup,
    private val owner: LifecycleOwner,
    private val layoutManager: RecyclerView.LayoutManager?,
    private val recommendedProfilesViewModel: RecommendedProfilesViewModel,
	private val followPublisherDelegate: FollowPublisherDelegate
): RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Updatable<List<*>>,
    RecyclerViewLoader.Delegate,
    KoinComponent {

    companion object {
        private const val LOADING_VIEW_TYPE = 0
        private const val RECOMMENDED_PUBLISHER_VIEW_TYPE = 51
    }
    /**
     * The last holder bound for each profile id; the follow handlers look up a row's current
     * position here.
     */
    private val recommendedViewHolders: LinkedHashMap<String, RecommendedCarouselComposableViewHolder> = LinkedHashMap()
    private val recommendedPublisherItems = mutableMapOf<String, RecommendedCarouselComposableViewHolder.Item>() // This will cache the items of the recyclerview across scrolls. This is used only for the Recommended Profiles carousel

    override val loader = RecyclerViewLoader(this, parent)

    override fun update(data: List<*>) {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // For example, 5 publishers while loading gives 6 rows; with no load in progress it gives
        // 5.
        return recommendedProfilesViewModel.publishers.size + if (loader.isLoading) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // The loading row is recognised only by its position; every other position is treated as a
        // publisher index.
        return if (position == loader.loadingItemPosition)
            LOADING_VIEW_TYPE
        else
            RECOMMENDED_PUBLISHER_VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == LOADING_VIEW_TYPE) {
            return loader.createALoadingViewHolder
        }
        val context = parent.context
        val view = ComposeView(context)
        return RecommendedCarouselComposableViewHolder(view, owner)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Checked before the publisher lookup, because the loading row's position has no entry in
        // the publishers list.
        if (holder is LoadingViewHolder) {
            loader.bindLoadingViewHolder(holder)
            return
        }
        if (getItemViewType(position) == RECOMMENDED_PUBLISHER_VIEW_TYPE) {
            val publisher = getPublisherByPosition(position)
            if (holder is RecommendedCarouselComposableViewHolder) {
                recommendedViewHolders[publisher.profile.id] = holder
                bindRecommendedCarouselViewHolder(holder, publisher)
            }
        }
    }

    // Rebinds the item at the requested position, falling back to the holder's own position when -1 is given.
    private fun requestDataRefresh(vh: RecyclerView.ViewHolder, reqPosition: Int, displayName: String) {
        // A holder that is no longer bound reports RecyclerView.NO_POSITION (-1), which the range
        // check below skips.
        val position = if(reqPosition == -1) vh.bindingAdapterPosition else reqPosition

        if(position >= 0 && position < itemCount) {
            notifyItemRangeChanged(position, 1)
        }

        Timber.d("composition: composable: globalSearchAdapter notify for "+displayName+" at "+position)
    }

    private fun bindRecommendedCarouselViewHolder(vh: RecommendedCarouselComposableViewHolder, publisher: Publisher) {
        // The ComposeView is created without layout params, so the layout manager's defaults are
        // applied once on first bind.
        if (vh.composeView.layoutParams == null) {
            vh.composeView.layoutParams = layoutManager?.generateDefaultLayoutParams()
        }
        // Makes the row span the full width when the layout manager uses spans.
        UIUtilities.setFullSpan(vh)
        // The cached item is reused on later binds, so its onUpdate lambda keeps the holder
        // captured when the item was first built. With -1 it refreshes that holder's current
        // position.
        val item = recommendedPublisherItems[publisher.profile.id] ?: RecommendedCarouselComposableViewHolder.Item(profileItemVM = ProfileItemVM(
            publisher = publisher,
            followPublisherDelegate = followPublisherDelegate,
            tapFollowAnalyticsContext = { "home-feed" },
            tapVisitProfileAnalyticsOnClick = { Unit },
            onUpdate = { requestDataRefresh(vh = vh, reqPosition = it, displayName = publisher.profile.displayName.orEmpty()) }
        ))
        // Storing the item ensures the next bind for this profile id reuses this ProfileItemVM
        // instead of building a new one.
        recommendedPublisherItems[publisher.profile.id] = item
        vh.bind(item)
    }

    private fun getPublisherByPosition(position: Int): Publisher {
        return recommendedProfilesViewModel.publishers[position]
    }

    /**
     * Copies the followed publisher's follower state onto every listed publisher with the same id,
     * then refreshes that row.
     */
    fun onPublisherFollowed(followedPublisher: Publisher) {
        for (publisher in recommendedProfilesViewModel.publishers) {
            setFollower(publisher, followedPublisher)
        }
    }

    private fun setFollower(publisher: Publisher, followedPublisher: Publisher) {
        // Ids are compared ignoring case, so "Abc" and "abc" count as the same profile.
        if (publisher.profile.id.equals(followedPublisher.profile.id, true)) {
            publisher.follower = followedPublisher.follower
            notifyForViewHolder(publisher)
        }
    }

    /**
     * Mirrors onPublisherFollowed, copying the follower state from the unfollowed publisher.
     */
    fun onPublisherUnfollowed(unfollowedPublisher: Publisher) {
        for (publisher in recommendedProfilesViewModel.publishers) {
            unsetFollower(publisher, unfollowedPublisher)
        }
    }

    private fun unsetFollower(publisher: Publisher, unfollowedPublisher: Publisher) {
        if (publisher.profile.id.equals(unfollowedPublisher.profile.id, true)) {
            publisher.follower = unfollowedPublisher.follower
            notifyForViewHolder(publisher)
        }
    }

    private fun notifyForViewHolder(publisher: Publisher) {
        // Nothing is notified when this id was never bound, or when its holder's position is
        // outside the current item range.
        recommendedViewHolders[publisher.profile.id]?.bindingAdapterPosition?.let { position ->
            if(position >= 0 && position < itemCount) notifyItemChanged(position)
        }

    }
}
