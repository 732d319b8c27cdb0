/*
 * Adds an extension that looks up a LinkNinjaViewModel in the receiver's Koin scope, forwarding
 * the optional qualifier and parameters to the lookup.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal fun ComponentCallbacks.injectLinkNinjaViewModel(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null)
        : LinkNinjaViewModel {
    return getKoinScope().get(qualifier = qualifier, parameters = parameters)
}
