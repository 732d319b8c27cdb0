/*
 * Resolves the SplashScreenVM from Koin every time it is invoked, so callers hold a deferred
 * lookup rather than an instance.
 */
package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.compose.splash.SplashScreenVM
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class SplashScreenVMProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?):
        Function0<SplashScreenVM> {
    override fun invoke(): SplashScreenVM {
        // Scope choice: a KoinScopeComponent's own scope when present, otherwise the root scope of
        // its Koin instance.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(SplashScreenVM::class, qualifier, parameters)
    }
}
