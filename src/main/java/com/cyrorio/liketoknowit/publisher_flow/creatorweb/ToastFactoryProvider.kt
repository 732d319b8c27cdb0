/*
 * Lazily fetches the ToastFactory from Koin: invoking it looks the type up in the component's
 * scope, or in the root scope when the component is not scoped.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb

import com.cyrorio.liketoknowit.utilities.ToastFactory

import kotlin.jvm.functions.Function0

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ToastFactoryProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<ToastFactory> {
    override fun invoke(): ToastFactory {
        component.run {
            // The lookup is repeated on every invocation rather than cached here.
            return (if (this is KoinScopeComponent) scope else getKoin().scopeRegistry.rootScope).get<ToastFactory>(qualifier, parameters)
        }
    }
}
