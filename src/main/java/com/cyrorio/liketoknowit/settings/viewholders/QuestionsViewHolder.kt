/*
 * Renders the frequently asked questions entry as a titled row in the shared account settings
 * layout, marked Divided like the other plain rows. bind ignores the item and sets only the title.
 * The private constructor leaves the nested Creator as the only way to build it.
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

class QuestionsViewHolder : AbstractViewHolder<AccountSettings>, Divided {

    /** Set by the older view binding (QuestionsViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null

    private constructor(inflater: LayoutInflater, parent: ViewGroup) : super(inflater, parent, R.layout.account_settings_list_item)

    override fun bind(item: AccountSettings?, context: Context) {
        itemView.findViewById<TextView>(R.id.title_field).text = resources.getString(R.string.frequently_asked_questions)
    }

    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): QuestionsViewHolder {
            return QuestionsViewHolder(inflater, parent)
        }
    }
}
