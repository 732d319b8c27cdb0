package com.cyrorio.liketoknowit.app.appurlrouter

import androidx.lifecycle.Observer

/**
 * Lets a plain function be registered as an Observer of any value.
 */
internal class AppUrlRouterObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }

    // Two adapters are equal when they wrap the same function
    override fun equals(other: Any?): Boolean {
        // Equality by wrapped function lets a fresh adapter around the same lambda match one
        // already registered.
        return other is AppUrlRouterObserverAdapter && function == other.function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
