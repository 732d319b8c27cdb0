/*
 * Sets up OpenFeature flag evaluation at app start as a startup task that runs off the main thread
 * after AppSecretValuesStartup. It builds a relay-bridge provider and an LD-keyed provider when
 * each one's inputs allow, then picks a composite, single or in-memory provider from which of them
 * exist. The choice is recorded in OpenFeatureRuntime.activeBackend, and the task blocks until the
 * provider is set. It then adds an evaluation hook, marks OpenFeatureClient initialized and runs
 * follow-up steps. An Exception anywhere resets the backend to IN_MEMORY and returns false.
 */
package com.cyrorio.liketoknowit.startup

import android.app.Application
import android.content.Context

import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer
import com.cyrorio.liketoknowit.account.auth0.network.LowDataModePreference
import com.cyrorio.liketoknowit.featureflag.openfeature.FlagEvaluationHook
import com.cyrorio.liketoknowit.featureflag.openfeature.FullstoryFlagExposureBridge
import com.cyrorio.liketoknowit.featureflag.openfeature.InMemoryFeatureProvider
import com.cyrorio.liketoknowit.featureflag.openfeature.LaunchDarklyClientHolder
import com.cyrorio.liketoknowit.featureflag.openfeature.LaunchDarklyFeatureProvider
import com.cyrorio.liketoknowit.featureflag.openfeature.LaunchDarklyKeySource
import com.cyrorio.liketoknowit.featureflag.openfeature.LtkCompositeFeatureProvider
import com.cyrorio.liketoknowit.featureflag.openfeature.OfrepRelayBridgeFeatureProvider
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureClient
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureEvaluationContextSync
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureRemoteBackend
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureRuntime
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureSessionOverridePrefs
import com.cyrorio.liketoknowit.featureflag.openfeature.SharedPreferencesOfrepFlagDiskCache

import com.rousetime.android_startup.AndroidStartup
import com.rousetime.android_startup.Startup

import dev.openfeature.kotlin.sdk.FeatureProvider
import dev.openfeature.kotlin.sdk.OpenFeatureAPI

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import timber.log.Timber

class OpenFeatureStartup : AndroidStartup<Boolean>() {
    /**
     * runBlocking keeps create synchronous, so the Boolean returned to the startup library
     * reflects the finished setProviderAndWait and the steps after it.
     */
    override fun create(context: Context): Boolean = runBlocking(Dispatchers.Default) {
        try {
            val application = context.applicationContext as? Application
            val ofrepEndpoint = "https://api-gateway.flags.example/api".trim()
            val ldKey = LaunchDarklyKeySource.resolve()
            val initialContext = OpenFeatureEvaluationContextSync.buildContext()

            val diskCache = if (ofrepEndpoint.isNotEmpty()) {
                SharedPreferencesOfrepFlagDiskCache(context)
            } else {
                null
            }
            // This runs before setProviderAndWait, so the saved snapshot and session overrides are
            // already on OpenFeatureClient while the provider is still initializing.
            diskCache?.let { OpenFeatureClient.preInitDiskSnapshot = it.load() }
            OpenFeatureClient.sessionBooleanOverrides = OpenFeatureSessionOverridePrefs.load(context)

            val gffProvider = if (ofrepEndpoint.isNotEmpty()) OfrepRelayBridgeFeatureProvider(
                baseUrl = ofrepEndpoint,
                apiKey = "".trim(),
                xApiKey = "YOUR_OFREP_APPLICATION_ID".trim(),
                diskCache = diskCache!!,
            ) else null

            // Short-circuiting means LaunchDarklyClientHolder.init is called only with an
            // application and a non-blank key. If init returns true but getClient() returns null,
            // ldProvider is still null.
            val ldProvider = if (application != null && ldKey.isNotBlank() &&
                LaunchDarklyClientHolder.init(application, ldKey)
            ) {
                LaunchDarklyClientHolder.getClient()?.let { LaunchDarklyFeatureProvider(it) }
            } else null

            val provider: FeatureProvider
            val backend: OpenFeatureRemoteBackend

            // Combine both remote providers when available, otherwise fall back to in-memory flags
            when {
                // Branch order decides the backend. For example, if the relay provider exists but
                // init fails, the second branch applies and the backend becomes
                // GO_FEATURE_FLAG_RELAY. Only when neither provider exists do flags come from
                // InMemoryFeatureProvider.
                gffProvider != null && ldProvider != null -> {
                    Timber.d("OpenFeatureStartup: using LtkCompositeFeatureProvider(GOFF, LD)")
                    provider = LtkCompositeFeatureProvider(listOf(gffProvider, ldProvider))
                    backend = OpenFeatureRemoteBackend.GOFF_AND_LD
                }

                gffProvider != null -> {
                    Timber.d("OpenFeatureStartup: using OfrepRelayBridgeFeatureProvider")
                    provider = gffProvider
                    backend = OpenFeatureRemoteBackend.GO_FEATURE_FLAG_RELAY
                }

                ldProvider != null -> {
                    Timber.d("OpenFeatureStartup: using LaunchDarklyFeatureProvider")
                    provider = ldProvider
                    backend = OpenFeatureRemoteBackend.LAUNCHDARKLY
                }

                else -> {
                    Timber.d("OpenFeatureStartup: using InMemoryFeatureProvider")
                    provider = InMemoryFeatureProvider()
                    backend = OpenFeatureRemoteBackend.IN_MEMORY
                }
            }

            OpenFeatureRuntime.activeBackend = backend

            val registerLdFlagLogging = backend == OpenFeatureRemoteBackend.LAUNCHDARKLY ||
                backend == OpenFeatureRemoteBackend.GOFF_AND_LD

            OpenFeatureAPI.setProviderAndWait(provider, initialContext, Dispatchers.IO)
            // The hook is added after setProviderAndWait returns, so evaluations made before this
            // point are not logged or reported.
            OpenFeatureAPI.addHooks(
                listOf(
                    FlagEvaluationHook(
                        callback = { key, value ->
                            Timber.v("OpenFeature: evaluated %s -> %s", key, value)
                            FullstoryFlagExposureBridge.report(key, value)
                        },
                    ),
                ),
            )
            OpenFeatureClient.setInitialized()
            // Each follow-up step has its own try, so a failure only logs a warning and neither
            // changes the true result nor resets the backend.
            try {
                CoilNetworkOptimizer.reapplyClassification(context)
            } catch (t: Throwable) {
                Timber.w(t, "OpenFeatureStartup: reapplyClassification failed")
            }
            try {
                LowDataModePreference.restoreFromPreferences(context)
            } catch (t: Throwable) {
                Timber.w(t, "OpenFeatureStartup: restoreLowDataModePreference failed")
            }
            OpenFeatureEvaluationContextSync.syncAfterUserChange()
            if (registerLdFlagLogging) {
                LaunchDarklyClientHolder.registerRemoteFlagChangeLogging()
            }
            true
        } catch (e: Exception) {
            Timber.e(e, "OpenFeatureStartup: failed to initialize OpenFeature")
            OpenFeatureRuntime.activeBackend = OpenFeatureRemoteBackend.IN_MEMORY
            false
        }
    }

    override fun callCreateOnMainThread(): Boolean = false

    override fun waitOnMainThread(): Boolean = false

    /**
     * This lets the startup library finish AppSecretValuesStartup before create runs.
     */
    override fun dependencies(): List<Class<out Startup<*>>> = listOf(AppSecretValuesStartup::class.java)
}
