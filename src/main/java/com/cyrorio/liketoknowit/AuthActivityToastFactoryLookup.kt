/*
 * Resolves a ToastFactory from the Koin scope of the given ComponentCallbacks on each invoke.
 */
package com.cyrorio.liketoknowit

import android.content.ComponentCallbacks

import com.cyrorio.liketoknowit.utilities.ToastFactory

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AuthActivityToastFactoryLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Lambda<ToastFactory>(0), Function0<ToastFactory> {
    /**
     * Nothing is cached here, so every call repeats the scope lookup with the same qualifier and
     * parameters, and a missing definition surfaces as a Koin error at call time.
     */
    override fun invoke(): ToastFactory =
        callbacks.getKoinScope().get<ToastFactory>(qualifier = qualifier, parameters = parameters)
}
