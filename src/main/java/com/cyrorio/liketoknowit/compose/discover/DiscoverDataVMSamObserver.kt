/*
 * Adapts a nullable-Boolean callback to a LiveData Observer whose identity follows the wrapped
 * function.
 */
package com.cyrorio.liketoknowit.compose.discover

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class DiscoverDataVMSamObserver(private val function: (tryFetch: Boolean?) -> Unit) : Observer<Boolean?>, FunctionAdapter {
    /**
     * Exposes the wrapped function for the equality check below.
     */
    override fun getFunctionDelegate(): Function<*> = function

    // Any observer adapter wrapping the same function counts as equal
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        // Hashes the function so equal adapters hash alike.
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: Boolean?) {
        // Null values pass through unchanged.
        function(value)
    }
}
