/*
 * Keeps private fetch state, starting at false or zero: an end flag, a retry deadline and a retry
 * count.
 */
package com.cyrorio.liketoknowit.compose.posts

import org.koin.core.component.KoinComponent

class FetchPosts : KoinComponent {

    private var banditReachedEnd = false
    private var emptyRetryDeadlineElapsedRealtimeMs: Long = 0L
    private var firstFetchEmptyRetryCount: Int = 0

}
