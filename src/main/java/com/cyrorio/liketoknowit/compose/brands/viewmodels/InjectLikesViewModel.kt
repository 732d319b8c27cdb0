/*
 * Lazily resolves a LikesViewModel from Koin each time it is invoked, as a no-argument function
 * that can back a lazy or provider.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectLikesViewModel(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<LikesViewModel> {

    override operator fun invoke(): LikesViewModel {
        // A component with its own Koin scope resolves from that scope; any other component uses
        // its Koin instance's root scope.
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }

        return scope.get(LikesViewModel::class, qualifier, parameters)
    }
}
