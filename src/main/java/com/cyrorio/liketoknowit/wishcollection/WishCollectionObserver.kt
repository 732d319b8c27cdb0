/*
 * Wraps a lambda as a LiveData Observer whose equality and hash come from that lambda, so two
 * wrappers around the same function compare equal.
 */
package com.cyrorio.liketoknowit.wishcollection

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

class WishCollectionObserver<T> (private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Any Observer that is also a FunctionAdapter matches when its delegate is equal; null and
        // every other object are unequal.
        if (other is Observer<*> && other is FunctionAdapter) {
            return this.functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(result: T) {
        function(result)
    }
}
