/*
 * Resolves an AppVisibilityTracker from Koin each time it is invoked, passing the stored qualifier
 * and parameters, so it can act as a deferred provider for the tracker.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import com.cyrorio.liketoknowit.video.core.AppVisibilityTracker

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AppVisibilityTrackerLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> AppVisibilityTracker {
    override fun invoke(): AppVisibilityTracker {
        // A KoinScopeComponent's own scope takes precedence; any other component resolves from
        // Koin's root scope.
        val scope = (component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope

        return scope.get<AppVisibilityTracker>(
            clazz = AppVisibilityTracker::class,
            qualifier = qualifier,
            parameters = parameters,
        )
    }
}
