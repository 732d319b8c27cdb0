/*
 * Each invoke call fetches a Repo from the component's Koin scope, so an instance can serve as a
 * `() -> Repo` provider.
 */
package com.cyrorio.liketoknowit

import android.content.ComponentCallbacks

import common.Repo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Koin lookup for [Repo] in the scope of [callbacks]. */
class RepoLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<Repo> {
    /**
     * A null qualifier or null parameters resolves the default definition with no injected
     * arguments.
     */
    override operator fun invoke(): Repo = callbacks.getKoinScope().get(qualifier, parameters)
}
