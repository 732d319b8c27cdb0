/*
 * Single-method callback contract for asking a screen to reload.
 */
package com.cyrorio.liketoknowit.feed.following.delegates

/**
 * Asked to reload its data, for example after a pull to refresh.
 */
interface RequestDataRefreshDelegate {
    fun requestDataRefresh()
}
