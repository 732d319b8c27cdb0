/*
 * Gives every post of the spanned grid the content type null, so all of its items share one type.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import models.PostV3

class ShowGridSpannedPostContentType(
    private val items: List<PostV3>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        // Index access kept so an out-of-range index still throws.
        items[i]
        return null
    }
}
