/*
 * Supplies view-model creation extras from the given producer, falling back to the activity's
 * defaults when the producer is null.
 */
package com.cyrorio.liketoknowit

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CheckEmailStatusExtrasProducer(
    private val extrasProducer: (Function0<CreationExtras>)?,
    private val activity: ComponentActivity,
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
