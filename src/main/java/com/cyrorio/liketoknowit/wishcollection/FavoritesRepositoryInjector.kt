/*
 * Provides a FavoritesRepository on demand. Each invocation asks Koin again, so whether the same
 * instance comes back depends on how the Koin definition is declared.
 */
package com.cyrorio.liketoknowit.wishcollection

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder

class FavoritesRepositoryInjector(val component: KoinComponent,val qualifier: org.koin.core.qualifier.Qualifier?,val parameters: (() -> ParametersHolder)?): () -> com.cyrorio.liketoknowit.favoritestab.repository.FavoritesRepository {
    override operator fun invoke(): com.cyrorio.liketoknowit.favoritestab.repository.FavoritesRepository {
        // Resolution happens at call time, so if no definition matches, Koin throws here and not
        // when this object is built.
        return  (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
        .get<com.cyrorio.liketoknowit.favoritestab.repository.FavoritesRepository>(com.cyrorio.liketoknowit.favoritestab.repository.FavoritesRepository::class,qualifier,parameters)
    }

}
