/*
 * Holds the shared binding and toggle logic of the notification switch rows. The base class fills
 * the title and description, sets the switch from isOn, and on a toggle made while online posts
 * whatever toggle returns to the main bus. Each subclass supplies its string resources, reads its
 * flag from the settings, and in toggle changes the settings and builds the matching enabled or
 * disabled event. Offline, the toggle is reverted instead of posted.
 */
package com.cyrorio.liketoknowit.settings.notifications.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.databinding.PreferencesTwoLineWithSwitchListItemBinding
import com.cyrorio.liketoknowit.settings.AccountSettings
import com.cyrorio.liketoknowit.settings.notifications.events.AnnouncementNotificationsDisabled
import com.cyrorio.liketoknowit.settings.notifications.events.AnnouncementNotificationsEnabled
import com.cyrorio.liketoknowit.settings.notifications.events.ScreenshotNotificationsDisabled
import com.cyrorio.liketoknowit.settings.notifications.events.ScreenshotNotificationsEnabled
import com.cyrorio.liketoknowit.utilities.Divided
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

/**
 * A push notification switch of the notifications list; a toggle changes the settings and posts
 * the matching event, which the list sends to the server.
 */
abstract class NotificationSwitchViewHolder(
    private val binding: PreferencesTwoLineWithSwitchListItemBinding
) : AbstractViewHolder<AccountSettings?>(binding.root), Divided {

    /** Also set by the older view bindings of the rows. */
    @JvmField var mSwitchView: SwitchCompat? = binding.switchView
    @JvmField var mTitleField: TextView? = binding.titleField
    @JvmField var mDescriptionField: TextView? = binding.descriptionField

    /**
     * Resource ids of the row's title and description strings.
     */
    protected abstract val titleRes: Int
    protected abstract val descriptionRes: Int
    protected abstract fun isOn(settings: AccountSettings): Boolean
    /**
     * Must change the settings to match on and return the event object to post; the base class
     * posts it unchanged.
     */
    protected abstract fun toggle(settings: AccountSettings, on: Boolean): Any

    override fun bind(item: AccountSettings?, context: Context) {
        binding.titleField.text = context.getString(titleRes)
        binding.descriptionField.text = context.getString(descriptionRes)
        // Without settings, the row keeps its texts, but the switch state and listener stay as an
        // earlier bind left them.
        if (item?.settings == null) return
        // Clearing first keeps a recycled row's old listener, which is tied to its previous item,
        // from firing when isChecked is set.
        binding.switchView.setOnCheckedChangeListener(null)
        binding.switchView.isChecked = isOn(item)
        // The listener is set after isChecked, so setting the initial state posts no event.
        binding.switchView.setOnCheckedChangeListener { _, isChecked ->
            if (NetworkUtilities.isOnlineOrToast()) {
                // Because toggle runs here, the settings change only on a toggle made while
                // online.
                MainBus.sBus.post(toggle(item, isChecked))
            } else {
                // Offline: undo the user's toggle
                binding.switchView.isChecked = !isChecked
            }
        }
    }
}

/**
 * The row at position 0 reads isScreenshotNotificationsEnabled and treats missing settings as off.
 */
class ScreenshotMatchesViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    NotificationSwitchViewHolder(PreferencesTwoLineWithSwitchListItemBinding.inflate(inflater, parent, false)) {
    override val titleRes = R.string.screenshot_matches
    override val descriptionRes = R.string.screenshot_matches_description
    override fun isOn(settings: AccountSettings) = settings.settings?.isScreenshotNotificationsEnabled == true
    /**
     * The settings are changed before the event's payload is taken from them.
     */
    override fun toggle(settings: AccountSettings, on: Boolean): Any = if (on) {
        settings.settings?.enableScreenshotNotifications()
        ScreenshotNotificationsEnabled(settings.screenshotNotifications)
    } else {
        settings.settings?.disableScreenshotNotifications()
        ScreenshotNotificationsDisabled(settings.screenshotNotifications)
    }
}

/**
 * The row at position 1 has the same shape as the screenshot row, but uses the announcement
 * notification flag and events.
 */
class ProductAnnouncementsViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    NotificationSwitchViewHolder(PreferencesTwoLineWithSwitchListItemBinding.inflate(inflater, parent, false)) {
    override val titleRes = R.string.product_announcements
    override val descriptionRes = R.string.product_announcements_description
    override fun isOn(settings: AccountSettings) = settings.settings?.isAnnouncementNotificationsEnabled == true
    override fun toggle(settings: AccountSettings, on: Boolean): Any = if (on) {
        settings.settings?.enableAnnouncementNotifications()
        AnnouncementNotificationsEnabled(settings.announcementNotifications)
    } else {
        settings.settings?.disableAnnouncementNotifications()
        AnnouncementNotificationsDisabled(settings.announcementNotifications)
    }
}
