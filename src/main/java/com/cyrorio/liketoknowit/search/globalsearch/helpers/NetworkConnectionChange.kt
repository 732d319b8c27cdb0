package com.cyrorio.liketoknowit.search.globalsearch.helpers

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.cyrorio.liketoknowit.connectivity.ConnectivityLiveData
import com.cyrorio.liketoknowit.utilities.ToastFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Helper class to register and unregister for network changes
 *
 * By default it makes a toast if the network fails, but
 * can have a custom function set as well by setting [onNetworkStateChanged]
 */
class NetworkConnectionChange(
    private val lifecycleOwner: LifecycleOwner,
    private val onNetworkStateChanged: ((Boolean) -> Unit)? = null
) : KoinComponent {

    /**
     * Resolved lazily through Koin, so the toast factory is looked up on first use.
     */
    private val toastFactory: ToastFactory by inject()

    private val connectionChangeObserver = Observer<Boolean> { isConnected ->
        onNetworkStateChanged?.invoke(isConnected) ?: run {
            defaultNetworkChangeAction(isConnected)
        }
    }

    fun registerConnectionChange() {
        // Removing first keeps repeated registration from attaching the same observer twice.
        unregisterConnectionChanged()
        ConnectivityLiveData.observe(lifecycleOwner, connectionChangeObserver)
    }

    fun defaultNetworkChangeAction(isConnected: Boolean) {
        // Only loss of connection shows a toast; reconnecting does nothing by default.
        if (!isConnected) {
            toastFactory.showNoNetworkConnection()
        }
    }

    fun unregisterConnectionChanged() {
        ConnectivityLiveData.removeObserver(connectionChangeObserver)
    }
}
