/*
 * Puts off fetching a WishListFetcher from Koin until invoke, then resolves it with the stored
 * qualifier and optional parameters in the component's scope or the root scope.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WishListFetcherProvider(

    private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?

) : Function0<WishListFetcher> {

    override fun invoke() : WishListFetcher {

        val scope = if (component is KoinScopeComponent){

            component.scope }

        else{
            component.getKoin().scopeRegistry.rootScope
        }

        // Each call repeats the lookup, and the returned instance is shared or new according to
        // its Koin definition.
        return (scope.get<WishListFetcher>(WishListFetcher::class, qualifier, parameters))

    }
}
