/*
 * Being a () -> AppDatabase, it can serve as a Kotlin lazy initializer, which then calls it at
 * most once. Each invoke looks AppDatabase up in Koin again. The qualifier and the parameter
 * supplier pass through unchanged; null means the unqualified definition and no parameters.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.database.AppDatabase

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves AppDatabase lazily each time it is invoked, from the component's own scope when it has
 * one, otherwise from Koin's root scope.
 */
class GlobalSearchAdapterAppDatabaseInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : (() -> AppDatabase) {
    /**
     * A scope component searches its own scope, so a definition declared in that scope is found
     * there.
     */
    override operator fun invoke(): AppDatabase =
        (if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }).get(AppDatabase::class, qualifier, parameters)
}
