package com.cyrorio.liketoknowit.wishcollection

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * Wraps a plain function as a LiveData Observer so the same function can later be matched for
 * removal.
 */
internal class ViewModelObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        return function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equal to another adapter that wraps the same function.
     * @param other to compare to [ViewModelObserverAdapter] to
     */
    override fun equals(other: Any?): Boolean {
        val lhs = this
        return when {
            // Any observer that is also a FunctionAdapter compares equal when both delegate to the
            // same function instance.
            other !is Observer<*> || other !is FunctionAdapter -> false
            else -> lhs.getFunctionDelegate() == other.getFunctionDelegate()
        }
    }

    /**
     * Hash code of the wrapped function.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()

}
