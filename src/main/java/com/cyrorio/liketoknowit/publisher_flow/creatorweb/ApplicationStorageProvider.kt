/*
 * Wraps a Koin lookup of ApplicationStorage in a no-argument function, so nothing is resolved
 * until invoke runs, and each call repeats the lookup.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb

import applicationstorage.ApplicationStorage

import kotlin.jvm.functions.Function0

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ApplicationStorageProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<ApplicationStorage> {
    override fun invoke(): ApplicationStorage {
        component.run {
            // Scoped components use their own scope and others use the root scope. The qualifier
            // and parameters, either of which may be null, pass through unchanged.
            return (if (this is KoinScopeComponent) scope else getKoin().scopeRegistry.rootScope).get<ApplicationStorage>(qualifier, parameters)
        }
    }
}
