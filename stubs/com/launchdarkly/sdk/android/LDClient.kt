// Stand-in for the LaunchDarkly Android client SDK (com.launchdarkly.sdk.android), a flag service
// not available here. The client keeps its context and listeners, fetches nothing, and so every
// variation returns the caller's default.
package com.launchdarkly.sdk.android

import android.app.Application
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.LDValue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Future

fun interface FeatureFlagChangeListener {
    fun onFeatureFlagChange(flagKey: String)
}

class LDConfig private constructor(val mobileKey: String?, val generateAnonymousKeys: Boolean) {
    class Builder(private val autoEnvAttributes: AutoEnvAttributes) {
        enum class AutoEnvAttributes { Enabled }

        private var mobileKey: String? = null
        private var generateAnonymousKeys = false

        fun mobileKey(key: String): Builder = apply { mobileKey = key }

        fun generateAnonymousKeys(generate: Boolean): Builder = apply { generateAnonymousKeys = generate }

        fun build(): LDConfig = LDConfig(mobileKey, generateAnonymousKeys)
    }
}

class LDClient private constructor(val config: LDConfig, context: LDContext) {
    @Volatile
    var context: LDContext = context
        private set

    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<FeatureFlagChangeListener>>()

    fun boolVariation(key: String, defaultValue: Boolean): Boolean = defaultValue

    fun stringVariation(key: String, defaultValue: String): String = defaultValue

    fun intVariation(key: String, defaultValue: Int): Int = defaultValue

    fun doubleVariation(key: String, defaultValue: Double): Double = defaultValue

    fun jsonValueVariation(key: String, defaultValue: LDValue): LDValue = defaultValue

    /** Switches to [newContext]; there are no remote flags to fetch, so the future is already done. */
    fun identify(newContext: LDContext): Future<Void> {
        context = newContext
        return CompletableFuture.completedFuture(null)
    }

    fun registerFeatureFlagListener(flagKey: String, listener: FeatureFlagChangeListener) {
        listeners.getOrPut(flagKey) { CopyOnWriteArrayList() }.add(listener)
    }

    companion object {
        @Volatile
        private var instance: LDClient? = null

        @JvmStatic
        fun init(application: Application, config: LDConfig, context: LDContext, startWaitSeconds: Int): LDClient =
            instance ?: LDClient(config, context).also { instance = it }

        /** The client made by init; throws before init. */
        @JvmStatic
        fun get(): LDClient = checkNotNull(instance) { "LDClient.get() called before LDClient.init()" }
    }
}
