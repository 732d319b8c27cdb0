/*
 * IFollowingType declares these same two methods without extending this.
 */
package com.cyrorio.liketoknowit.compose.following.interfaces

/** A screen whose content can be reloaded, and whose running reload can be stopped. */
interface IRefreshScreen {
    fun refreshScreen()
    fun cancelRefresh()
}
