/*
 * Carries the optional filters, post id and context from a watch deeplink.
 */
package com.cyrorio.liketoknowit.watch

data class WatchDeeplinkParams(
    val location: String?,
    val interest: String?,
    val postId: String?,
    val contextJson: String?
)
