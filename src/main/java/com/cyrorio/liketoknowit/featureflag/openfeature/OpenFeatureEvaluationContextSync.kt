/*
 * Builds an OpenFeature evaluation context from the current user and device, then installs it as
 * the SDK's global context. syncAfterUserChange blocks its caller while the context is set on the
 * IO dispatcher. The suspending debug refresh either asks the relay bridge provider to refresh its
 * cache, or re-sets the context and waits for the provider. Both return early until
 * OpenFeatureClient is initialized, and both log exceptions rather than rethrowing them.
 */
package com.cyrorio.liketoknowit.featureflag.openfeature

import android.provider.Settings
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.RsApplication
import dev.openfeature.kotlin.sdk.ImmutableContext
import dev.openfeature.kotlin.sdk.OpenFeatureAPI
import dev.openfeature.kotlin.sdk.Value
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Pushes the current account into OpenFeature's global [OpenFeatureAPI] evaluation context.
 *
 * User id (OpenFeature **targeting key**) is taken in order: [User.getUserId], then [User.getEmail],
 * falling back to an empty string.
 */
object OpenFeatureEvaluationContextSync {

    fun syncAfterUserChange() {
        // Before initialization no context is pushed at all, so a user change that happens earlier
        // is not recorded here.
        if (!OpenFeatureClient.isInitialized) return
        try {
            // runBlocking holds the calling thread until setEvaluationContext returns.
            runBlocking(Dispatchers.IO) {
                OpenFeatureAPI.setEvaluationContext(buildContext())
            }
        } catch (e: Exception) {
            Timber.w(e, "OpenFeatureEvaluationContextSync: setEvaluationContext failed")
        }
    }

    /**
     * Debug menu helper: asks the relay bridge to refresh its remote cache, or otherwise re-applies
     * the evaluation context and waits for the provider to pick it up.
     */
    suspend fun refreshRemoteFlagsFromDebugMenu() {
        if (!OpenFeatureClient.isInitialized) return
        try {
            withContext(Dispatchers.IO) {
                val provider = OpenFeatureAPI.getProvider()
                when (provider) {
                    is OfrepRelayBridgeFeatureProvider ->
                        provider.refreshRemoteFlagsCache()
                    is LtkCompositeFeatureProvider -> {
                        // The composite provider and any other provider take the same path: set a
                        // freshly built context and suspend until the SDK finishes applying it.
                        OpenFeatureAPI.setEvaluationContextAndWait(buildContext())
                    }
                    else ->
                        OpenFeatureAPI.setEvaluationContextAndWait(buildContext())
                }
            }
        } catch (e: Exception) {
            Timber.w(e, "OpenFeatureEvaluationContextSync: refreshRemoteFlagsFromDebugMenu failed")
        }
    }

    fun buildContext(): ImmutableContext {
        // If reading the current user throws, it is treated as no user rather than failing the
        // whole context build.
        val user = try {
            User.getCurrentUser()
        } catch (_: Throwable) {
            null
        }
        val targetingKey = user?.userId?.takeUnless { it.isNullOrBlank() }
            ?: user?.email?.takeUnless { it.isNullOrBlank() }
            ?: ""
        val attrs = mutableMapOf<String, Value>()
        if (!user?.email.isNullOrBlank()) {
            attrs["email"] = Value.String(user!!.email!!)
        }
        attrs["platform"] = Value.String("Android")
        attrs["version"] = Value.String("6.14.0.16452")
        attrs["locale"] = Value.String(Locale.getDefault().toLanguageTag())
        deviceId()?.let { attrs["deviceId"] = Value.String(it) }
        // isCreator is false when there is no user or when the lookup throws.
        val isCreator = try {
            user?.isPublisherById ?: false
        } catch (_: Throwable) {
            false
        }
        attrs["isCreator"] = Value.Boolean(isCreator)
        return ImmutableContext(targetingKey, attrs)
    }

    /**
     * Returns ANDROID_ID, or null when the app context is unavailable, the value is blank, or the
     * lookup throws.
     */
    private fun deviceId(): String? {
        return try {
            val app = runCatching { RsApplication.appContext }.getOrNull() ?: return null
            Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            Timber.w(e, "OpenFeatureEvaluationContextSync: deviceId lookup failed")
            null
        }
    }
}
