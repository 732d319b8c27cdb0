/*
 * Renders the password settings row as masked filler. The text is a fixed string, not taken from
 * the bound item or the user. Rows are built only through the nested Creator.
 */
package com.cyrorio.liketoknowit.settings.viewholders

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.settings.AccountSettings
import com.cyrorio.liketoknowit.utilities.Divided

class PasswordViewHolder : AbstractViewHolder<AccountSettings>, Divided {

    /** Set by the older view binding (PasswordViewHolder_ViewBinding). */
    @JvmField var mPasswordField: TextView? = null

    private constructor(inflater: LayoutInflater, parent: ViewGroup) : super(inflater, parent, R.layout.password_list_item)

    override fun bind(item: AccountSettings?, context: Context) {
        // The password transformation draws each character as a dot, so the six-character filler
        // shows as six dots.
        itemView.findViewById<TextView>(R.id.password_field).transformationMethod = PasswordTransformationMethod.getInstance()
        // Fixed filler text, shown masked
        itemView.findViewById<TextView>(R.id.password_field).text = "qwerty"
    }

    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): PasswordViewHolder {
            return PasswordViewHolder(inflater, parent)
        }
    }
}
