/*
 * Lists exactly two notification switches over one shared AccountSettings. The view type is the
 * position, so position 0 gets a screenshot matches row and any other position gets a product
 * announcements row. Every row is bound to the same settings object, which the rows change in
 * place when toggled.
 */
package com.cyrorio.liketoknowit.settings.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.settings.AccountSettings
import com.cyrorio.liketoknowit.settings.notifications.viewholders.NotificationSwitchViewHolder
import com.cyrorio.liketoknowit.settings.notifications.viewholders.ProductAnnouncementsViewHolder
import com.cyrorio.liketoknowit.settings.notifications.viewholders.ScreenshotMatchesViewHolder

/**
 * The push notification switches: screenshot matches (position 0) and product announcements
 * (position 1).
 */
class NotificationsSettingsAdapter(
    private val accountSettings: AccountSettings,
    private val context: Context?
) : AbstractRecyclerViewAdapter<NotificationSwitchViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationSwitchViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            SCREENSHOT_MATCHES -> ScreenshotMatchesViewHolder(inflater, parent)
            else -> ProductAnnouncementsViewHolder(inflater, parent)
        }
    }

    override fun onBindViewHolder(holder: NotificationSwitchViewHolder, position: Int) {
        // When no context was passed in, the row's own view context is used for the string
        // lookups.
        holder.bind(accountSettings, context ?: holder.itemView.context)
    }

    override fun getItemViewType(position: Int): Int = position

    /**
     * Fixed at two, so adding a row needs a new count and a new branch in onCreateViewHolder.
     */
    override fun getItemCount(): Int = 2

    companion object {
        const val SCREENSHOT_MATCHES = 0
        const val PRODUCT_ANNOUNCEMENTS = 1
    }
}
