/*
 * Wraps a ConnectivityManager default-network callback around a caller-supplied listener, with the
 * Context resolved through Koin. Registration happens in the constructor and lasts until
 * unregisterConnectionChanged, so the owner must call that to stop the callbacks.
 */
package com.cyrorio.liketoknowit.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import timber.log.Timber

/**
 * Listens to the default network from construction until [unregisterConnectionChanged], and calls
 * [onConnectionChange] with true when a network becomes available and false when it is lost.
 */
class ConnectionChangeSubscriber(private val onConnectionChange: (Boolean) -> Unit) : KoinComponent {

    /**
     * If the service is null, both registration and unregistration do nothing.
     */
    private val connectivityManager =
        get<Context>().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // The system calls this on its own callback thread, not the main thread, so the listener
        // must handle that.
        override fun onAvailable(network: Network) = onConnectionChange(true)

        override fun onLost(network: Network) = onConnectionChange(false)
    }

    init {
        // Registration failures are logged rather than thrown, which leaves a subscriber that
        // never reports.
        try {
            connectivityManager?.registerDefaultNetworkCallback(networkCallback)
        } catch (e: RuntimeException) {
            Timber.w(e, "Unable to register the network callback")
        }
    }

    fun unregisterConnectionChanged() {
        try {
            // Calling this twice, or after a failed registration, ends in the caught exception and
            // changes nothing.
            connectivityManager?.unregisterNetworkCallback(networkCallback)
        } catch (e: IllegalArgumentException) {
            // Already unregistered.
        }
    }
}
