package com.cyrorio.liketoknowit.featureflag.openfeature

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.featureflag.LowDataFlagSnapshot
import common.CoroutineScope
import java.net.URI
import kotlinx.coroutines.launch
import timber.log.Timber

object OpenFeatureRuntime {
    /** Incremented by [notifyOpenFeatureTabGatesMayHaveChanged] so Compose observers can recompose. */
    val ofrepBulkCacheEpochState: MutableIntState = mutableIntStateOf(0)

    /**
     * Refreshes [LowDataFlagSnapshot] and the low-data image classification on the IO scope, then
     * bumps [ofrepBulkCacheEpochState] on the main thread.
     */
    fun notifyOpenFeatureTabGatesMayHaveChanged() {
        // Work runs off the main thread; only the epoch bump is posted back to the main looper.
        CoroutineScope.ioScope.launch {
            LowDataFlagSnapshot.refresh(source = "openfeature-runtime-notify")
            try {
                // A classification failure is logged, and the epoch still advances afterwards.
                CoilNetworkOptimizer.reapplyClassification(RsApplication.appContext)
            } catch (t: Throwable) {
                Timber.w(t, "OpenFeatureRuntime: low-data reapply failed during notify")
            }
            // The Compose state is written only on the main thread, after the refresh finishes.
            Handler(Looper.getMainLooper()).post {
                ofrepBulkCacheEpochState.intValue = ofrepBulkCacheEpochState.intValue + 1
            }
        }
    }

    /**
     * Volatile so a write on one thread is visible to reads on others.
     */
    @Volatile
    var activeBackend: OpenFeatureRemoteBackend = OpenFeatureRemoteBackend.IN_MEMORY

    @Volatile
    var lastRemoteError: String? = null

    /** Host of the relay base URL for display; falls back to the raw URL when no host can be parsed. */
    fun relayHostForDisplay(): String? {
        val base = "https://api-gateway.shop.example/api".trim()
        if (base.isEmpty()) return null
        return try {
            // A URL with no parseable host is returned as given; a URI parse failure also returns
            // the raw text.
            URI(base).host ?: base
        } catch (_: Exception) {
            base
        }
    }
}
