/*
 * Resolves a Repo from Koin when invoked, using the component's scope if it is scope-aware and the
 * root scope otherwise.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import common.Repo
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class RepoProvider (

    private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?

) : Function0<Repo> {

    override fun invoke() : Repo {

        val scope = if (component is KoinScopeComponent){

            component.scope }

            else{
                component.getKoin().scopeRegistry.rootScope
             }

        // A null qualifier selects the unqualified definition, and null parameters pass nothing to
        // its constructor.
        return scope.get<Repo>(Repo::class, qualifier, parameters) }
}
