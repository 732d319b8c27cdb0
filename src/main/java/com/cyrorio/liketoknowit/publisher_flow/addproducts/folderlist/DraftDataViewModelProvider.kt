/*
 * Supplies a DraftDataViewModel from the given component's Koin scope on each invoke, passing the
 * qualifier and parameters through unchanged; nothing is cached, so callers that need one instance
 * should keep the result.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.content.ComponentCallbacks

import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DraftDataViewModelProvider(private val component: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<DraftDataViewModel> {
    override fun invoke(): DraftDataViewModel {
        return component.getKoinScope().get(DraftDataViewModel::class, qualifier, parameters)
    }
}
