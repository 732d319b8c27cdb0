/*
 * Holds one process-wide LaunchDarkly client setup and a volatile flag that records whether it
 * worked. init builds an auto-environment config and an anonymous starting context, starts
 * LDClient, and sets the flag only if LDClient.get() then succeeds. getClient hands out the client
 * only after that, and returns null otherwise. registerRemoteFlagChangeLogging depends on a
 * successful init, and its listener logs each changed key and calls
 * OpenFeatureRuntime.notifyOpenFeatureTabGatesMayHaveChanged.
 */
package com.cyrorio.liketoknowit.featureflag.openfeature

import android.app.Application
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.android.FeatureFlagChangeListener
import com.launchdarkly.sdk.android.LDClient
import com.launchdarkly.sdk.android.LDConfig
import timber.log.Timber

object LaunchDarklyClientHolder {
    /**
     * Startup wait in seconds, passed to LDClient.init.
     */
    private const val INIT_TIMEOUT_SEC = 5
    /**
     * Also used by LaunchDarklyFeatureProvider.identify, so a blank targeting key there maps to
     * this same anonymous key.
     */
    const val ANONYMOUS_PLACEHOLDER_KEY = "anonymous-placeholder"

    @Volatile
    private var initialized = false

    fun isInitialized(): Boolean = initialized

    fun init(application: Application, mobileKey: String): Boolean {
        // A blank key returns false without touching the flag, so a later call with a real key can
        // still initialize.
        if (mobileKey.isBlank()) return false
        // Once the flag is set, repeat calls return true without re-initializing.
        if (initialized) return true
        return try {
            val config =
                LDConfig
                    .Builder(LDConfig.Builder.AutoEnvAttributes.Enabled)
                    .mobileKey(mobileKey)
                    .generateAnonymousKeys(true)
                    .build()
            val initialContext =
                LDContext
                    .builder(ANONYMOUS_PLACEHOLDER_KEY)
                    .anonymous(true)
                    .build()
            LDClient.init(application, config, initialContext, INIT_TIMEOUT_SEC)
            // Success is judged by whether LDClient.get() throws after init, not by anything init
            // returns.
            initialized =
                try {
                    LDClient.get()
                    true
                } catch (e: Exception) {
                    Timber.w(e, "LaunchDarklyClientHolder: getClient after init failed")
                    false
                }
            if (initialized) Timber.d("LaunchDarklyClientHolder: initialized")
            initialized
        } catch (e: Exception) {
            Timber.e(e, "LaunchDarklyClientHolder: init failed")
            initialized = false
            false
        }
    }

    /**
     * Null means either init never succeeded or LDClient.get() threw, and callers can't tell
     * which.
     */
    fun getClient(): LDClient? {
        if (!initialized) return null
        return try {
            LDClient.get()
        } catch (e: Exception) {
            Timber.w(e, "LaunchDarklyClientHolder: getClient failed")
            null
        }
    }

    fun registerRemoteFlagChangeLogging() {
        // Returns silently when no client is available, so call this only after init returned
        // true.
        val client = getClient() ?: return
        try {
            // Log the change and notify UI (evaluation uses OpenFeature → LaunchDarklyFeatureProvider).
            val listener =
                FeatureFlagChangeListener { changedKey ->
                    Timber.i("LaunchDarkly: remote flag updated (next query reflects): %s", changedKey)
                    OpenFeatureRuntime.notifyOpenFeatureTabGatesMayHaveChanged()
                }
            // The single listener instance is registered once per key in ALL, and changes to other
            // keys notify nothing.
            for (key in NetworkBackedOpenFeatureFlagKeys.ALL) {
                client.registerFeatureFlagListener(key, listener)
            }
        } catch (e: Exception) {
            Timber.w(e, "LaunchDarklyClientHolder: registerFeatureFlagListener failed")
        }
    }
}
