/*
 * Reads one extras key and compares its value exactly, so a missing key gives false, as does
 * "Daily_Edit".
 */
package com.cyrorio.liketoknowit.compose.activity

/** Key of a Braze card's extras that names the card's style. */
private const val CARD_STYLE_EXTRA_KEY = "card_style"
private const val DAILY_EDIT_CARD_STYLE = "daily_edit"

/** Whether a Braze card's extras mark it as a Daily Edit notification. */
fun Map<String, String>.isDailyEditNotificationCard(): Boolean =
    this[CARD_STYLE_EXTRA_KEY] == DAILY_EDIT_CARD_STYLE
