/*
 * Resolves a WatchLastPlayedVideoCache from Koin each time the function object is invoked, using
 * the stored qualifier and parameters.
 */
package com.cyrorio.liketoknowit.watch

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WatchTabRootVMInjectWatchLastPlayedVideoCache(
            private val component: KoinComponent,
            private val qualifier: Qualifier?,
            private val parameters: (() -> ParametersHolder)?
        ) : () -> WatchLastPlayedVideoCache {
            /**
             * The lookup scope is chosen on each call: the component's own scope if it is a
             * KoinScopeComponent, otherwise the root scope of its Koin instance.
             */
            override fun invoke(): WatchLastPlayedVideoCache =
                (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
                    .get(WatchLastPlayedVideoCache::class, qualifier, parameters)
        }
