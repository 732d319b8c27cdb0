/*
 * Resolves an LtkViewerViewModel from Koin each time the function object is called, so callers can
 * hold this lazy supplier instead of an instance.
 */
package com.cyrorio.liketoknowit.discover.model

import com.cyrorio.liketoknowit.ltkviewer.LtkViewerViewModel

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LtkViewerViewModelLookup(private val owner: KoinComponent, private val qualifier: Qualifier? = null, private val parameters: ParametersDefinition? = null) :
    () -> LtkViewerViewModel {

    override fun invoke(): LtkViewerViewModel {
        // An owner that has its own Koin scope resolves from that scope; any other owner falls
        // back to the global root scope.
        val scope = (owner as? KoinScopeComponent)?.scope ?: owner.getKoin().scopeRegistry.rootScope
        return scope.get(LtkViewerViewModel::class, qualifier, parameters)
    }

}
