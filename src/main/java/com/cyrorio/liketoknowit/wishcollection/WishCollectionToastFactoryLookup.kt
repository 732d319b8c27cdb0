/*
 * On every invoke, looks up a ToastFactory in the Koin scope of the given ComponentCallbacks,
 * forwarding the stored qualifier and parameters unchanged. Nothing is resolved when the object is
 * constructed.
 */
package com.cyrorio.liketoknowit.wishcollection

import android.content.ComponentCallbacks

import com.cyrorio.liketoknowit.utilities.ToastFactory

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WishCollectionToastFactoryLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<Any?>  {

    override fun invoke(): Any =
        callbacks.getKoinScope().get(ToastFactory::class, qualifier, parameters)
}
