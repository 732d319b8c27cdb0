/*
 * Adds an extension that retrieves a ToastFactory from the receiver's Koin scope, with the
 * optional qualifier and parameters passed straight through; both default to null.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.content.ComponentCallbacks

import com.cyrorio.liketoknowit.utilities.ToastFactory

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal fun ComponentCallbacks.injectToastFactory(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): ToastFactory {
    return getKoinScope().get(qualifier = qualifier, parameters = parameters)
}
