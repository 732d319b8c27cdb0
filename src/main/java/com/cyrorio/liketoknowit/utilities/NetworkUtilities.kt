/*
 * Answers whether the active network claims internet access, either for a given context or for the
 * application context that Koin injects on first use. The toast variant runs the same check and
 * adds a message unless a volatile flag, set from outside, holds it back.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Network state checks. [isOnlineOrToast] also tells the user when there is no connection,
 * unless that toast is suppressed (the splash screen shows its own offline notice).
 */
object NetworkUtilities : KoinComponent {

    private val context: Context by inject()

    @Volatile
    private var suppressOfflineToast = false

    @JvmStatic
    fun setSuppressOfflineToast(suppress: Boolean) {
        suppressOfflineToast = suppress
    }

    @JvmStatic
    fun isOnline(context: Context?): Boolean {
        // A null context, a missing service, no active network or no capabilities all count as
        // offline.
        val connectivityManager =
            (context ?: return false).getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @JvmStatic
    fun isOnline(): Boolean = isOnline(context)

    /** The same as [isOnline]. */
    val isOnline: Boolean
        /**
         * The JVM name keeps this getter from clashing with the isOnline() function, which has the
         * same signature.
         */
        @JvmName("isOnlineNow") get() = isOnline()

    @JvmStatic
    fun isOnlineOrToast(): Boolean {
        val online = isOnline()
        if (!online && !suppressOfflineToast) {
            ToastFactory.showNoNetworkConnection(context)
        }
        return online
    }

    /** The same as [isOnlineOrToast]. */
    val isOnlineOrToast: Boolean
        @JvmName("isOnlineOrToastNow") get() = isOnlineOrToast()
}
