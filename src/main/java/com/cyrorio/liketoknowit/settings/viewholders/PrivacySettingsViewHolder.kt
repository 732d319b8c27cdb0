/*
 * Renders the privacy entry as a titled row in the shared account settings layout, marked Divided.
 * The title comes from a string resource and the bound item is ignored. The private constructor
 * means rows come only from the nested Creator.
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

class PrivacySettingsViewHolder : AbstractViewHolder<AccountSettings>, Divided {

    /** Set by the older view binding (PrivacySettingsViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null

    private constructor(inflater: LayoutInflater, parent: ViewGroup) : super(inflater, parent, R.layout.account_settings_list_item)

    override fun bind(item: AccountSettings?, context: Context) {
        itemView.findViewById<TextView>(R.id.title_field).text = resources.getString(R.string.privacy)
    }

    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): PrivacySettingsViewHolder {
            return PrivacySettingsViewHolder(inflater, parent)
        }
    }
}
