/*
 * Supplies the CreationExtras for a ViewModel lookup: the caller's producer when one was given,
 * otherwise the activity's defaults.
 */
package com.cyrorio.liketoknowit

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

import kotlin.jvm.functions.Function0

class AuthActivityCreationExtras(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    /**
     * The fallback applies only when no producer was passed, because the producer's result type is
     * non-null.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
