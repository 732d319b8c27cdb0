/*
 * Looks up the AppDatabase in Koin on each call, using the stored qualifier and parameters, so it
 * acts as a provider function instead of holding an instance.
 */
package com.cyrorio.liketoknowit.wishcollection

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder

class AppDatabaseInjector(val component: KoinComponent,val qualifier: org.koin.core.qualifier.Qualifier?,val parameters: (() -> ParametersHolder)?): () -> com.cyrorio.liketoknowit.database.AppDatabase {
    override operator fun invoke(): com.cyrorio.liketoknowit.database.AppDatabase {
        // A KoinScopeComponent resolves through its own scope, and any other component falls back
        // to the root scope.
        return  (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
        .get<com.cyrorio.liketoknowit.database.AppDatabase>(com.cyrorio.liketoknowit.database.AppDatabase::class,qualifier,parameters)
    }

}
