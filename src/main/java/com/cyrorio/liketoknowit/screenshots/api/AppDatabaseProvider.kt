/*
 * Wraps a Koin lookup of AppDatabase in a plain function the caller invokes when it needs the
 * database.
 */
package com.cyrorio.liketoknowit.screenshots.api

import com.cyrorio.liketoknowit.database.AppDatabase

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AppDatabaseProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> AppDatabase {
    /**
     * Each call resolves again from the root scope; whether the same instance comes back depends
     * on its Koin definition.
     */
    override fun invoke(): AppDatabase = component.getKoin().scopeRegistry.rootScope.get(AppDatabase::class, qualifier, parameters)
}
