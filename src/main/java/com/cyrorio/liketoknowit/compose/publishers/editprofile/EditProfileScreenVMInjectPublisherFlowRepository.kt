/*
 * Lazily resolves the PublisherFlowRepository from Koin when invoked: a KoinScopeComponent uses
 * its own scope, and any other component uses the root scope of its Koin instance.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class EditProfileScreenVMInjectPublisherFlowRepository(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> PublisherFlowRepository? {
    @Suppress("RedundantNullableReturnType")
    override fun invoke(): PublisherFlowRepository? {
        val component = thisInject
        // Each invoke looks the repository up again; qualifier and parameter factory pass
        // unchanged to get, which throws if nothing matches.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get<PublisherFlowRepository>(
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
