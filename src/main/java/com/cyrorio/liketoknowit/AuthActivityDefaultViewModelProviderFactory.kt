/*
 * Gives deferred access to the activity's default ViewModelProvider.Factory, reading the property
 * on each invoke rather than at construction.
 */
package com.cyrorio.liketoknowit

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

import kotlin.jvm.functions.Function0

class AuthActivityDefaultViewModelProviderFactory(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
