/*
 * Supplies a DraftDataViewModel from Koin on demand as a Function0, so the lookup waits until the
 * value is actually needed.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb

import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel

import kotlin.jvm.functions.Function0

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DraftDataViewModelProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<DraftDataViewModel> {
    override fun invoke(): DraftDataViewModel {
        component.run {
            // Each call performs a fresh lookup against the component's scope or the root scope,
            // so whether repeated calls share an instance depends on how the definition is
            // registered.
            return (if (this is KoinScopeComponent) scope else getKoin().scopeRegistry.rootScope).get<DraftDataViewModel>(qualifier, parameters)
        }
    }
}
