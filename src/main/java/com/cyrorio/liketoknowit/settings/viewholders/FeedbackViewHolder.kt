/*
 * Shows a divided settings row titled with the send_feedback string, inflated from
 * account_settings_list_item. It has a fixed title and no item data, and the nested Creator is the
 * only outside way to construct it.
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

class FeedbackViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup)
    : AbstractViewHolder<AccountSettings>(
    inflater, parent, R.layout.account_settings_list_item
), Divided {

    /** Set by the older view binding (FeedbackViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null

    /**
     * The item is unused, so null and non-null items bind the same way. The title view is found on
     * each bind rather than taken from mTitleField.
     */
    override fun bind(item: AccountSettings?, context: Context) {
        itemView.findViewById<TextView>(R.id.title_field)
                .text = resources.getString(R.string.send_feedback)
    }

    /**
     * The private constructor means adapters must get instances through this factory.
     */
    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): FeedbackViewHolder {
            return FeedbackViewHolder(inflater, parent)
        }
    }
}
