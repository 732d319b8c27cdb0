/*
 * Tracks a deeplink journey as a start event and an end event, each built from getBaseDeeplinkObj
 * and posted through the injected repo on the IO scope. The open journey's session id and url are
 * kept in SharedPreferences, so every tracker instance reads the same journey.
 * recordDeeplinkStartEvent ends any journey still open as abandoned before it stores a new
 * session. recordDeeplinkEndEvent erases both stored values before posting. Both update companion
 * timestamps that currentlyInDeeplinkProcess reads.
 */
package com.cyrorio.liketoknowit.deeplinktracker

import android.content.SharedPreferences
import android.os.SystemClock
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import common.CoroutineScope
import common.Repo
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import models.Deeplink
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class DeeplinkTracker: KoinComponent {
    private val preferences: SharedPreferences by inject()
    private val locale = Locale.getDefault().toString()
    /**
     * Read once when the tracker is built, so a later login or logout does not change this
     * instance's events; a null user becomes EMPTY in each event.
     */
    private val userId: String? = User.currentUser?.userId
    private val osVersion = AndroidUtilities.androidVersion
    private val clientVersion = "6.14.0.16452"
    private val repo: Repo by inject()

    /**
     * Builds a fresh event on every call, stamped with wall-clock millis; session id, url and the
     * optional fields start empty or null for callers to fill.
     */
    private fun getBaseDeeplinkObj() = Deeplink(
        EMPTY,
        EMPTY,
        locale,
        ANDROID,
        osVersion,
        clientVersion,
        System.currentTimeMillis(),
        null,
        null,
        null,
        null,
        userId ?: EMPTY
    )

    /**
     * A missing key reads as EMPTY; apply writes to disk asynchronously, but later reads through
     * the same preferences object see the new value.
     */
    private var deeplinkSessionId: String
        get() = preferences.getString(KEY_DEEP_LINK_SESSION_ID, EMPTY) ?: EMPTY
        set( sessionID ) {
            preferences.edit().putString(KEY_DEEP_LINK_SESSION_ID, sessionID).apply()
        }

    private fun eraseDeeplinkSessionId() {
        deeplinkSessionId = EMPTY
    }

    private var deeplinkUrl: String
        get() = preferences.getString(KEY_DEEP_LINK_URL, EMPTY) ?: EMPTY
        set( deeplinkUrl ) {
            preferences.edit().putString(KEY_DEEP_LINK_URL, deeplinkUrl).apply()
        }

    private fun eraseDeeplinkUrl() {
        deeplinkUrl = EMPTY
    }

    fun recordDeeplinkStartEvent( deeplinkUrl: String, deeplinkData: JSONObject? = null ) {
        if ( deeplinkUrl.isEmpty() ) {
            Timber.d("recordDeeplinkStartEvent: checkdl: recordDeeplinkStartEvent() deeplink url is empty")
            return
        }
        // A journey counts as open only when both a session id and a url are stored; it must be
        // ended here, before they are overwritten, because recordDeeplinkEndEvent reads and then
        // erases them.
        if ( deeplinkSessionId.isNotEmpty() ) {
            if ( this.deeplinkUrl.isNotEmpty() ) {
                Timber.d("recordDeeplinkStartEvent: checkdl: recordDeeplinkStartEvent() abandoned, END event")
                recordDeeplinkEndEvent(false, "abandoned new journey started", "abandoned-new-journey-started" )
                // Set synchronously because the end event's own timestamp is written only after
                // its asynchronous post returns.
                lastDeeplinkEndTime = SystemClock.elapsedRealtime()
            } else {
                Timber.d("recordDeeplinkStartEvent: checkdl: recordDeeplinkStartEvent() url is empty")
            }
        }
        // A UUID in five dash-separated hex groups becomes one 32-character hex string.
        val newDeeplinkSessionId = UUID.randomUUID().toString().replace(DASH, EMPTY)
        deeplinkSessionId = newDeeplinkSessionId
        this.deeplinkUrl = deeplinkUrl
        val deeplink = getBaseDeeplinkObj()
        deeplink.deepLinkSessionId = newDeeplinkSessionId
        deeplink.deeplinkUrl = deeplinkUrl
        deeplinkData?.let{
            // The org.json object is turned into text and parsed again into a kotlinx JsonObject
            // for the event.
            deeplink.deepLinkData = Json.decodeFromString<JsonObject>(it.toString())
        }
        CoroutineScope.ioScope.launch {
            try {
                Timber.d("recordDeeplinkStartEvent: checkdl: recordDeeplinkStartEvent() START event")
                repo.postDeeplinkEvent(deeplink)
                // Written only after the post returns without throwing; its setter also clears
                // lastDeeplinkEndTime, which marks the journey open.
                lastDeeplinkStartTime = SystemClock.elapsedRealtime()
            } catch ( e: Exception) {
                Timber.e(e, "error: recordDeeplinkStartEvent: checkdl: recordDeeplinkStartEvent() START event")
            }
        }
    }

    fun recordDeeplinkEndEvent( success: Boolean, failureMessage: String? = null, reasonCode: String? = null, deeplinkData: JSONObject? = null) {
        // With no stored url there is nothing to end, so nothing is posted or erased.
        if ( deeplinkUrl.isEmpty() ) {
            Timber.d("recordDeeplinkEndEvent: checkdl: recordDeeplinkEndEvent() deeplink url is empty")
            return
        }
        val deeplink = getBaseDeeplinkObj()
        // With no stored session id, the base event is posted without session, url or outcome
        // fields.
        deeplinkSessionId.let { sessionId ->
                if ( sessionId.isNotEmpty()) {
                    deeplink.deepLinkSessionId = sessionId
                    deeplink.deeplinkUrl = deeplinkUrl
                    deeplink.success = success
                    if(!failureMessage.isNullOrEmpty()) {
                        deeplink.failureMessage = failureMessage
                    }
                    if(!reasonCode.isNullOrEmpty()) {
                        deeplink.reasonCode = reasonCode
                    }
                    deeplinkData?.let{
                        deeplink.deepLinkData = Json.decodeFromString<JsonObject>(it.toString())
                    }
                } else {
                    Timber.d("recordDeeplinkEndEvent: checkdl: recordDeeplinkEndEvent() no session id found on local storage")
                }
        }
        // Erased before the post is launched, so a start right after this sees no open journey.
        eraseDeeplinkSessionId()
        eraseDeeplinkUrl()
        CoroutineScope.ioScope.launch {
            Timber.d("recordDeeplinkStartEvent: checkdl: recordDeeplinkEndEvent() END event")
            repo.postDeeplinkEvent(deeplink)
            // Written only after the post returns.
            lastDeeplinkEndTime = SystemClock.elapsedRealtime()
        }
    }

    companion object {
        const val ANDROID = "Android"
        const val KEY_DEEP_LINK_SESSION_ID = "KEY_DEEP_LINK_SESSION_ID"
        const val KEY_DEEP_LINK_URL = "KEY_DEEP_LINK_URL"
        const val EMPTY = ""
        const val DASH = "-"
        const val BRANCH = "BRANCH"

        var _lastDeeplinkStartTime: Long = 0
        /**
         * Setting a new start time also resets the end time to 0, so a new start reopens the
         * process window.
         */
        var lastDeeplinkStartTime: Long
            set(value) {
                _lastDeeplinkStartTime = value
                lastDeeplinkEndTime = 0
            }
            get() = _lastDeeplinkStartTime

        /**
         * 0 means no end has been recorded since the last start; both timestamps live only in
         * memory.
         */
        var lastDeeplinkEndTime: Long = 0

        /**
         * 120000 milliseconds.
         */
        const val twoMinutes: Int = 1000 * 60 * 2

        // True while a started deeplink journey has not ended and began at most two minutes ago
        val currentlyInDeeplinkProcess: Boolean
            get() {
                // Both values come from elapsedRealtime, so they compare without wall-clock
                // changes. Example: started 30000 ms ago with no end gives delta 30000, which is
                // in range, so true. At 130000 ms it gives false.
                return if( lastDeeplinkStartTime > 0 && lastDeeplinkEndTime == 0L ) {
                    val delta = SystemClock.elapsedRealtime() - lastDeeplinkStartTime
                    delta in 0..twoMinutes
                } else {
                    false
                }
            }
    }

}
