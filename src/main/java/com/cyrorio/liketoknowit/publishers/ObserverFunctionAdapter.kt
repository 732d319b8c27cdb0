/*
 * Adapts a Kotlin (Any?) -> Unit function into a LiveData Observer that forwards each change to
 * it. Equality and hashing follow the wrapped function, so two adapters around the same function
 * compare equal.
 */
package com.cyrorio.liketoknowit.publishers

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class ObserverFunctionAdapter(private val function: Function1<Any?, Unit>) : Observer<Any?>,
    FunctionAdapter {
        override fun onChanged(p0: Any?) {
            function.invoke(p0);
        }

        /**
         * Equal only to another Observer that is also a FunctionAdapter and wraps an equal
         * function delegate.
         */
        override fun equals(other: kotlin.Any?): kotlin.Boolean {
            var result : Boolean = other is androidx.lifecycle.Observer<*> && other is kotlin.jvm.internal.FunctionAdapter
            if (result) {
                result = this.functionDelegate == (other as kotlin.jvm.internal.FunctionAdapter).functionDelegate
            }
            return result
        }

        /**
         * Hashes the delegate to stay consistent with equals.
         */
        override fun hashCode(): kotlin.Int {
            return this.functionDelegate.hashCode()
        }

        override fun getFunctionDelegate(): Function<*> = function
    }
