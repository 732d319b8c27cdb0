/*
 * Keeps debug overrides in the SharedPreferences that Koin injects, behind one stored master
 * switch. Every property reads from and writes to the preferences on each access, so nothing is
 * cached in memory. The modal, forced-download and Amazon flags report true only while
 * overrideEnabled is also on. Each forced-download flag also compares a recorded session hash with
 * currentSession, so callers set currentSession, check the flag, and after downloading record that
 * hash through the matching setter.
 */
package com.cyrorio.liketoknowit.app

import android.content.SharedPreferences
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object DebugConfig : KoinComponent {
    private const val DEBUG_ENABLED = "DEBUG_ENABLED"
    private const val DEBUG_DATE = "DEBUG_DATE"
    private const val DEBUG_OVERRIDE_MODAL = "DEBUG_OVERRIDE_MODAL"
    private const val DEBUG_ALWAYS_DOWNLOAD_STATIC_INFO = "DEBUG_ALWAYS_DOWNLOAD_STATIC_INFO"
    private const val DEBUG_LAST_STATIC_INFO_SESSION = "DEBUG_LAST_STATIC_INFO_SESSION"
    private const val DEBUG_ALWAYS_DOWNLOAD_MANIFEST = "DEBUG_ALWAYS_DOWNLOAD_MANIFEST"
    private const val DEBUG_LAST_MANIFEST_SESSION = "DEBUG_LAST_MANIFEST_SESSION"
    private const val DEBUG_ALWAYS_DOWNLOAD_CONFIG = "DEBUG_ALWAYS_DOWNLOAD_CONFIG"
    private const val DEBUG_LAST_CONFIG_SESSION = "DEBUG_LAST_CONFIG_SESSION"
    private const val DEBUG_ALWAYS_UPDATE_HASHTAGS = "DEBUG_ALWAYS_UPDATE_HASHTAGS"
    private const val DEBUG_INJECT_AMAZON_INTO_PERFORMANCE = "DEBUG_INJECT_AMAZON_INTO_PERFORMANCE"
    private const val DEBUG_LAST_HASHTAGS_SESSION = "DEBUG_LAST_HASHTAGS_SESSION"
    private const val DEBUG_CURRENT_SESSION = "DEBUG_CURRENT_SESSION"

    private val prefs: SharedPreferences by inject()
    /**
     * Reading prefs here runs the Koin lookup, so Koin must be started before DebugConfig is first
     * touched; this one editor serves every setter, and each apply writes the change in the
     * background.
     */
    private val edit = prefs.edit()
    private val fmt = DateTimeFormat.forPattern("yyyy-MM-dd")
    const val isDebug: Boolean = false

    var overrideEnabled: Boolean
        get() = prefs.getBoolean(DEBUG_ENABLED, false)
        set(enabled) {
            edit.putBoolean(DEBUG_ENABLED, enabled).apply()
        }

    var overrideDate: DateTime
        get() = fmt.parseDateTime(prefs.getString(DEBUG_DATE, "2019-01-01"))
        set(dateTime) {
            // Only the day is stored, so a DateTime at 15:30 comes back as the start of that day
            // in the default zone.
            edit.putString(DEBUG_DATE, fmt.print(dateTime)).apply()
        }

    /**
     * Both the master switch and this flag must be on.
     */
    var overrideModal: Boolean
        get() = overrideEnabled && prefs.getBoolean(DEBUG_OVERRIDE_MODAL, false)
        set(enabled) {
            edit.putBoolean(DEBUG_OVERRIDE_MODAL, enabled).apply()
        }

    // Forced downloads apply only while the recorded session differs from the current one
    var overrideStaticInfo: Boolean
        get() = overrideEnabled && prefs.getBoolean(DEBUG_ALWAYS_DOWNLOAD_STATIC_INFO, false) && staticInfoSession != currentSession
        set(enabled) {
            edit.putBoolean(DEBUG_ALWAYS_DOWNLOAD_STATIC_INFO, enabled).apply()
        }

    /**
     * Calling this with the current hash turns overrideStaticInfo off. For example, with
     * currentSession "abc" the flag reads true, then false after setStaticInfoSession("abc"), and
     * true again once currentSession becomes "def".
     */
    fun setStaticInfoSession(sessionHash: String) {
        edit.putString(DEBUG_LAST_STATIC_INFO_SESSION, sessionHash).apply()
    }

    private val staticInfoSession: String
        get() = prefs.getString(DEBUG_LAST_STATIC_INFO_SESSION, "") ?: ""

    var overrideManifest: Boolean
        get() = overrideEnabled && prefs.getBoolean(DEBUG_ALWAYS_DOWNLOAD_MANIFEST, false) && manifestSession != currentSession
        set(enabled) {
            edit.putBoolean(DEBUG_ALWAYS_DOWNLOAD_MANIFEST, enabled).apply()
        }

    fun setManifestSession(sessionHash: String) {
        edit.putString(DEBUG_LAST_MANIFEST_SESSION, sessionHash).apply()
    }

    private val manifestSession: String
        get() = prefs.getString(DEBUG_LAST_MANIFEST_SESSION, "") ?: ""

    var overrideConfig: Boolean
        get() = overrideEnabled && prefs.getBoolean(DEBUG_ALWAYS_DOWNLOAD_CONFIG, false) && configSession != currentSession
        set(enabled) {
            edit.putBoolean(DEBUG_ALWAYS_DOWNLOAD_CONFIG, enabled).apply()
        }

    fun setConfigSession(sessionHash: String) {
        edit.putString(DEBUG_LAST_CONFIG_SESSION, sessionHash).apply()
    }

    private val configSession: String
        get() = prefs.getString(DEBUG_LAST_CONFIG_SESSION, "") ?: ""

    var overrideHashtags: Boolean
        get() = overrideEnabled && prefs.getBoolean(DEBUG_ALWAYS_UPDATE_HASHTAGS, false) && hashtagSession != currentSession
        set(enabled) {
            edit.putBoolean(DEBUG_ALWAYS_UPDATE_HASHTAGS, enabled).apply()
        }

    /**
     * This flag is gated only by the master switch and never by a session.
     */
    var injectAmazonIntoPerformance: Boolean
        get() = overrideEnabled && prefs.getBoolean(DEBUG_INJECT_AMAZON_INTO_PERFORMANCE, false)
        set(enabled) {
            edit.putBoolean(DEBUG_INJECT_AMAZON_INTO_PERFORMANCE, enabled).apply()
        }

    fun setHashtagsSession(sessionHash: String) {
        edit.putString(DEBUG_LAST_HASHTAGS_SESSION, sessionHash).apply()
    }

    private val hashtagSession: String
        get() = prefs.getString(DEBUG_LAST_HASHTAGS_SESSION, "") ?: ""

    /**
     * This property is not gated by overrideEnabled, and changing it turns on again every
     * forced-download flag whose recorded session no longer matches.
     */
    var currentSession: String
        get() = prefs.getString(DEBUG_CURRENT_SESSION, "") ?: ""
        set(sessionHash) {
            edit.putString(DEBUG_CURRENT_SESSION, sessionHash).apply()
        }
}
