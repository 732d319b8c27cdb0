/*
 * Wraps one post cell in a tracked composable lambda and runs it at once with the caller's
 * composer. Both grid sections call it from their item content classes. The lambda draws
 * StaggeredGridLtkItemInPostsComposable with the post, its grid position, host as the follow
 * delegate and the tap context.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import com.cyrorio.liketoknowit.compose.favoriteposts.GlobalSearchGridTapContext
import com.cyrorio.liketoknowit.compose.favoriteposts.StaggeredGridLtkItemInPostsComposable
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost

/**
 * One post of a search post grid at grid [position], followed through [host] and tapped with the
 * grid's tap [context]. It takes the composer and change flags explicitly, as the grid's item
 * content classes hand them on.
 */
internal fun SearchPostGridItem(
    host: GlobalSearchScreenHost,
    position: Int,
    ltkWithPublisher: LtkWithPublisher,
    context: GlobalSearchGridTapContext,
    composer: Composer,
    changed: Int,
) {
    // A new lambda with a fixed key is built on every call. The cast lets it be called directly
    // with a composer and flags, as the item content classes do.
    val item = composableLambdaInstance(
        key = 1383652403,
        tracked = true,
        block = @Composable {
            StaggeredGridLtkItemInPostsComposable(
                ltkWithPublisher = ltkWithPublisher,
                index = position,
                followPublisherDelegate = host,
                globalSearchTapContext = context
            )
        },
    ) as (Composer, Int) -> Unit
    // The flags describe the caller's arguments, not the lambda's, so only the force bit is kept.
    item(composer, changed and 0x1)
}
