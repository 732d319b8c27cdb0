/*
 * Wraps a Koin lookup for LtksRepository as a zero-argument function, so resolution waits until
 * invoke and repeats on every call.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.discover.LtksRepository
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [LtksRepository] from the component's own scope when it is a
 * [KoinScopeComponent], otherwise from the root scope.
 */
class LtksRepositoryInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Lambda<LtksRepository>(0), Function0<LtksRepository> {
    override fun invoke(): LtksRepository {
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        // A non-null qualifier picks among several LtksRepository definitions; parameters, when
        // present, supplies the definition's injection parameters.
        return scope.get(LtksRepository::class, qualifier, parameters)
    }
}
