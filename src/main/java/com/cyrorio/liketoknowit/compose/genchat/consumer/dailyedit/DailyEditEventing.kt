/*
 * Sends analytics events for the daily edit's drops tile, activity notification, display-state
 * changes and opening flow. Each public method picks an event path and passes a lambda that fills
 * a JSONObject to the private log method. That method builds the payload and hands it to
 * Eventing.logEvent only while the dailyEditEnabled flag is on, so every event is dropped while
 * the flag is off. Display states become strings through a private extension, and all property
 * names come from shared constants at the end.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import org.json.JSONObject

object DailyEditEventing {
    fun logDropsTileImpression(
        displayState: DailyEditDisplayState,
    ) {
        log("/daily-edit/drops-tile/impression") { properties ->
            properties.put(KEY_SURFACE, DailyEditSurface.DropsTile.rawValue)
            properties.put(KEY_DISPLAY_STATE, displayState.rawValue)
        }
    }

    fun logDropsTileTap(
        displayState: DailyEditDisplayState,
        status: DailyEditStatus?,
    ) {
        log("/daily-edit/drops-tile/tap") { properties ->
            properties.put(KEY_SURFACE, DailyEditSurface.DropsTile.rawValue)
            properties.put(KEY_DISPLAY_STATE, displayState.rawValue)
            // True only when status and its normalized thread id are both present and the id is
            // non-empty: a null status, a null id or "" all log false.
            properties.put(KEY_HAS_THREAD_ID, !status?.normalizedThreadId.isNullOrEmpty())
        }
    }

    fun logNotificationImpression(
        displayState: DailyEditDisplayState,
        isLoading: Boolean,
    ) {
        log("/daily-edit/notification/impression") { properties ->
            properties.put(KEY_SURFACE, DailyEditSurface.ActivityNotification.rawValue)
            properties.put(KEY_DISPLAY_STATE, displayState.rawValue)
            properties.put(KEY_IS_LOADING, isLoading)
        }
    }

    internal fun logNotificationTap(
        displayState: DailyEditDisplayState,
        openTarget: DailyEditNotificationOpenTargetKind,
        statusAvailable: Boolean,
    ) {
        log("/daily-edit/notification/tap") { properties ->
            properties.put(KEY_SURFACE, DailyEditSurface.ActivityNotification.rawValue)
            properties.put(KEY_DISPLAY_STATE, displayState.rawValue)
            properties.put(KEY_OPEN_TARGET, openTarget.rawValue)
            properties.put(KEY_STATUS_AVAILABLE, statusAvailable)
        }
    }

    fun logDisplayStateChanged(
        surface: DailyEditSurface,
        fromState: DailyEditDisplayState,
        toState: DailyEditDisplayState,
    ) {
        // An unchanged state, such as Loading to Loading, logs nothing.
        if (fromState == toState) return

        log("/daily-edit/display-state/changed") { properties ->
            properties.put(KEY_SURFACE, surface.rawValue)
            properties.put(KEY_FROM_DISPLAY_STATE, fromState.rawValue)
            properties.put(KEY_TO_DISPLAY_STATE, toState.rawValue)
        }
    }

    internal fun logOpened(
        entryPoint: DailyEditEntryPoint,
        route: DailyEditChatRoute,
        displayState: DailyEditDisplayState,
    ) {
        log("/daily-edit/opened") { properties ->
            properties.put(KEY_ENTRY_POINT, entryPoint.rawValue)
            // Only the kind of route is logged, never its contents.
            properties.put(
                KEY_ROUTE,
                when (route) {
                    is DailyEditChatRoute.ExistingThread -> "existing_thread"
                    is DailyEditChatRoute.NewConversation -> "new_conversation"
                },
            )
            properties.put(KEY_DISPLAY_STATE, displayState.rawValue)
        }
    }

    fun logStatusUnavailable(
        entryPoint: DailyEditEntryPoint,
        reason: String,
    ) {
        log("/daily-edit/status/unavailable") { properties ->
            properties.put(KEY_ENTRY_POINT, entryPoint.rawValue)
            // The reason text is logged exactly as the caller gives it.
            properties.put(KEY_REASON, reason)
        }
    }

    private fun log(
        eventName: String,
        properties: (JSONObject) -> Unit,
    ) {
        // The flag is checked before the payload exists, so the property lambdas never run while
        // it is off.
        if (!IsFeatureFlag.dailyEditEnabled()) return

        val payload = JSONObject()
        // The lambda writes its properties into this payload in place before the event is sent.
        properties(payload)
        Eventing.logEvent(eventName, payload)
    }

    private val DailyEditDisplayState.rawValue: String
        get() = when (this) {
            DailyEditDisplayState.Loading -> "loading"
            DailyEditDisplayState.Available -> "available"
            DailyEditDisplayState.Countdown -> "countdown"
        }

    /**
     * These are the JSON property names in every payload, so renaming one changes what is logged
     * for all events that use it.
     */
    private const val KEY_SURFACE = "surface"
    private const val KEY_DISPLAY_STATE = "display_state"
    private const val KEY_FROM_DISPLAY_STATE = "from_display_state"
    private const val KEY_TO_DISPLAY_STATE = "to_display_state"
    private const val KEY_IS_LOADING = "is_loading"
    private const val KEY_HAS_THREAD_ID = "has_thread_id"
    private const val KEY_OPEN_TARGET = "open_target"
    private const val KEY_STATUS_AVAILABLE = "status_available"
    private const val KEY_ENTRY_POINT = "entry_point"
    private const val KEY_ROUTE = "route"
    private const val KEY_REASON = "reason"
}
