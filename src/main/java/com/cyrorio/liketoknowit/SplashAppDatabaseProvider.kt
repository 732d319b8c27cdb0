/*
 * Supplies the AppDatabase from Koin each time it is invoked, so the lookup is deferred to the
 * caller's first use.
 */
package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.database.AppDatabase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class SplashAppDatabaseProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?): Function0<AppDatabase> {
    override fun invoke(): AppDatabase {
        // Scope choice: a KoinScopeComponent uses its own scope, any other component uses the root
        // scope of its Koin instance.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(AppDatabase::class, qualifier, parameters)
    }
}
