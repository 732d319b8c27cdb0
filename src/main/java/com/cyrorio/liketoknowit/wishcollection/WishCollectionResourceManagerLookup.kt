/*
 * Looks up a ResourceManager on each invoke, starting from a plain KoinComponent instead of
 * ComponentCallbacks, and forwards the qualifier and parameters unchanged.
 */
package com.cyrorio.liketoknowit.wishcollection

import com.cyrorio.liketoknowit.utilities.ResourceManager

import kotlin.jvm.functions.Function0

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A null qualifier or null parameters are passed straight to get, so Koin's defaults apply.
 */
class WishCollectionResourceManagerLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<Any?>  {

    // Uses the component's own scope if it has one, otherwise the root scope.
    override fun invoke(): Any =
        ((component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope).get(ResourceManager::class, qualifier, parameters)
}
