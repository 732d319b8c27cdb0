/*
 * Defers resolving the LtkWebApiHelper until invoke is called, exposing the Koin lookup as a plain
 * function value.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb

import com.cyrorio.liketoknowit.publisher_flow.api.LtkWebApiHelper

import kotlin.jvm.functions.Function0

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LtkWebApiHelperProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<LtkWebApiHelper> {
    override fun invoke(): LtkWebApiHelper {
        component.run {
            // A non-null qualifier picks among several definitions of the type, and the parameters
            // lambda, when present, supplies arguments to the definition. The scope is chosen the
            // same way as in the other providers.
            return (if (this is KoinScopeComponent) scope else getKoin().scopeRegistry.rootScope).get<LtkWebApiHelper>(qualifier, parameters)
        }
    }
}
