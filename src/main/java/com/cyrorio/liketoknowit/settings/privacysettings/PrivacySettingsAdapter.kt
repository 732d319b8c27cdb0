/*
 * Feeds the privacy list a fixed set of rows, one holder class per row. Each row's position is
 * also its view type, so onCreateViewHolder picks the holder class from the position. Every holder
 * shows only its own fixed title. Holders are wired to the adapter once, when they are created,
 * and binding passes them no item data.
 */
package com.cyrorio.liketoknowit.settings.privacysettings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.settings.privacysettings.viewholders.CookiePolicyViewHolder
import com.cyrorio.liketoknowit.settings.privacysettings.viewholders.DataAccessRequestViewHolder
import com.cyrorio.liketoknowit.settings.privacysettings.viewholders.DeleteAccountRequestViewHolder
import com.cyrorio.liketoknowit.settings.privacysettings.viewholders.PrivacyPolicyViewHolder
import com.cyrorio.liketoknowit.settings.privacysettings.viewholders.PrivacyRowViewHolder
import com.cyrorio.liketoknowit.settings.privacysettings.viewholders.SavedContentVisibilityViewHolder
import com.cyrorio.liketoknowit.settings.privacysettings.viewholders.TermsOfServiceViewHolder

/**
 * The privacy list. The position is the view type, and PrivacySettingsFragment acts on it: 0 access
 * my data, 1 delete my account, 2 privacy policy, 3 terms of service, 4 cookie policy, 5 saved
 * content visibility.
 */
class PrivacySettingsAdapter(private val context: Context) : AbstractRecyclerViewAdapter<PrivacyRowViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivacyRowViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // For example, position 3 gives view type 3 and a TermsOfServiceViewHolder; a type with no
        // branch here throws, so a new row also needs a branch.
        val holder = when (viewType) {
            DATA_ACCESS_REQUEST -> DataAccessRequestViewHolder(inflater, parent)
            DELETE_ACCOUNT_REQUEST -> DeleteAccountRequestViewHolder(inflater, parent)
            PRIVACY_POLICY -> PrivacyPolicyViewHolder(inflater, parent)
            TERMS_OF_SERVICE -> TermsOfServiceViewHolder(inflater, parent)
            COOKIE_POLICY -> CookiePolicyViewHolder(inflater, parent)
            SAVED_CONTENT_VISIBILITY -> SavedContentVisibilityViewHolder(inflater, parent)
            else -> throw IllegalArgumentException("Can't make a privacy row of type $viewType")
        }
        // This is done at creation rather than on each bind, so a recycled holder keeps the
        // listener.
        holder.viewHolderSetOnClickListener(this)
        return holder
    }

    override fun onBindViewHolder(holder: PrivacyRowViewHolder, position: Int) {
        // There is no model here; the row's text comes from the holder's own title resource.
        holder.bind(null, context)
    }

    override fun getItemViewType(position: Int): Int = position

    override fun getItemCount(): Int = ROW_COUNT

    companion object {
        const val DATA_ACCESS_REQUEST = 0
        const val DELETE_ACCOUNT_REQUEST = 1
        const val PRIVACY_POLICY = 2
        const val TERMS_OF_SERVICE = 3
        const val COOKIE_POLICY = 4
        const val SAVED_CONTENT_VISIBILITY = 5
        /**
         * Must match the number of types above: positions 0 to 5 are created, and a larger count
         * would reach the throwing branch.
         */
        private const val ROW_COUNT = 6
    }
}
