/*
 * Binds one publisher to the tap callback, so that each call forwards that publisher to
 * onCreatorTapped.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.publishers.model.Publisher

internal class PublisherTapAction(
    private val onCreatorTapped: (Publisher) -> Unit,
    private val publisher: Publisher
) : () -> Unit {
    override fun invoke() { onCreatorTapped(publisher) }
}
