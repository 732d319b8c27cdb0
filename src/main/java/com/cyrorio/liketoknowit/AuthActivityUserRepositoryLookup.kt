/*
 * Resolves a UserRepository from the Koin scope of the given ComponentCallbacks on each invoke.
 */
package com.cyrorio.liketoknowit

import android.content.ComponentCallbacks

import com.cyrorio.liketoknowit.account.UserRepository

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AuthActivityUserRepositoryLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Lambda<UserRepository>(0), Function0<UserRepository> {
    /**
     * The lookup runs at call time, not at construction, so a missing or failing definition throws
     * from invoke, and the stored qualifier and parameters are reused for every call.
     */
    override fun invoke(): UserRepository =
        callbacks.getKoinScope().get<UserRepository>(qualifier = qualifier, parameters = parameters)
}
