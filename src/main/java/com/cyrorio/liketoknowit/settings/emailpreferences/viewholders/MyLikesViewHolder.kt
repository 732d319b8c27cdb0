/*
 * Binds the switch that turns the likes e-mails on and off. It shows the stored state, and a
 * toggle made while online changes the account settings and posts MyLikesEnabled or
 * MyLikesDisabled on the main bus. Turning the switch on always sets the frequency to ASAP.
 * Offline, the switch is flipped back instead.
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
import com.cyrorio.liketoknowit.settings.emailpreferences.events.MyLikesDisabled
import com.cyrorio.liketoknowit.settings.emailpreferences.events.MyLikesEnabled
import com.cyrorio.liketoknowit.utilities.Divided
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

/**
 * Row holding the switch of the e-mails about the user's likes; a null item leaves the row
 * untouched.
 */
class MyLikesViewHolder private constructor(
    private val viewBinding: ViewBinding
) : AbstractViewHolder<AccountSettings?>(viewBinding.root), Divided {

    /** Set by the older view binding (MyLikesViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null
    @JvmField var mDescriptionField: TextView? = null
    @JvmField var mSwitchView: SwitchCompat? = null

    /**
     * The private constructor is only reached through the secondary one, which always passes
     * PreferencesTwoLineWithSwitchListItemBinding, so this cast holds for every instance.
     */
    val binding get() = viewBinding as PreferencesTwoLineWithSwitchListItemBinding

    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(
        PreferencesTwoLineWithSwitchListItemBinding.inflate(inflater, parent, false)
    )

    override fun bind(item: AccountSettings?, context: Context) {
        // Returning early leaves the title, description, switch and any listener from an earlier
        // bind as they were.
        if (item == null) return
        binding.titleField.text = itemView.resources.getString(R.string.my_likes_emails)
        binding.descriptionField.text = itemView.resources.getString(R.string.my_likes_frequency)
        // Clearing the old listener first keeps a recycled row from posting an event for its
        // previous item when isChecked is reset.
        binding.switchView.setOnCheckedChangeListener(null)
        binding.switchView.isChecked = item.settings?.isMyLikesEnabled == true

        // The listener is set after isChecked, so setting the initial state posts no event.
        binding.switchView.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (NetworkUtilities.isOnlineOrToast()) {
                if (isChecked) {
                    // The settings are changed first, and item.myLikes is read after that for the
                    // event.
                    item.settings?.enableMyLikes("ASAP")
                    MainBus.sBus.post(MyLikesEnabled(item.myLikes))
                } else {
                    item.settings?.disableMyLikes()
                    MainBus.sBus.post(MyLikesDisabled(item.myLikes))
                }
            } else {
                // Offline: undo the user's toggle
                binding.switchView.isChecked = !binding.switchView.isChecked
            }
        }
    }

    class Creator : ViewHolderCreator<AccountSettings?> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): MyLikesViewHolder =
            MyLikesViewHolder(inflater, parent)
    }
}
