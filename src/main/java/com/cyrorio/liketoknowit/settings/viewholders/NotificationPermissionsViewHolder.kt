/*
 * Renders a notification switch row whose checked state comes from NotificationPermissionsHelper,
 * in the same layout as the screenshot switch row. User toggles post
 * NotificationPermissionsEnabled or NotificationPermissionsDisabled on MainBus and do not change
 * permissions directly. The bound item is ignored, and rows are built through the nested Creator.
 */
package com.cyrorio.liketoknowit.settings.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.settings.AccountSettings
import com.cyrorio.liketoknowit.settings.NotificationPermissionsDisabled
import com.cyrorio.liketoknowit.settings.NotificationPermissionsEnabled
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NotificationPermissionsHelper

class NotificationPermissionsViewHolder : AbstractViewHolder<AccountSettings> {

    /** Set by the older view binding (NotificationPermissionsViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null
    /**
     * Like mTitleField, it is not read in bind; the switch is found by id each time.
     */
    @JvmField var mSwitchView: SwitchCompat? = null

    private constructor(inflater: LayoutInflater, parent: ViewGroup) : super(inflater, parent, R.layout.preferences_with_switch_list_item)

    override fun bind(item: AccountSettings?, context: Context) {
        itemView.findViewById<TextView>(R.id.title_field).setText(R.string.enable_notifications)

        // Detaching the listener first keeps the isChecked assignment below from posting an event
        // when a row is rebound.
        itemView.findViewById<SwitchCompat>(R.id.switch_view).setOnCheckedChangeListener(null)
        itemView.findViewById<SwitchCompat>(R.id.switch_view).isChecked = NotificationPermissionsHelper.isNotificationPermissionsEnabled()
        // Each bind replaces the previous listener, so a recycled row posts one event per toggle,
        // not one for each time it was bound.
        itemView.findViewById<SwitchCompat>(R.id.switch_view).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                MainBus.sBus.post(NotificationPermissionsEnabled())
            } else {
                MainBus.sBus.post(NotificationPermissionsDisabled())
            }
        }
    }

    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): NotificationPermissionsViewHolder {
            return NotificationPermissionsViewHolder(inflater, parent)
        }
    }
}
