/*
 * Renders a switch row for screenshot matching, checked from ScreenshotPermissionHelper's read
 * permission and screenshotting checks. Toggling changes no setting here. It only posts an enabled
 * or disabled event on MainBus for a subscriber to act on, and the bound item is ignored.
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
import com.cyrorio.liketoknowit.settings.StoragePermissionsDisabled
import com.cyrorio.liketoknowit.settings.StoragePermissionsEnabled
import com.cyrorio.liketoknowit.utilities.Divided
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.ScreenshotPermissionHelper

class MatchMyScreenshotsViewHolder : AbstractViewHolder<AccountSettings>, Divided {

    /** Set by the older view binding (MatchMyScreenshotsViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null
    @JvmField var mSwitchView: SwitchCompat? = null

    private constructor(inflater: LayoutInflater, parent: ViewGroup) : super(inflater, parent, R.layout.preferences_with_switch_list_item)

    override fun bind(item: AccountSettings?, context: Context) {
        itemView.findViewById<TextView>(R.id.title_field).setText(R.string.match_my_screenshots)

        val permissionsEnabled = ScreenshotPermissionHelper.hasReadPermissions()
        val screenshottingAttempted = ScreenshotPermissionHelper.isScreenshottingAllowed()

        // Clearing the listener before setting isChecked keeps the programmatic update, as on a
        // recycled row, from firing the old listener and posting an event the user never made.
        itemView.findViewById<SwitchCompat>(R.id.switch_view).setOnCheckedChangeListener(null)
        // Both checks must pass: with permission granted but screenshotting not allowed, the
        // switch shows unchecked.
        itemView.findViewById<SwitchCompat>(R.id.switch_view).isChecked = permissionsEnabled && screenshottingAttempted
        // Installed only after the state is set, so just user toggles reach the bus.
        itemView.findViewById<SwitchCompat>(R.id.switch_view).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                MainBus.sBus.post(StoragePermissionsEnabled())
            } else {
                MainBus.sBus.post(StoragePermissionsDisabled())
            }
        }

    }

    class Creator : ViewHolderCreator<AccountSettings> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): MatchMyScreenshotsViewHolder {
            return MatchMyScreenshotsViewHolder(inflater, parent)
        }
    }
}
