/*
 * Shows a divided row with the number of screenshots from AccountSettings, inflated from
 * clean_up_screenshots_list_item. Instances are made only through the nested Creator, so an
 * adapter gets holders from ViewHolderCreator.create and then calls bind with each item.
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
import com.cyrorio.liketoknowit.utilities.Divided

class CleanUpScreenshotsViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup) :
        AbstractViewHolder<AccountSettings>(
                inflater, parent, R.layout.clean_up_screenshots_list_item
        ), Divided {

    /** Set by the older view binding (CleanUpScreenshotsViewHolder_ViewBinding). */
    @JvmField var mScreenshotsCountField: TextView? = null

    override fun bind(item: AccountSettings?, context: Context) {
        // A null item skips the update and leaves whatever text the field already held. A count of
        // 12 is written as the text "12".
        item?.let {
            itemView.findViewById<TextView>(R.id.screenshots_count_field)
                    .text = it.screenshotsCount.toString()
        }
    }

    /**
     * The only outside way to build the holder, since its constructor is private.
     */
    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): CleanUpScreenshotsViewHolder {
            return CleanUpScreenshotsViewHolder(inflater, parent)
        }
    }
}
