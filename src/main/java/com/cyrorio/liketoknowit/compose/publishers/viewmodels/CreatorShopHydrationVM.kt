package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.publisher_flow.createpost.Post

/** Pinned posts sorted by pinnedAt descending, then unpinned posts in original order. */
fun orderedPinnedFirst(posts: List<Post?>): List<Post?> {
    // Null posts and blank pinnedAt both count as unpinned, keeping their input order.
    val (pinned, unpinned) = posts.partition { !it?.pinnedAt.isNullOrBlank() }
    // pinnedAt is compared as a string, so descending order is lexical.
    return pinned.sortedByDescending { it?.pinnedAt } + unpinned
}
