/*
 * Holds private flags and a Meta value as fetch state, inside a Koin component class.
 */
package com.cyrorio.liketoknowit.compose.posts

import models.Meta
import org.koin.core.component.KoinComponent

class FetchPosts : KoinComponent {
    /**
     * Fixed at false, because a val cannot be reassigned.
     */
    private val alsoFetchProducts = false
    private var isBanditMode = false
    private var meta: Meta = Meta()
    private var isFirstFetch = false
    private var uncachedEmptyFirstPageConfirmed = false

}
