/*
 * Renders the Instagram settings row from the current user's Instagram username, not from the
 * bound item. With no username the row shows an add prompt; otherwise the name is formatted into a
 * string resource. Rows are built only through the nested Creator.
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

class InstagramViewHolder : AbstractViewHolder<AccountSettings> {

    /** Set by the older view binding (InstagramViewHolder_ViewBinding). */
    @JvmField var mUsernameField: TextView? = null

    private constructor(inflater: LayoutInflater, parent: ViewGroup) :
            super(inflater, parent, R.layout.instagram_list_item)

    override fun bind(item: AccountSettings?, context: Context) {

        // A null user and a null username both become an empty string, so the branch below treats
        // them like an empty name.
        val username = getCurrentUser()?.getInstagramUsername() ?: ""

        if (username.isEmpty()) {
            itemView.findViewById<TextView>(R.id.username_field).setText(R.string.add_caps)
        } else {
            itemView.findViewById<TextView>(R.id.username_field).setText(context.getString(R.string.instagram_username_X, username))
        }
    }

    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): InstagramViewHolder {
            return InstagramViewHolder(inflater, parent)
        }
    }
}
