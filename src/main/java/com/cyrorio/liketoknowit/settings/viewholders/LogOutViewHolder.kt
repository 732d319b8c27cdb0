/*
 * Renders the log out row in the shared account settings layout. It sets the title from a string
 * resource and ignores the bound item, and it is built only through the nested Creator.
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

class LogOutViewHolder : AbstractViewHolder<AccountSettings> {

    /** Set by the older view binding (LogOutViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null

    /**
     * Uses account_settings_list_item, the same layout as the notifications, privacy and questions
     * rows; only the title string differs.
     */
    private constructor(inflater: LayoutInflater, parent: ViewGroup) : super(inflater, parent, R.layout.account_settings_list_item)

    override fun bind(item: AccountSettings?, context: Context) {
        itemView.findViewById<TextView>(R.id.title_field).text = resources.getString(R.string.log_out)
    }

    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): LogOutViewHolder {
            return LogOutViewHolder(inflater, parent)
        }
    }
}
