/*
 * Keeps one mutable cursor that callers read and overwrite page by page. Because init is a lambda
 * property, it is invoked as init().
 */
package com.cyrorio.liketoknowit.compose.following.pagination

/**
 * The paging of an activities feed: [next] is the cursor of the next page (null before the first
 * page and after the last one); [init] starts the feed over from its first page.
 */
class ActivitiesPagination {
    var next: String? = null

    val init: () -> Unit = {
        next = null
    }
}

/** A new activities feed paging, at its first page. */
fun activitiesPagination(): ActivitiesPagination = ActivitiesPagination()
