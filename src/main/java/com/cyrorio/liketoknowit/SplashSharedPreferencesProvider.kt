/*
 * Fetches SharedPreferences from Koin on each invoke, so the lookup is deferred until a caller
 * needs the preferences.
 */
package com.cyrorio.liketoknowit

import android.content.SharedPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class SplashSharedPreferencesProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?): Function0<SharedPreferences> {
    override fun invoke(): SharedPreferences {
        // A KoinScopeComponent is searched in its own scope; any other component uses its Koin
        // root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(SharedPreferences::class, qualifier, parameters)
    }
}
