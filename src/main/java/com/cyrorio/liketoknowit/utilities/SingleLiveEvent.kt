/*
 * A flag decides whether an observer sees a value: setValue sets it, and the first wrapped
 * observer that runs clears it.
 */
package com.cyrorio.liketoknowit.utilities

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

/**
 * A [MainThreadMediatorLiveData] for one-off events: each value set is delivered once, to one
 * observer, and not again when an observer comes back (e.g. after a configuration change).
 */
class SingleLiveEvent<T>(lifecycleScope: CoroutineScope = GlobalScope) : MainThreadMediatorLiveData<T>(lifecycleScope) {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Each observer is wrapped, and compareAndSet lets only the first one to see a value pass
        // it on.
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) observer.onChanged(value)
        }
    }

    override fun setValue(value: T?) {
        // The flag is set before delivery so the wrapper finds it.
        pending.set(true)
        super.setValue(value)
    }
}
