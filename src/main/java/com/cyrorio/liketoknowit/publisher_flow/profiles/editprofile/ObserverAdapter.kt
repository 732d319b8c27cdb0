/*
 * Wraps a plain Kotlin function as a lifecycle Observer, so a lambda can be registered and later
 * matched by the function it wraps.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

import androidx.lifecycle.Observer

class ObserverAdapter<T>(
    private val function: Function1<T, kotlin.Unit>
) : Observer<T>, kotlin.jvm.internal.FunctionAdapter {

    override fun onChanged(data: T)  = function.invoke(data)

    override fun getFunctionDelegate(): Function<*> = function

    // Equal to any observer adapter wrapping the same function
    override fun equals(other: Any?): Boolean {
        // Equality and hashCode both rest on the wrapped function, which keeps them consistent for
        // hashed collections.
        if (other is Observer<*> && other is kotlin.jvm.internal.FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = function.hashCode()
}
