/*
 * Shows a divided settings row whose title is the become_an_influencer string, whatever
 * AccountSettings item it is given. Instances are made only through the nested Creator, which a
 * ViewHolderCreator-driven adapter can call.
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

class BecomeInfluencerViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup) :
        AbstractViewHolder<AccountSettings>(
                inflater,
                parent,
                R.layout.account_settings_list_item
        ),
        Divided {

    /** Set by the older view binding (BecomeInfluencerViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null

    /**
     * The item is ignored, so a null item binds exactly like a real one. The title is looked up on
     * each bind rather than read from mTitleField.
     */
    override fun bind(item: AccountSettings?, context: Context) {
        itemView.findViewById<TextView>(R.id.title_field)
                .text = resources.getString(R.string.become_an_influencer)
    }

    /**
     * The private constructor leaves Creator.create as the only way to build this holder outside
     * the class.
     */
    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): BecomeInfluencerViewHolder {
            return BecomeInfluencerViewHolder(inflater, parent)
        }
    }
}
