/*
 * Exposes network availability as LiveData. It registers a default-network callback in onActive
 * and removes it in onInactive, so the system is listened to only while some observer is active.
 * Callers go through the companion's observe and removeObserver, which share one lazily created
 * instance built from the Koin Application.
 */
package com.cyrorio.liketoknowit.connectivity

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Whether the device has a network, as LiveData: it listens to the default network while it has
 * active observers. The companion holds one shared instance for the app.
 */
class ConnectivityLiveData(application: Application) : LiveData<Boolean>() {

    private val connectivityManager =
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // postValue is used because the callback runs off the main thread.
        override fun onAvailable(network: Network) = postValue(true)

        override fun onLost(network: Network) = postValue(false)
    }

    /**
     * The current state is set synchronously before registering, so a new observer gets a value at
     * once instead of waiting for the first callback. No active network gives false.
     */
    override fun onActive() {
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        value = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    /**
     * Every onActive registers the same callback object, so it must be unregistered here before
     * the next activation.
     */
    override fun onInactive() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    companion object : KoinComponent {
        /**
         * Created on the first call to observe or removeObserver.
         */
        private val shared by lazy { ConnectivityLiveData(get<Application>()) }

        fun observe(owner: LifecycleOwner, observer: Observer<in Boolean>) = shared.observe(owner, observer)

        fun removeObserver(observer: Observer<in Boolean>) = shared.removeObserver(observer)
    }
}
