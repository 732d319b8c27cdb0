/*
 * Adapts a key function that takes an index and a post to the index-only key function a lazy grid
 * calls.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import models.PostV3

class ShowGridSpannedPostKey(
    private val key: (Int, PostV3) -> Any,
    private val items: List<PostV3>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
