/*
 * Each invoke call fetches SharedPreferences from the component's Koin scope, so an instance can
 * act as a provider lambda for lazy or deferred injection.
 */
package com.cyrorio.liketoknowit

import android.content.ComponentCallbacks
import android.content.SharedPreferences

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Koin lookup for [SharedPreferences] in the scope of [callbacks].
 */
class SharedPreferencesLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<SharedPreferences> {

    /**
     * Each call repeats the scope lookup. Koin throws if no definition matches the qualifier.
     */
    override operator fun invoke(): SharedPreferences = callbacks.getKoinScope().get(qualifier, parameters)
}
