/*
 * Contract for a tab screen: a callback on tab selection plus a reset hook.
 */
package com.cyrorio.liketoknowit.compose.navigation.interfaces

interface ITabScreen {
    fun onTabSelected()
    fun reset()

}
