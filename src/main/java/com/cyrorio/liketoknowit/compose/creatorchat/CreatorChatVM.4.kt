/*
 * Holds per-profile paging state that starts empty: a counter at zero, no token, and no further
 * pages.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import org.koin.core.component.KoinComponent

class CreatorChatVM(
    private val profileId: String,
) : KoinComponent {

    private var communityFeedWireIndex = 0

    var nextToken: String? = null

    var hasMorePages = false

}
