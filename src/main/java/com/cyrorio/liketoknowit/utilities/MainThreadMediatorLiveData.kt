/*
 * Routes value updates and source changes through one pair of helpers. On the main thread,
 * setValue, addSource and removeSource act at once; otherwise they are launched on
 * Dispatchers.Main in the current scope. postValue always takes the launched path, even when it is
 * called on the main thread.
 */
package com.cyrorio.liketoknowit.utilities

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A MediatorLiveData whose values are always set on the main thread: [postValue] and a
 * [setValue] from a background thread hand the value to [lifecycleScope] on Dispatchers.Main,
 * so each value is delivered in order and none is dropped. A source added or removed from a
 * background thread is added or removed there in the same way.
 */
open class MainThreadMediatorLiveData<T>(
    private var lifecycleScope: CoroutineScope = GlobalScope
) : MediatorLiveData<T>() {

    /** Delivers the values posted from now on through [scope]. */
    fun changeScope(scope: CoroutineScope) {
        // This affects only later calls; work already launched in the old scope keeps running
        // there.
        lifecycleScope = scope
    }

    override fun postValue(value: T?) = later { super.setValue(value) }

    override fun setValue(value: T?) {
        // On the main thread the value is set at once, so active observers see it before this call
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value)
        } else {
            postValue(value)
        }
    }

    /**
     * MediatorLiveData must add and remove sources on the main thread, hence the hop.
     */
    override fun <S> addSource(source: LiveData<S>, onChanged: Observer<in S>) = onMainThread { super.addSource(source, onChanged) }

    override fun <S> removeSource(toRemote: LiveData<S>) = onMainThread { super.removeSource(toRemote) }

    /** Runs [block] now on the main thread, else [later]. */
    private fun onMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else later(block)
    }

    /** Runs [block] on the main thread through [lifecycleScope]. */
    private fun later(block: () -> Unit) {
        // A scope that has ended (a caller's launch that returned) runs nothing more; its values still reach the main thread.
        (lifecycleScope.takeIf { it.isActive } ?: GlobalScope).launch(Dispatchers.Main) { block() }
    }
}
