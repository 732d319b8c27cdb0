/*
 * Resolves SharedPreferences from the Koin scope of the given ComponentCallbacks on each invoke.
 */
package com.cyrorio.liketoknowit

import android.content.ComponentCallbacks
import android.content.SharedPreferences

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AuthActivitySharedPreferencesLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Lambda<SharedPreferences>(0), Function0<SharedPreferences> {
    /**
     * The qualifier picks between SharedPreferences definitions if several are registered, and the
     * lookup is repeated on every call rather than cached by this object.
     */
    override fun invoke(): SharedPreferences =
        callbacks.getKoinScope().get<SharedPreferences>(qualifier = qualifier, parameters = parameters)
}
