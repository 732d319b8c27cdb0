/*
 * Adapts a plain function into a LiveData Observer; wrappers around the same function compare
 * equal and hash alike, so equality-based lookups treat them as one observer.
 */
package com.cyrorio.liketoknowit.ltkviewer

import androidx.lifecycle.Observer

/**
 * Passes each changed value on to function.
 */
class LtkViewerObserver(private val function: ((Any) -> Unit)) : Observer<Any> {

    override fun onChanged(somethingObject: Any) {
        function.invoke(somethingObject)
    }

    override fun equals(other: Any?): Boolean {
        return other is LtkViewerObserver && function == other.function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
