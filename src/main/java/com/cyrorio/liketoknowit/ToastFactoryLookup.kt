/*
 * Each invoke call fetches a ToastFactory from the component's Koin scope, so an instance can
 * serve as a deferred provider wherever a `() -> ToastFactory` fits.
 */
package com.cyrorio.liketoknowit

import android.content.ComponentCallbacks

import com.cyrorio.liketoknowit.utilities.ToastFactory

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Koin lookup for [ToastFactory] in the scope of [callbacks].
 */
class ToastFactoryLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<ToastFactory> {
    /**
     * Each call repeats the lookup. Null parameters means no arguments reach the definition.
     */
    override operator fun invoke(): ToastFactory = callbacks.getKoinScope().get(qualifier, parameters)
}
