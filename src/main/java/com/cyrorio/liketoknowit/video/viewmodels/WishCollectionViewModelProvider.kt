/*
 * Provides WishCollectionViewModel instances through Koin on each invoke, taking the scope from
 * the component given at construction.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WishCollectionViewModelProvider (

    private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?

) : Function0<WishCollectionViewModel> {

    override fun invoke() : WishCollectionViewModel {

        // Scope-aware components keep the lookup inside their own scope, so scoped definitions
        // resolve, while other components search only the root scope.
        val scope = if (component is KoinScopeComponent){

            component.scope }

        else{
            component.getKoin().scopeRegistry.rootScope }

        return scope.get<WishCollectionViewModel>(WishCollectionViewModel::class, qualifier, parameters) }
}
