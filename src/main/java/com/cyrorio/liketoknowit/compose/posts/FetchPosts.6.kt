/*
 * Defines a Koin component class holding three private mutable fields, each starting at a default
 * value.
 */
package com.cyrorio.liketoknowit.compose.posts

import org.koin.core.component.KoinComponent

class FetchPosts(
) : KoinComponent {
    private var sizeBefore: Int = 0
    private var interestId: String? = null
    private var useSingleInterestEntryPoint: Boolean = false

}
