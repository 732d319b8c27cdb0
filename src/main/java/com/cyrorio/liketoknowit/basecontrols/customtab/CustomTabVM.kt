/*
 * Keeps one tab's text, selected flag and highlight flag in Compose state objects, so writes
 * through the setters recompose any readers; index is a plain Int and is not observed.
 */
package com.cyrorio.liketoknowit.basecontrols.customtab

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class CustomTabVM(
    var text: MutableState<String> = mutableStateOf(""),
    var selected: MutableState<Boolean> = mutableStateOf(false),
    var showHighlight:MutableState<Boolean> = mutableStateOf(false),
    var index: Int = -1
){
    fun setSelected(_selected: Boolean)
    {
        selected.value = _selected
    }
    fun showHighlight(_showHighlight:Boolean)
    {
        showHighlight.value = _showHighlight
    }
    fun setText(_text:String)
    {
        text.value = _text
    }
}
