/*
 * Supplies an LtksRepository on demand as a Function0, resolving it through Koin with the stored
 * qualifier and parameters on every call to invoke.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import com.cyrorio.liketoknowit.discover.LtksRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LtksRepositoryProvider(

    private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?

) : Function0<LtksRepository> {

    override fun invoke() : LtksRepository {

        val scope = if (component is KoinScopeComponent){

            component.scope
        }

        else{
            component.getKoin().scopeRegistry.rootScope
        }

        // Whether repeated calls share one instance depends on how LtksRepository is declared in
        // Koin, not on this class.
        return scope.get<LtksRepository>(LtksRepository::class, qualifier, parameters)
    }
}
