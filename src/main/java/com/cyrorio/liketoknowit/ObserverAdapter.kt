/*
 * Wraps a lambda as a lifecycle Observer, passing each changed value straight to it.
 */
package com.cyrorio.liketoknowit

import androidx.lifecycle.Observer

/** Adapt a function literal to an androidx.lifecycle.Observer class */
class ObserverAdapter<T>(private val function: (T?) -> Unit): Observer<T> {
    override fun onChanged(value: T) = function(value)

    /**
     * Equality and hash follow the wrapped function object, so two adapters built around the same
     * lambda count as one observer.
     */
    override fun equals(other: Any?): Boolean = if (other is ObserverAdapter<*>) function == other.function else false

    override fun hashCode() = function.hashCode()
}
