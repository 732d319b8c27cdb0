/*
 * Resolves LikesRepository through Koin on each invoke, standing in as a zero-argument function;
 * it keeps no reference to the returned repository.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.likes.LikesRepository
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LikesRepositoryInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Lambda<LikesRepository>(0), Function0<LikesRepository> {
    override fun invoke(): LikesRepository {
        // A KoinScopeComponent searches its own scope; any other component goes straight to the
        // root scope.
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        // The qualifier and parameters pass through unchanged, and a null parameters function
        // supplies no parameters.
        return scope.get(LikesRepository::class, qualifier, parameters)
    }
}
