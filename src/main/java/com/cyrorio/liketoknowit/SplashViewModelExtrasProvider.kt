/*
 * Returns creation extras from the given producer when one is set, and otherwise the activity's
 * default extras.
 */
package com.cyrorio.liketoknowit

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

private class SplashViewModelExtrasProvider(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity):
        Function0<CreationExtras> {
    override fun invoke(): CreationExtras = extrasProducer?.let { it() } ?: activity.defaultViewModelCreationExtras
}
