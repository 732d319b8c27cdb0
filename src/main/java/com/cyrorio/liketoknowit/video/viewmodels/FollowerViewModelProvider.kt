/*
 * Acts as a no-argument factory that fetches a FollowerViewModel from Koin each time it is
 * invoked, choosing where to look from the component it was built with.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FollowerViewModelProvider(

    private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?

) : Function0<FollowerViewModel> {

    override fun invoke() : FollowerViewModel {

        // A scoped component resolves from its own scope, and any other component falls back to
        // Koin's root scope.
        val scope = if (component is KoinScopeComponent){

            component.scope }

        else{
            component.getKoin().scopeRegistry.rootScope
        }

        return scope.get<FollowerViewModel>(FollowerViewModel::class, qualifier, parameters) }
}
