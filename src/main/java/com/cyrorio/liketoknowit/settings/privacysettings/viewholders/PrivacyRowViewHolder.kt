/*
 * Provides the holders for the privacy list rows. Every row uses the same list item layout and
 * differs only in its title string, so each subclass just fixes a string resource and
 * PrivacyRowViewHolder does the rest. Its bind ignores the item and sets that title. Divided marks
 * each row for a divider below it.
 */
package com.cyrorio.liketoknowit.settings.privacysettings.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.utilities.Divided

/**
 * A row of the privacy list: a fixed title; the list acts on the click (PrivacySettingsFragment).
 */
open class PrivacyRowViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    @StringRes private val titleRes: Int
) : AbstractViewHolder<Any?>(inflater, parent, R.layout.help_center_list_item), Divided {

    /** Also set by the older view bindings of the rows (e.g. CookiePolicyViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = itemView.findViewById(R.id.title_field)
    @JvmField var mBackground: ViewGroup? = itemView.findViewById(R.id.title_field_background)

    override fun bind(item: Any?, context: Context) {
        // The title is resolved from the given context at each bind.
        mTitleField?.text = context.getString(titleRes)
    }
}

class DataAccessRequestViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    PrivacyRowViewHolder(inflater, parent, R.string.request_my_data)

class DeleteAccountRequestViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    PrivacyRowViewHolder(inflater, parent, R.string.delete_my_account)

class PrivacyPolicyViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    PrivacyRowViewHolder(inflater, parent, R.string.privacy_policy)

class TermsOfServiceViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    PrivacyRowViewHolder(inflater, parent, R.string.terms_of_service)

class CookiePolicyViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    PrivacyRowViewHolder(inflater, parent, R.string.cookie_policy)

class SavedContentVisibilityViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    PrivacyRowViewHolder(inflater, parent, R.string.saved_content_visibility)
