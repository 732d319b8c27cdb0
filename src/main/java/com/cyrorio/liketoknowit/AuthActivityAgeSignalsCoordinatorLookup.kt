/*
 * Resolves an AgeSignalsCoordinator from the Koin scope of the given ComponentCallbacks each time
 * it is invoked, as a zero-argument function.
 */
package com.cyrorio.liketoknowit

import android.content.ComponentCallbacks

import com.cyrorio.liketoknowit.agesignals.AgeSignalsCoordinator

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AuthActivityAgeSignalsCoordinatorLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Lambda<AgeSignalsCoordinator>(0), Function0<AgeSignalsCoordinator> {
    /**
     * The qualifier and parameters are passed to Koin unchanged, and every call asks the scope
     * again, so whether a shared instance comes back depends on how the definition is registered.
     */
    override fun invoke(): AgeSignalsCoordinator =
        callbacks.getKoinScope().get<AgeSignalsCoordinator>(qualifier = qualifier, parameters = parameters)
}
