/*
 * Looks up the PolicyAcceptanceViewModel in Koin each time it is invoked, so resolution is
 * deferred until the caller first needs it.
 */
package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptanceViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class SplashPolicyAcceptanceViewModelProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?):
        Function0<PolicyAcceptanceViewModel> {
    override fun invoke(): PolicyAcceptanceViewModel {
        // A component with its own Koin scope is searched there; any other component is served
        // from the root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // The qualifier and parameters given at construction go to Koin unchanged.
        return scope.get(PolicyAcceptanceViewModel::class, qualifier, parameters)
    }
}
