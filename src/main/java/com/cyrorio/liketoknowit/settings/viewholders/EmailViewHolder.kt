/*
 * Shows the current user's email in a divided row inflated from email_list_item. The text comes
 * from getCurrentUser(), not from the AccountSettings item, and instances come only through the
 * nested Creator.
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

class EmailViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup)
    : AbstractViewHolder<AccountSettings>(
    inflater, parent, R.layout.email_list_item
), Divided {

    /** Set by the older view binding (EmailViewHolder_ViewBinding). */
    @JvmField var mEmailField: TextView? = null

    override fun bind(item: AccountSettings?, context: Context) {
        // The elvis falls back to an empty string when there is no current user or the user's
        // email is null. The previous text is never left in place.
        itemView.findViewById<TextView>(R.id.email_field).text = getCurrentUser()?.email
                ?: ""
    }

    /**
     * Builds the holder through its private constructor for the adapter.
     */
    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): EmailViewHolder {
            return EmailViewHolder(inflater, parent)
        }
    }
}
