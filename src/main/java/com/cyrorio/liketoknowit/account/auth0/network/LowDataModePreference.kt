package com.cyrorio.liketoknowit.account.auth0.network

import android.content.Context
import android.content.SharedPreferences
import com.cyrorio.liketoknowit.app.RsApplication
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

/**
 * Persists the user's explicit Low Data Mode opt-in to SharedPreferences via Koin
 * and can restore the saved preference into [CoilNetworkOptimizer].
 */
object LowDataModePreference : KoinComponent {

    private const val LOW_DATA_MODE_USER_OPT_IN = "ANDROID_1547_LOW_DATA_MODE_USER_OPT_IN"

    private fun getPreferences(): SharedPreferences {
        // Uses the component's own scope when it has one, otherwise the Koin root scope.
        val koinComponent = this
        val scope = if (koinComponent is KoinScopeComponent) {
            koinComponent.scope
        } else {
            koinComponent.getKoin().scopeRegistry.rootScope
        }
        return scope.get<SharedPreferences>(SharedPreferences::class)
    }

    fun isEnabled(): Boolean {
        // Always off during UI testing.
        if (RsApplication.appBase.isUiTesting) return false
        return getPreferences().getBoolean(LOW_DATA_MODE_USER_OPT_IN, false)
    }

    fun setEnabled(context: Context, enabled: Boolean) {
        // apply() writes asynchronously, but the optimizer is updated immediately either way.
        getPreferences().edit().putBoolean(LOW_DATA_MODE_USER_OPT_IN, enabled).apply()
        CoilNetworkOptimizer.setUserOptIn(context, enabled)
    }

    /**
     * Restores the saved preference into [CoilNetworkOptimizer] when it is enabled.
     */
    fun restoreFromPreferences(context: Context) {
        // Only a saved true is pushed; a saved false, or UI testing, leaves the optimizer state
        // untouched.
        if (isEnabled()) {
            CoilNetworkOptimizer.setUserOptIn(context, true)
        }
    }
}
