/*
 * Resolves ApplicationStorage from Koin whenever it is invoked, so the lookup waits until a caller
 * asks for it.
 */
package com.cyrorio.liketoknowit

import applicationstorage.ApplicationStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class SplashApplicationStorageProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?):
        Function0<ApplicationStorage> {
    override fun invoke(): ApplicationStorage {
        // A component that carries its own scope is searched there; otherwise the root scope of
        // its Koin instance is used.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(ApplicationStorage::class, qualifier, parameters)
    }
}
