/*
 * Resolves a SoundBottomSheetVM from Koin each time it is invoked, passing the stored qualifier
 * and parameters, so it can act as a deferred provider for it.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SoundBottomSheetVMLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> SoundBottomSheetVM {
    override fun invoke(): SoundBottomSheetVM {
        // A KoinScopeComponent's own scope takes precedence; any other component resolves from
        // Koin's root scope.
        val scope = (component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope

        return scope.get<SoundBottomSheetVM>(
            clazz = SoundBottomSheetVM::class,
            qualifier = qualifier,
            parameters = parameters,
        )
    }
}
