/*
 * Shows how many publishers the user follows, inflated from following_list_item. Unlike the other
 * rows here, it does not implement Divided. Instances come only from the nested Creator.
 */
package com.cyrorio.liketoknowit.settings.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.settings.AccountSettings

class FollowingViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup)
    : AbstractViewHolder<AccountSettings>(
    inflater, parent, R.layout.following_list_item
) {
    /** Set by the older view binding (FollowingViewHolder_ViewBinding). */
    @JvmField var mFollowingCountField: TextView? = null

    override fun bind(item: AccountSettings?, context: Context) {
        // A null item leaves the count text unchanged. A followedPublishersCount of 0 is written
        // as "0", not left blank.
        item?.let {
            itemView.findViewById<TextView>(R.id.following_count_field)
                    .text = it.followedPublishersCount.toString()
        }
    }

    /**
     * The only way to build this holder from outside the class, since its constructor is private.
     */
    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): FollowingViewHolder {
            return FollowingViewHolder(inflater, parent)
        }
    }
}
