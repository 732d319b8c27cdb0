package com.cyrorio.liketoknowit.publisher_flow.linkninja

import androidx.lifecycle.Observer

/**
 * Adapts a plain function to a lifecycle Observer so it can be compared by the function it wraps.
 */
private class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>{
    override fun onChanged(value: Any?) {
        function(value)
    }

    // Two observers are equal when they wrap the same function
    override fun equals(other: Any?): Boolean =
        other is FunctionObserver && function == other.function

    /**
     * The hash matches equals, so two observers wrapping the same function collide as hash keys.
     */
    override fun hashCode(): Int = function.hashCode()
}
