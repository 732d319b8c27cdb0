/*
 * Implementers hold the connectionChange property; registerConnectionChange replaces it with a new
 * subscriber, and unregisterConnectionChanged acts on whichever one it holds, so each unregister
 * needs a register before it.
 */
package com.cyrorio.liketoknowit.connectivity

/**
 * A component that reacts to the network going up or down. [registerConnectionChange] starts a
 * [ConnectionChangeSubscriber] that calls [onNetworkStateChanged]; the default reaction runs the
 * given block staggered, see [StaggerRun].
 */
interface IConnectionChange {

    var connectionChange: ConnectionChangeSubscriber

    fun registerConnectionChange() {
        connectionChange = ConnectionChangeSubscriber { isConnected -> onNetworkStateChanged(isConnected) {} }
    }

    fun unregisterConnectionChanged() {
        connectionChange.unregisterConnectionChanged()
    }

    fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        StaggerRun.stagger(staggerRun)
    }
}
