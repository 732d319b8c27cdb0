/*
 * Resolves an Api from Koin lazily, as a function object, using the component's own scope when it
 * has one and the root scope otherwise.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import common.api.Api
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class EditProfileScreenVMInjectApi(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Api? {
    @Suppress("RedundantNullableReturnType")
    override fun invoke(): Api? {
        val component = thisInject
        // Qualifier and parameters pass straight to Koin's get, which throws when no definition
        // matches.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get<Api>(
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
