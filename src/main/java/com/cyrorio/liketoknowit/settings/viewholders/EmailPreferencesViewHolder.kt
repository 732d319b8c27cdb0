/*
 * Shows a divided settings row titled with the email_preferences string, inflated from
 * account_settings_list_item. Instances come only from the nested Creator, and bind writes the
 * same title whatever item it gets.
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

class EmailPreferencesViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup)
    : AbstractViewHolder<AccountSettings>(
    inflater, parent, R.layout.account_settings_list_item
), Divided {

    /** Set by the older view binding (EmailPreferencesViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null

    /**
     * The item, even when null, is not read. The title view is looked up on each bind instead of
     * using mTitleField.
     */
    override fun bind(item: AccountSettings?, context: Context) {
        itemView.findViewById<TextView>(R.id.title_field)
                .text = resources.getString(R.string.email_preferences)
    }

    /**
     * The private constructor leaves this as the only way to build the holder from outside the
     * class.
     */
    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): EmailPreferencesViewHolder {
            return EmailPreferencesViewHolder(inflater, parent)
        }
    }
}
