/*
 * Holds the tab states and tap listener that CustomTabsComposable reads and calls.
 */
package com.cyrorio.liketoknowit.customcontrols.customtabs

import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.basecontrols.customtab.CustomTabVM

class CustomTabsVM {

    var tabs: MutableList<MutableState<CustomTabVM>> = ArrayList()
    /**
     * Defaults to doing nothing.
     */
    var onTabSelect: ((index: Int, vm: MutableState<CustomTabVM>) -> Unit) = { index, vm ->

    }

}
