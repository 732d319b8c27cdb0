package com.cyrorio.liketoknowit.menutab.host

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer wrapping a function; two wrappers are equal when they wrap the same function.
private class MenuHostObserver(
    private val function: (Any?) -> Unit,
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) = function.invoke(value)

    /**
     * Exposes the wrapped function so equality can compare delegates.
     */
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equal to any FunctionAdapter observer wrapping an equal function, so removing by a fresh
     * wrapper finds the registered one.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Matches equals, so equal wrappers hash alike.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
