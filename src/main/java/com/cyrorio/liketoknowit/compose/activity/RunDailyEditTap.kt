/*
 * Handles a tap on a Daily Edit activity card. It marks the card read, fetches the current status,
 * then either opens the Daily Edit chat or falls back to the card's deeplink.
 * resolveDailyEditNotificationOpenTarget picks the path from the fetched status and the card's
 * deeplink URL. The display state that is logged comes from the UI state's raw display state,
 * combined with the fetched status (or the cached one) at the current instant. Whatever happens,
 * the opening-card id is cleared afterwards.
 */
package com.cyrorio.liketoknowit.compose.activity

import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditEntryPoint
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditEventing
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditNotificationOpenTarget
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditNotificationOpenTargetKind
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditStatusUiState
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.effectiveDailyEditDisplayState
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.openDailyEditChat
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.resolveDailyEditNotificationOpenTarget
import java.time.Instant

internal suspend fun runDailyEditTap(
    newsCard: com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.ActivityShortNewsCard,
    model: com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditStatusViewModel,
    dailyEditPrompt: String,
    dailyEditDisplay: String,
    dailyEditUiDelegate: androidx.compose.runtime.State<DailyEditStatusUiState>,
    openingDailyEditCardIdDelegate: androidx.compose.runtime.MutableState<String?>,
) {
    // The try/finally makes sure the opening-card id is reset even if a suspending call throws or
    // the coroutine is cancelled.
    try {
        newsCard.markCardAsRead()
        val status = model.statusForNotificationTap()
        val displayStateRaw = dailyEditUiDelegate.value.displayState
        // A null result from the fresh fetch falls back to the status already held in the UI
        // state, but only for the display-state calculation.
        val fallbackStatus = status ?: dailyEditUiDelegate.value.status
        val now = Instant.now()
        val effectiveDisplayState =
            effectiveDailyEditDisplayState(displayStateRaw, fallbackStatus, now)
        // Target resolution uses the freshly fetched status alone, not the fallback one.
        when (val target = resolveDailyEditNotificationOpenTarget(status, newsCard.deeplinkUrl)) {
            is DailyEditNotificationOpenTarget.GenChat -> {
                DailyEditEventing.logNotificationTap(
                    displayState = effectiveDisplayState,
                    openTarget = DailyEditNotificationOpenTargetKind.GenChat,
                    statusAvailable = target.status != null,
                )
                // GenChat can carry a null status, so this records that the chat opened without
                // one.
                if (target.status == null) {
                    DailyEditEventing.logStatusUnavailable(
                        DailyEditEntryPoint.ActivityCenterNotification,
                        "status_fetch_returned_null",
                    )
                }
                openDailyEditChat(
                    status = target.status,
                    prompt = dailyEditPrompt,
                    display = dailyEditDisplay,
                    entryPoint = DailyEditEntryPoint.ActivityCenterNotification,
                    displayState = effectiveDisplayState,
                )
            }
            is DailyEditNotificationOpenTarget.Deeplink -> {
                DailyEditEventing.logNotificationTap(
                    displayState = effectiveDisplayState,
                    openTarget = DailyEditNotificationOpenTargetKind.Deeplink,
                    statusAvailable = false,
                )
                // The deeplink branch always reports statusAvailable false and logs status
                // unavailable, whatever the fetch returned.
                DailyEditEventing.logStatusUnavailable(
                    DailyEditEntryPoint.ActivityCenterNotification,
                    "status_unavailable_deeplink_fallback",
                )
                newsCard.openDeeplinkUrl(target.url, true)
            }
        }
    } finally {
        // Runs on success, exception and cancellation alike, clearing the marker for the card
        // being opened.
        openingDailyEditCardIdDelegate.value = null
    }
}
