/*
 * Acts as a no-argument supplier: each invoke() does a fresh Koin lookup using the stored
 * qualifier and parameters.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import applicationstorage.ApplicationStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves ApplicationStorage lazily, from the component's own scope when it has one and from the
 * root scope otherwise.
 */
class ApplicationStorageInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<Any?> {
    override fun invoke(): Any? {
        // A scoped component resolves within its own scope, so scoped definitions stay reachable.
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            // Components without their own scope fall back to the root scope of their Koin
            // instance.
            component.getKoin().scopeRegistry.rootScope
        }
        // The result is typed Any?, so callers cast it. If nothing is defined for
        // ApplicationStorage, Koin throws instead of returning null.
        return scope.get(ApplicationStorage::class, qualifier, parameters)
    }
}
