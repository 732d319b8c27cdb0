/*
 * Binds a recommended publisher row together with a horizontal list of that publisher's LTKs shown
 * by a LtksByRecommendedProfileAdapter. setDelegates has to run before the first bind, because
 * bind reads both lateinit delegates. The first bind with an item creates the adapter and sets up
 * the nested RecyclerView, and later binds only hand the new publisher to that same adapter.
 * updateLtks and updateLikes pass data to the adapter and do nothing until it exists. Instances
 * come only from Creator, since the constructor is private.
 */
package com.cyrorio.liketoknowit.publishers

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import com.cyrorio.liketoknowit.widgets.SpaceItemDecoration
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

class RecommendedPublisherViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup) :
    AbstractViewHolder<RecommendedPublisherViewHolder.Item>(inflater, parent, R.layout.recommended_publisher_list_item) {
    /**
     * Reading either delegate before setDelegates throws UninitializedPropertyAccessException.
     */
    private lateinit var mFollowPublisherDelegate: FollowPublisherDelegate
    private lateinit var mLifeCycleDelegate: LifeCycleDelegate
    private var ltksByRecommendedProfileAdapter: LtksByRecommendedProfileAdapter? = null
    /**
     * Spacing between the nested list's items, built once per holder from a dimension resource.
     */
    private val spaceItemDecoration: SpaceItemDecoration =
        SpaceItemDecoration(
            resources.getDimensionPixelOffset(R.dimen.activity_small_8dp_horizontal_margin)
        )
    /**
     * Returns 0 when there is no layout manager or the first visible index is 0, otherwise the
     * last visible index: items 3 to 5 visible gives 5, items 0 to 2 gives 0. A layout manager of
     * another type makes the cast throw.
     */
    public val firstVisibleItemPosition: Int
        get() {
            var position = 0
            val layoutManager =
                itemView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager as NpaLinearLayoutManager?
            if (layoutManager != null) {
                position = layoutManager.findFirstVisibleItemPosition()
                if (position != 0) {
                    position = layoutManager.findLastVisibleItemPosition()
                }
            }
            return position
        }
    /**
     * Passed to the row on every bind, so a change shows only at the next bind.
     */
    var showReason = true

    /**
     * A null item changes nothing.
     */
    override fun bind(item: Item?, context: Context) {
        item?.also { it ->
            val view = itemView.findViewById<RecommendedPublisherView>(R.id.recommended_publisher_view)
            view.bind(
                it,
                mFollowPublisherDelegate,
                showReason,
                false,
                onPublisherClick = it.onPublisherClick,
                onPublisherFollow = it.onPublisherFollow
            )
            // The two branches cover every case: the adapter is made once, then reused.
            when {
                ltksByRecommendedProfileAdapter == null -> {
                    ltksByRecommendedProfileAdapter =
                            LtksByRecommendedProfileAdapter(context, it.publisher, mLifeCycleDelegate)
                    // Only adds the spacing when the list has no decoration yet, so it is not
                    // stacked on repeated setup.
                    if (itemView.findViewById<RecyclerView>(R.id.recycler_view).itemDecorationCount == 0) {
                        itemView.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(spaceItemDecoration)
                    }
                    val layoutManager = NpaLinearLayoutManager(context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    itemView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
                    itemView.findViewById<RecyclerView>(R.id.recycler_view).adapter = ltksByRecommendedProfileAdapter
                }
                // The existing adapter keeps the lifecycle delegate it was built with; only the
                // publisher is replaced.
                ltksByRecommendedProfileAdapter != null -> ltksByRecommendedProfileAdapter?.updatePublisher(it.publisher)
            }
        }
    }

    fun updateLtks(ltks: List<LtkWithPublisher>, scrollPosition: Int) {
        // No effect before the first bind has created the adapter.
        ltksByRecommendedProfileAdapter?.update(ltks)
    }

    /**
     * Returns true only when the adapter reports that the likes changed it, after refreshing it;
     * returns false when there is no adapter yet.
     */
    fun updateLikes(likes: List<LtkWithPublisher>): Boolean {
        var modified = false
        ltksByRecommendedProfileAdapter?.also {
            modified = it.updateLikes(likes)
            if (modified) {
                it.update()
            }
        }
        return modified
    }

    fun setDelegates(followPublisherDelegate: FollowPublisherDelegate, lifeCycleDelegate: LifeCycleDelegate) {
        mFollowPublisherDelegate = followPublisherDelegate
        mLifeCycleDelegate = lifeCycleDelegate
    }

    /**
     * Defaults give a click callback that does nothing and a follow callback that returns null.
     */
    class Item(
        val publisher: Publisher,
        val publisherWithLtks: PublisherWithLtks? = null,
        val isNewStyle: Boolean = false,
        val onPublisherClick: (publisher: Publisher) -> Unit = {},
        val onPublisherFollow: () -> String? = { null }
        )

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): RecommendedPublisherViewHolder {
            return RecommendedPublisherViewHolder(inflater, parent)
        }
    }
}
