/*
 * Resolves the Auth0ViewModel from Koin on each invoke, so the lookup waits until a caller
 * actually asks for it.
 */
package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.account.auth0.viewmodels.Auth0ViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class SplashAuth0ViewModelProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?): Function0<Auth0ViewModel> {
    override fun invoke(): Auth0ViewModel {
        // A KoinScopeComponent reads from its own scope; other components fall back to the root
        // scope of their Koin instance.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(Auth0ViewModel::class, qualifier, parameters)
    }
}
