/*
 * Binds a list row with a title, a description and a switch to the trend-alerts setting of an
 * AccountSettings item. bind fills both texts from string resources and sets the switch from
 * isTrendAlertsEnabled. It then attaches a listener that, when online, updates item.settings and
 * posts TrendAlertsEnabled or TrendAlertsDisabled with item.trendAlerts on MainBus. Creator builds
 * instances through the secondary constructor, the only way in from outside.
 */
package com.cyrorio.liketoknowit.settings.emailpreferences.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBinding
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.PreferencesTwoLineWithSwitchListItemBinding
import com.cyrorio.liketoknowit.settings.AccountSettings
import com.cyrorio.liketoknowit.settings.emailpreferences.events.TrendAlertsDisabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.TrendAlertsEnabled
import com.cyrorio.liketoknowit.utilities.Divided
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

class TrendAlertsViewHolder private constructor(
        private val viewBinding: ViewBinding
) : AbstractViewHolder<AccountSettings?>(
    viewBinding.root
), Divided {

    /** Set by the older view binding (TrendAlertsViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null
    @JvmField var mDescriptionField: TextView? = null
    @JvmField var mSwitchView: SwitchCompat? = null

    /**
     * The cast holds because instances are only built with this binding type.
     */
    val binding get() = viewBinding as PreferencesTwoLineWithSwitchListItemBinding

    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(
        PreferencesTwoLineWithSwitchListItemBinding.inflate(inflater, parent, false)
    )

    override fun bind(item: AccountSettings?, context: Context) {
        if (item != null) {
            binding.titleField.setText(resources.getString(R.string.trend_alerts))
            binding.descriptionField.setText(resources.getString(R.string.look_at_whats_trending))
            // Clears the listener from a previous bind of this recycled row, so setting isChecked
            // below does not fire it and post an event for the new item.
            binding.switchView.setOnCheckedChangeListener(null)
            binding.switchView.isChecked = item.settings?.isTrendAlertsEnabled!!

            // isChecked is the switch's new state. Offline, the other branch writes back its
            // negation: turning the switch on gives true, and the listener sets it back to false.
            binding.switchView.setOnCheckedChangeListener { _, isChecked: Boolean ->
                if (NetworkUtilities.isOnlineOrToast()) {
                    if (isChecked) {
                        item.settings?.enableTrendAlerts()
                        MainBus.sBus.post(TrendAlertsEnabled(item.trendAlerts))
                    } else {
                        item.settings?.disableTrendAlerts()
                        MainBus.sBus.post(TrendAlertsDisabled(item.trendAlerts))
                    }
                } else {
                    // Offline: undo the user's toggle
                    binding.switchView.isChecked = !binding.switchView.isChecked
                }
            }
        }
    }

    class Creator : ViewHolderCreator<AccountSettings?> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): TrendAlertsViewHolder {
            return TrendAlertsViewHolder(inflater, parent)
        }
    }
}
