/*
 * Resolves an LtksRepository from Koin each time it is called, with an optional qualifier to pick
 * among definitions and optional parameters for its construction.
 */
package com.cyrorio.liketoknowit.wishcollection

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder

class LtksRepositoryInjector(val component: KoinComponent,val qualifier: org.koin.core.qualifier.Qualifier?,val parameters: (() -> ParametersHolder)?): () -> com.cyrorio.liketoknowit.discover.LtksRepository {
    override operator fun invoke(): com.cyrorio.liketoknowit.discover.LtksRepository {
        // Picks the component's own scope when it has one, and the root scope otherwise.
        return  (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
        .get<com.cyrorio.liketoknowit.discover.LtksRepository>(com.cyrorio.liketoknowit.discover.LtksRepository::class,qualifier,parameters)
    }

}
