/*
 * Holds the sheet's header, description and action-button texts as Compose MutableState, starting
 * at -1 or null, so a write recomposes any reader, plus two click hooks that do nothing until
 * assigned.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.bottomsheets

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import org.koin.core.component.KoinComponent

class VideoConfirmationBottomSheetVM : KoinComponent {
    val bottomSheetHeaderRecId = mutableStateOf(-1)
    val bottomSheetHeaderDescriptionRecId = mutableStateOf(-1)
    val bottomSheetHeaderDescriptionString: MutableState<String?> = mutableStateOf(null)
    val bottomSheetActionButtonTextRecId = mutableStateOf(-1)
    var onCloseButtonClicked: () -> Unit = { }
    var onActionButtonClicked: () -> Unit = { }
}
