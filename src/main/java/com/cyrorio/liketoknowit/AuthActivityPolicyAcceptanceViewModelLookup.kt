/*
 * Resolves a PolicyAcceptanceViewModel from the Koin scope of the given ComponentCallbacks
 * whenever it is invoked.
 */
package com.cyrorio.liketoknowit

import android.content.ComponentCallbacks

import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptanceViewModel

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AuthActivityPolicyAcceptanceViewModelLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Lambda<PolicyAcceptanceViewModel>(0), Function0<PolicyAcceptanceViewModel> {
    /**
     * This goes through scope.get, not through a ViewModelStore, so the instance's lifetime
     * follows its Koin definition, and each invoke performs a fresh lookup with the stored
     * qualifier and parameters.
     */
    override fun invoke(): PolicyAcceptanceViewModel =
        callbacks.getKoinScope().get<PolicyAcceptanceViewModel>(qualifier = qualifier, parameters = parameters)
}
