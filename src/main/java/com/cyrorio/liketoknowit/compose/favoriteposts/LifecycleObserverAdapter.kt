/*
 * Wraps a function as a LiveData Observer whose equality and hash follow the wrapped function.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

internal class LifecycleObserverAdapter(
    private val function: (Any?) -> Unit,
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*>
        = function

    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Two adapters around the same function object compare equal, consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int = functionDelegate.hashCode()
}
