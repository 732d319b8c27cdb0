/*
 * Renders one settings row titled with the help center string and ignores the bound item. Because
 * the constructor is private, rows are built only through the nested Creator.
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

class HelpCenterViewHolder : AbstractViewHolder<AccountSettings>, Divided {

    /**
     * Inflates help_center_list_item into the parent through the base class, and only Creator
     * calls it.
     */
    private constructor(inflater: LayoutInflater, parent: ViewGroup) : super(inflater, parent, R.layout.help_center_list_item)

    override fun bind(item: AccountSettings?, context: Context) {
        // Looks the title view up on every bind instead of caching it.
        itemView.findViewById<TextView>(R.id.title_field).text = resources.getString(R.string.help_center_button)
    }

    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): HelpCenterViewHolder {
            return HelpCenterViewHolder(inflater, parent)
        }
    }
}
