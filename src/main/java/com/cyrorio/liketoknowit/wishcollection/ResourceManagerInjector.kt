/*
 * Hands out the ResourceManager held in Koin through a plain function call, resolving it afresh
 * from the supplied component's scope on each invocation.
 */
package com.cyrorio.liketoknowit.wishcollection

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder

class ResourceManagerInjector(val component: KoinComponent,val qualifier: org.koin.core.qualifier.Qualifier?,val parameters: (() -> ParametersHolder)?): () -> com.cyrorio.liketoknowit.utilities.ResourceManager {
    override operator fun invoke(): com.cyrorio.liketoknowit.utilities.ResourceManager {
        // The qualifier and parameters may both be null, and then the default definition is
        // resolved without arguments.
        return  (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
        .get<com.cyrorio.liketoknowit.utilities.ResourceManager>(com.cyrorio.liketoknowit.utilities.ResourceManager::class,qualifier,parameters)
    }

}
