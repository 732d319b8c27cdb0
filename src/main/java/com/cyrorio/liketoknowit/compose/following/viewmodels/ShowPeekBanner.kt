/*
 * Sets showNewPostsBanner to true to request the new-posts banner.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

fun FollowingScreenVM.showPeekBanner() {
    showNewPostsBanner.value = true
}
