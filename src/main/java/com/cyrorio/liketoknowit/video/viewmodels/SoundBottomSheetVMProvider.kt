/*
 * Acts as a deferred getter for SoundBottomSheetVM: nothing is looked up until invoke, which asks
 * Koin for the instance in the component's scope or the root scope.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SoundBottomSheetVMProvider(

    private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?

) : Function0<SoundBottomSheetVM> {

    override fun invoke() : SoundBottomSheetVM {

        // The scope is read on every call rather than captured at construction.
        val scope = if (component is KoinScopeComponent){

            component.scope }

        else{
            component.getKoin().scopeRegistry.rootScope
        }

        return scope.get<SoundBottomSheetVM>(SoundBottomSheetVM::class, qualifier, parameters) }
}
