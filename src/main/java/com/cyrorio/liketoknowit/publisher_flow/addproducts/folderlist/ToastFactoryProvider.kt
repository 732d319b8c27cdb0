package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.content.ComponentCallbacks

import com.cyrorio.liketoknowit.utilities.ToastFactory

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ToastFactoryProvider(private val component: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<ToastFactory> {
    /**
     * Every invoke resolves ToastFactory anew from component's Koin scope, passing qualifier and
     * parameters through unchanged.
     */
    override fun invoke(): ToastFactory {
        return component.getKoinScope().get(ToastFactory::class, qualifier, parameters)
    }
}
