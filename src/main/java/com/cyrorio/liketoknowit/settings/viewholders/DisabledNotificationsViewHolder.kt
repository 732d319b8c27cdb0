/*
 * Shows the notifications row in a disabled look: the notifications title, a disabled title view
 * and a gray row background. The AccountSettings item plays no part, so each bind gives the same
 * result. Instances are made only through the nested Creator, since the constructor is private.
 */
package com.cyrorio.liketoknowit.settings.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.settings.AccountSettings
import com.cyrorio.liketoknowit.utilities.Divided

class DisabledNotificationsViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup)
    : AbstractViewHolder<AccountSettings>(
    inflater, parent, R.layout.account_settings_list_item
), Divided {

    /** Set by the older view binding (DisabledNotificationsViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null
    @JvmField var mBackground: FrameLayout? = null

    override fun bind(item: AccountSettings?, context: Context) {
        itemView.findViewById<TextView>(R.id.title_field)
                .text = resources.getString(R.string.notifications)
        // Only the TextView's enabled state changes, which lets it draw its disabled text style.
        // The row view itself is not disabled by this line.
        itemView.findViewById<TextView>(R.id.title_field).isEnabled = false
        // This version's row is the title itself (AccountSettingsListItemBinding), with no frame around it.
        itemView.setBackgroundResource(R.color.gray)
    }

    /**
     * Hands the adapter a new holder for each create call. The private constructor leaves this as
     * the only way in from outside the class.
     */
    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): DisabledNotificationsViewHolder {
            return DisabledNotificationsViewHolder(inflater, parent)
        }
    }
}
