/*
 * Holds the app's debug overrides in a DebugConfig that is stored as JSON under the "debug.config"
 * key. Construction loads the stored JSON and falls back to defaults if it can't be parsed. Most
 * getters return the stored value only while storage reports debug mode and the master override is
 * enabled, and otherwise a neutral default. Most setters change the config only in debug mode and
 * then ask applicationStorage.debugConfig to save. The download flags for static info, manifest,
 * config and hashtags fire once per session: each stays true until its matching set...Session call
 * records the current session.
 */
package applicationstorage.debugconfig

import applicationstorage.ApplicationStorage
import models.DebugConfig
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ApplicationStorageDebugConfig : KoinComponent {
    /**
     * Injected through Koin and declared before init, so the delegate exists when load() runs
     * during construction.
     */
    private val applicationStorage: ApplicationStorage by inject()
    /**
     * Initialized before the init block runs, so load() replaces these defaults; placing it after
     * init would overwrite the loaded config with a fresh DebugConfig.
     */
    var debugConfig: DebugConfig = DebugConfig()

    init {
        load()
    }

    var overrideDateString: String = ""
        get() = debugConfig.overrideDate

    /**
     * Always replaces debugConfig with a new object, even when parsing throws, and returns that
     * same object.
     */
    fun load(): DebugConfig {
        val dc = DebugConfig()
        val loadString = applicationStorage.loadString("debug.config", "")
        try {
            dc.fromJsonString(loadString.string)
        } catch (e: Exception) {
            // Unreadable stored config falls back to defaults.
        }
        debugConfig = dc
        return dc
    }

    /**
     * Persists the raw string before parsing it, so if fromJsonString throws, the string is
     * already stored, the exception propagates and debugConfig keeps its old value.
     */
    fun save(parameters: String) {
        applicationStorage.saveString("debug.config", parameters)
        val dc = DebugConfig()
        dc.fromJsonString(parameters)
        debugConfig = dc
    }

    /**
     * Keeps the passed object itself, so later changes to the caller's instance show up in this
     * config until the next load.
     */
    fun save(parameters: DebugConfig) {
        applicationStorage.saveString("debug.config", parameters.toJsonString())
        debugConfig = parameters
    }

    /**
     * Writes the current in-memory config with no isDebug check; setCurrentSession relies on this.
     */
    fun save() {
        applicationStorage.saveString("debug.config", debugConfig.toJsonString())
    }

    /**
     * Reads and writes storage directly rather than debugConfig, so every gate below reflects the
     * stored flag at call time.
     */
    var isDebug: Boolean
        get() = applicationStorage.isDebug
        set(value) {
            applicationStorage.isDebug = value
        }

    /**
     * Master switch: the getter needs both debug mode and the stored enabled flag, and most gated
     * getters below go through it.
     */
    var overrideEnabled: Boolean
        get() = isDebug && debugConfig.enabled
        set(enabled) = run {
            // Outside debug mode the assignment is silently dropped; in debug mode the change is
            // persisted through applicationStorage.debugConfig.save(), the pattern the setters
            // below repeat.
            if (isDebug) {
                debugConfig.enabled = enabled
                applicationStorage.debugConfig.save()
            }
        }

    /**
     * Returns the stored date with no debug or override check.
     */
    fun getOverrideDate(): String =
        debugConfig.overrideDate

    /**
     * Checks only the stored enabled flag, not isDebug, unlike overrideEnabled.
     */
    fun getOverrideDateIfEnabled(): String? =
        if (debugConfig.enabled) debugConfig.overrideDate else null

    fun setOverrideDate(date: String) = run {
        if (isDebug) {
            debugConfig.overrideDate = date
            applicationStorage.debugConfig.save()
        }
    }

    /**
     * Lowercased both here and in the setter, so a stored "GB" read from JSON still comes back as
     * "gb".
     */
    fun getOverrideOperatorToolsCountryCode(): String =
        debugConfig.overrideOperatorToolsCountryCode.lowercase()

    fun setOverrideOperatorToolsCountryCode(countryCode: String) = run {
        if (isDebug) {
            debugConfig.overrideOperatorToolsCountryCode = countryCode.lowercase()
            applicationStorage.debugConfig.save()
        }
    }

    var overrideModal: Boolean
        get() = isDebug && debugConfig.overrideModal
        set(enabled) = run {
            if (isDebug) {
                debugConfig.overrideModal = enabled
                applicationStorage.debugConfig.save()
            }
        }

    /**
     * True only while the download flag is on and the last recorded static-info session differs
     * from currentSession; after setStaticInfoSession copies currentSession, it stays false until
     * setCurrentSession stores a new hash.
     */
    var overrideStaticInfo: Boolean
        get() = isDebug && overrideEnabled && debugConfig.alwaysDownloadStaticInfo &&
                debugConfig.lastStaticInfoSession != debugConfig.currentSession
        set(enabled) = run {
            if (isDebug) {
                debugConfig.alwaysDownloadStaticInfo = enabled
                applicationStorage.debugConfig.save()
            }
        }

    var forceRefreshOfAuthToken: Boolean
        get() = isDebug && overrideEnabled && debugConfig.forceRefreshOfAuthToken
        set(enabled) = run {
            if (isDebug) {
                debugConfig.forceRefreshOfAuthToken = enabled
                applicationStorage.debugConfig.save()
            }
        }

    /**
     * Call after the static-info download so that overrideStaticInfo turns false for the rest of
     * the session.
     */
    fun setStaticInfoSession() {
        if (isDebug) {
            debugConfig.lastStaticInfoSession = debugConfig.currentSession
            applicationStorage.debugConfig.save()
        }
    }

    /**
     * Same once-per-session pattern as overrideStaticInfo, cleared by setManifestSession.
     */
    var overrideManifest: Boolean
        get() = isDebug && overrideEnabled && debugConfig.alwaysDownloadManifest &&
                debugConfig.lastManifestSession != debugConfig.currentSession
        set(enabled) = run {
            if (isDebug) {
                debugConfig.alwaysDownloadManifest = enabled
                applicationStorage.debugConfig.save()
            }
        }

    fun setManifestSession() {
        if (isDebug) {
            debugConfig.lastManifestSession = debugConfig.currentSession
            applicationStorage.debugConfig.save()
        }
    }

    /**
     * Once per session like the others, cleared by setConfigSession.
     */
    var overrideConfig: Boolean
        get() = isDebug && overrideEnabled && debugConfig.alwaysDownloadConfig &&
                debugConfig.lastConfigSession != debugConfig.currentSession
        set(enabled) = run {
            if (isDebug) {
                debugConfig.alwaysDownloadConfig = enabled
                applicationStorage.debugConfig.save()
            }
        }

    /**
     * Unlike its neighbours, the getter is not gated on isDebug or overrideEnabled, though the
     * setter still requires debug mode.
     */
    var forceOnboardDataError: Boolean
        get() = debugConfig.forceOnboardDataError
        set(force) = run {
            if (isDebug) {
                debugConfig.forceOnboardDataError = force
                applicationStorage.debugConfig.save()
            }
        }

    fun setConfigSession() {
        if (isDebug) {
            debugConfig.lastConfigSession = debugConfig.currentSession
            applicationStorage.debugConfig.save()
        }
    }

    /**
     * Once per session, cleared by setHashtagsSession.
     */
    var overrideHashtags: Boolean
        get() = isDebug && overrideEnabled && debugConfig.alwaysUpdateHashtags &&
                debugConfig.lastHashtagsSession != debugConfig.currentSession
        set(enabled) = run {
            if (isDebug) {
                debugConfig.alwaysUpdateHashtags = enabled
                applicationStorage.debugConfig.save()
            }
        }

    var fakeBrandInsightsData: Boolean
        get() = isDebug && overrideEnabled && debugConfig.fakeBrandInsightsData
        set(enabled) = run {
            if (isDebug) {
                debugConfig.fakeBrandInsightsData = enabled
                applicationStorage.debugConfig.save()
            }
        }

    var forceBrandInsightsEligible: Boolean
        get() = isDebug && overrideEnabled && debugConfig.forceBrandInsightsEligible
        set(enabled) = run {
            if (isDebug) {
                debugConfig.forceBrandInsightsEligible = enabled
                applicationStorage.debugConfig.save()
            }
        }

    var showAllHomeFeedBreakersAfterPostThree: Boolean
        get() = isDebug && overrideEnabled && debugConfig.showAllHomeFeedBreakersAfterPostThree
        set(enabled) = run {
            if (isDebug) {
                debugConfig.showAllHomeFeedBreakersAfterPostThree = enabled
                applicationStorage.debugConfig.save()
            }
        }

    var forceDebugInAppUpdate: Boolean
        get() = isDebug && overrideEnabled && debugConfig.forceDebugInAppUpdate
        set(enabled) = run {
            if (isDebug) {
                debugConfig.forceDebugInAppUpdate = enabled
                applicationStorage.debugConfig.save()
            }
        }

    fun testAppUrlRouter(): Boolean =
        isDebug && overrideEnabled && debugConfig.testAppUrlRouter

    fun setTestAppUrlRouter(enabled: Boolean) = run {
        if (isDebug) {
            debugConfig.testAppUrlRouter = enabled
            applicationStorage.debugConfig.save()
        }
    }

    fun bypassPhoneSmsVerification(): Boolean =
        isDebug && overrideEnabled && debugConfig.bypassPhoneSmsVerification

    fun setBypassPhoneSmsVerification(enabled: Boolean) = run {
        if (isDebug) {
            debugConfig.bypassPhoneSmsVerification = enabled
            applicationStorage.debugConfig.save()
        }
    }

    /**
     * Gated on debug mode alone, not on overrideEnabled; a blank stored value reads as null.
     */
    fun getDebugPhoneOverride(): String? {
        if (!isDebug) return null
        val o = debugConfig.debugPhoneOverride
        return if (o.isNullOrBlank()) null else o
    }

    fun setDebugPhoneOverride(phoneE164: String?) = run {
        if (isDebug) {
            // Blank input is stored as null, so "  " clears the override.
            debugConfig.debugPhoneOverride = if (phoneE164.isNullOrBlank()) null else phoneE164
            applicationStorage.debugConfig.save()
        }
    }

    var showVideoDebugOverlay: Boolean
        get() = isDebug && overrideEnabled && debugConfig.showVideoDebugOverlay
        set(enabled) = run {
            if (isDebug) {
                debugConfig.showVideoDebugOverlay = enabled
                applicationStorage.debugConfig.save()
            }
        }

    var doNotPreloadPrevVideos: Boolean
        get() = isDebug && overrideEnabled && debugConfig.doNotPreloadPrevVideos
        set(enabled) = run {
            if (isDebug) {
                debugConfig.doNotPreloadPrevVideos = enabled
                applicationStorage.debugConfig.save()
            }
        }

    var onlyPlayLastFewSecondsOfVideo: Boolean
        get() = isDebug && overrideEnabled && debugConfig.OnlyPlayLastFewSecondsOfVideo
        set(enabled) = run {
            if (isDebug) {
                debugConfig.OnlyPlayLastFewSecondsOfVideo = enabled
                applicationStorage.debugConfig.save()
            }
        }

    var doNotPreloadAnyVideos: Boolean
        get() = isDebug && overrideEnabled && debugConfig.doNotPreloadAnyVideos
        set(enabled) = run {
            if (isDebug) {
                debugConfig.doNotPreloadAnyVideos = enabled
                applicationStorage.debugConfig.save()
            }
        }

    var forceRsAccountException: Boolean
        get() = isDebug && overrideEnabled && debugConfig.forceRsAccountException
        set(enabled) = run {
            if (isDebug) {
                debugConfig.forceRsAccountException = enabled
                applicationStorage.debugConfig.save()
            }
        }

    var forceSplashOnResumeException: Boolean
        get() = isDebug && overrideEnabled && debugConfig.forceSplashOnResumeException
        set(enabled) = run {
            if (isDebug) {
                debugConfig.forceSplashOnResumeException = enabled
                applicationStorage.debugConfig.save()
            }
        }

    /**
     * Three states: null when overrides are off, otherwise the stored value, which the setter may
     * also set to null.
     */
    var forceImmediate: Boolean?
        get() = if (isDebug && overrideEnabled) debugConfig.forceImmediate else null
        set(enabled) = run {
            if (isDebug) {
                debugConfig.forceImmediate = enabled
                applicationStorage.debugConfig.save()
            }
        }

    /**
     * Falls back to 999 when overrides are off, instead of the stored value.
     */
    fun getDaysUntilFlexibleBecomesImmediate(): Int =
        if (isDebug && overrideEnabled) debugConfig.daysUntilFlexibleBecomesImmediate else 999

    fun setDaysUntilFlexibleIsImmediate(days: Int) = run {
        if (isDebug) {
            debugConfig.daysUntilFlexibleBecomesImmediate = days
            applicationStorage.debugConfig.save()
        }
    }

    /**
     * Null when overrides are off, so the stored build version is seen only in debug mode with
     * overrides enabled.
     */
    fun getStuffUpdateFromBuildVersion(): String? =
        if (isDebug && overrideEnabled) {
            debugConfig.stuffUpdateFromBuildVersion
        } else {
            null
        }

    fun setStuffUpdateFromBuildVersion(buildVersion: String) = run {
        if (isDebug) {
            debugConfig.stuffUpdateFromBuildVersion = buildVersion
            applicationStorage.debugConfig.save()
        }
    }

    /**
     * Null under the same debug-and-override gate as the build version above.
     */
    fun getSnowplowConnectorUrl(): String? =
        if (isDebug && overrideEnabled) {
            debugConfig.snowplowConnectorUrl
        } else {
            null
        }

    fun setSnowplowConnectorUrl(connectorUrl: String) = run {
        if (isDebug) {
            debugConfig.snowplowConnectorUrl = connectorUrl
            applicationStorage.debugConfig.save()
        }
    }

    var injectAmazonIntoPerformance: Boolean
        get() = isDebug && overrideEnabled && debugConfig.injectAmazonIntoPerformance
        set(enabled) = run {
            if (isDebug) {
                debugConfig.injectAmazonIntoPerformance = enabled
                applicationStorage.debugConfig.save()
            }
        }

    /**
     * Reads 0 when overrides are off, whatever tab is stored.
     */
    var auth0Tab: Int
        get() = if (isDebug && overrideEnabled) debugConfig.auth0Tab else 0
        set(tab) = run {
            if (isDebug) {
                debugConfig.auth0Tab = tab
                applicationStorage.debugConfig.save()
            }
        }

    var forceAllProductsAsSaleForProductCard: Boolean
        get() = isDebug && overrideEnabled && debugConfig.forceAllProductsAsSaleForProductCard
        set(enabled) = run {
            if (isDebug) {
                debugConfig.forceAllProductsAsSaleForProductCard = enabled
                applicationStorage.debugConfig.save()
            }
        }

    var synthesizeSalePriceForProductCard: Boolean
        get() = isDebug && overrideEnabled && debugConfig.synthesizeSalePriceForProductCard
        set(enabled) = run {
            if (isDebug) {
                debugConfig.synthesizeSalePriceForProductCard = enabled
                applicationStorage.debugConfig.save()
            }
        }

    fun setHashtagsSession() {
        if (isDebug) {
            debugConfig.lastHashtagsSession = debugConfig.currentSession
            applicationStorage.debugConfig.save()
        }

    }

    /**
     * Not gated on isDebug and saved through this instance's own save(), so the session hash is
     * recorded whether or not debug mode is on; a new hash re-arms the once-per-session download
     * flags.
     */
    fun setCurrentSession(sessionHash: String) {
        debugConfig.currentSession = sessionHash
        save()
    }

    var ageSignalsForcedStatus: String?
        get() = if (isDebug && overrideEnabled) {
            // ifBlank maps a blank stored status to null, so "" and null both mean no forced
            // status.
            debugConfig.ageSignalsForcedStatus?.ifBlank { null }
        } else {
            null
        }
        set(status) = run {
            if (isDebug) {
                // Normalized the same way on write, so a blank status is stored as null.
                debugConfig.ageSignalsForcedStatus = status?.ifBlank { null }
                applicationStorage.debugConfig.save()
            }
        }

    var ageSignalsForceEnabled: Boolean
        get() = isDebug && overrideEnabled && debugConfig.ageSignalsForceEnabled
        set(enabled) = run {
            if (isDebug) {
                debugConfig.ageSignalsForceEnabled = enabled
                applicationStorage.debugConfig.save()
            }
        }
}
