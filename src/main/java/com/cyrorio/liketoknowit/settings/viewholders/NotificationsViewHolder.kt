/*
 * Renders the notifications entry as a plain titled row in the shared account settings layout and
 * marks it Divided. bind ignores the item and only sets the title. The private constructor leaves
 * the nested Creator as the way to build it.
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

class NotificationsViewHolder : AbstractViewHolder<AccountSettings>, Divided {

    /** Set by the older view binding (NotificationsViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null

    private constructor(inflater: LayoutInflater, parent: ViewGroup) : super(inflater, parent, R.layout.account_settings_list_item)

    override fun bind(item: AccountSettings?, context: Context) {
        itemView.findViewById<TextView>(R.id.title_field).text = resources.getString(R.string.notifications)
    }

    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): NotificationsViewHolder {
            return NotificationsViewHolder(inflater, parent)
        }
    }
}
