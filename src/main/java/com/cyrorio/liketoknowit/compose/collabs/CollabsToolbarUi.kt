/*
 * Picks a drawable for a toolbar icon name and draws it as a 24dp icon tinted with the stronger
 * text colour. If the name is not recognised, it shows the label as plain text instead. The back
 * arrow composable uses the same size and tint.
 */
package com.cyrorio.liketoknowit.compose.collabs

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

import java.util.Locale

import timber.log.Timber

/**
 * Incoming names are lowercased with the root locale before matching, so these constants must stay
 * lowercase or they will never match.
 */
private const val ICON_USER = "ltk-user-light"
private const val ICON_BELL = "ltk-bell-light"
private const val ICON_MESSAGES = "ltk-messages-light"
private const val ICON_CHECK = "ltk-check-light"
private const val ICON_NOTIFICATION_BELL = "ltk-notification-bell-light"

@Composable
fun CollabsToolbarIcon(icon: String, label: String, logPrefix: String) {
    // This runs on every recomposition, so the log line can repeat many times for one toolbar.
    Timber.d("%s Toolbar Map: Received icon '%s' with label '%s'", logPrefix, icon, label)
    val resId = when (icon.lowercase(Locale.ROOT)) {
        ICON_USER -> R.drawable.ic_user_light
        ICON_CHECK -> R.drawable.ic_check_box_active
        // Both bell names resolve to the same drawable.
        ICON_BELL -> R.drawable.ic_notification_bell_light
        ICON_NOTIFICATION_BELL -> R.drawable.ic_notification_bell_light
        ICON_MESSAGES -> R.drawable.ic_messages_light
        else -> null
    }

    // Unknown icon names fall back to showing the label as text
    if (resId != null) {
        // The label doubles as the accessibility content description.
        Icon(
                painter = painterResource(id = resId),
                contentDescription = label,
                modifier = Modifier.size(24.dp),
                tint = TextColors.stronger
        )
    } else {
        Text(text = label)
    }
}

@Composable
fun CollabsBackIcon(contentDescription: String = "Back") {
    Icon(
            painter = painterResource(id = R.drawable.ic_left_arrow_deal),
            contentDescription = contentDescription,
            modifier = Modifier.size(24.dp),
            tint = TextColors.stronger
    )
}
