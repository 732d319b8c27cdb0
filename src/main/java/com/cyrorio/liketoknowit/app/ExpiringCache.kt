/*
 * A property delegate that recomputes lazily on read: the first read always calls updateValue, and
 * later reads reuse the stored value until time milliseconds of elapsedRealtime pass or onExpire
 * returns true.
 */
package com.cyrorio.liketoknowit.app

import android.os.SystemClock
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A property whose value is worked out by [updateValue] at most once per [time] milliseconds; it
 * is worked out again sooner when [onExpire] says the value needs an update. Until the first
 * update the value is [initialValue].
 */
class ExpiringCache<T>(
    private val time: Long = DEFAULT_TIME_MILLIS,
    private val onExpire: () -> Boolean = { false },
    initialValue: T,
    private val updateValue: () -> T,
) : ReadOnlyProperty<Any?, T> {

    private var value: T = initialValue
    private var updatedAt: Long? = null

    @Synchronized
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val now = SystemClock.elapsedRealtime()
        val last = updatedAt
        // With the default 5000 ms, reads at 0 and 4999 share one update and a read at 5000
        // updates again; onExpire is asked only while the time has not run out.
        if (last == null || now - last >= time || onExpire()) {
            value = updateValue()
            updatedAt = now
        }
        return value
    }

    companion object {
        const val DEFAULT_TIME_MILLIS = 5_000L
    }
}
