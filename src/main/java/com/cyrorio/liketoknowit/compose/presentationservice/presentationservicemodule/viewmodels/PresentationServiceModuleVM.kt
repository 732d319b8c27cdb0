/*
 * Pairs one presentation service module with a Compose state flag that starts true, so readers
 * recompose when it changes.
 */
package com.cyrorio.liketoknowit.compose.presentationservice.presentationservicemodule.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import models.presentationservice.PresentationServiceModule

class PresentationServiceModuleVM (val module: PresentationServiceModule) {
    val isLoading: MutableState<Boolean> = mutableStateOf(true)
}
