/*
 * Lets callers resolve PublishersRepository lazily through Koin by calling this object as a
 * function; the qualifier and parameters are captured once and reused on every call.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.publishers.PublishersRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Resolves PublishersRepository from the component's own scope, or from the root scope otherwise **/
class GlobalSearchViewModelPublishersRepositoryInjector(
    val component: KoinComponent,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : () -> PublishersRepository {

    override fun invoke(): PublishersRepository {
        // The root scope is used when the component is a plain KoinComponent without a scope of
        // its own.
        return if (component is KoinScopeComponent) component.scope.get<PublishersRepository>(PublishersRepository::class, qualifier, parameters)
        else component.getKoin().scopeRegistry.rootScope.get<PublishersRepository>(PublishersRepository::class, qualifier, parameters)
    }
}
