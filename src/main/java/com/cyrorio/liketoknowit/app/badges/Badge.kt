/*
 * Holds a badge count in a MutableStateFlow, so each set() publishes it to collectors; floor and
 * ceil move the count one step only while it stays within a bound.
 */
package com.cyrorio.liketoknowit.app.badges

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.math.max
import kotlin.math.min

class Badge(val id: String, val flow: MutableStateFlow<Int>) {
    var flowJob: Job? = null

    fun value() = flow.value

    fun set(value: Int): Int {
        flow.value = value
        return value
    }

    fun inc(): Badge {
        set(increment())
        return this
    }

    fun dec(): Badge {
        set(decrement())
        return this
    }

    /**
     * With value 0 and min 0, one step down is -1, so min is returned and nothing is set.
     */
    fun floor(min: Int, belowMinReturnValue: Int = min): Int {
        return if(value() - 1 < min) belowMinReturnValue else set(max(min, decrement()))
    }

    fun ceil(max: Int, aboveMaxReturnValue : Int = max): Int {
        return if(value() + 1 > max) aboveMaxReturnValue else set(min(max, increment()))
    }

    private fun increment() = (value() + 1)

    private fun decrement() = (value() - 1)
}
