/*
 * Helpers for staggered grids of posts: item keys, removing repeated posts, and a check of whether
 * a throwable's cause chain holds an IllegalArgumentException raised inside the lazy staggered
 * grid package.
 */
package com.cyrorio.liketoknowit.compose.lazystaggered

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

/**
 * Key of a staggered grid item: its position and its post id, so two items never share a key
 * even when a post turns up twice.
 */
fun staggeredItemKey(index: Int, postId: String?): String = "$index:${postId.orEmpty()}"

/**
 * The posts without repeats of an LTK id, the first copy kept in place; posts with a blank id
 * are all kept.
 */
fun List<LtkWithPublisher>.distinctByLtkId(): List<LtkWithPublisher> {
    val seen = HashSet<String>()
    // seen.add returns false for an id already seen, so later copies are dropped. Example: ids a,
    // b, a, blank, blank keep a, b, blank, blank.
    return filter { it.ltk.id.isBlank() || seen.add(it.ltk.id) }
}

@JvmName("distinctByLtkIdOf")
fun distinctByLtkId(list: List<LtkWithPublisher>): List<LtkWithPublisher> = list.distinctByLtkId()

/**
 * Recognises the IllegalArgumentException that the lazy staggered grid throws, anywhere in a
 * crash's chain of causes.
 */
object StaggeredGridIaeFingerprint {
    private const val STAGGERED_GRID_PACKAGE = "androidx.compose.foundation.lazy.staggeredgrid"

    fun chainContainsStaggeredGridIAE(throwable: Throwable): Boolean {
        // Stops the walk if a cause chain loops back on itself, which would otherwise run forever.
        val visited = HashSet<Throwable>()
        var current: Throwable? = throwable
        while (current != null && visited.add(current)) {
            // Subclasses of IllegalArgumentException count too. A single frame from the package in
            // the exception's own stack trace is enough.
            if (current is IllegalArgumentException &&
                current.stackTrace.any { it.className.startsWith(STAGGERED_GRID_PACKAGE) }
            ) {
                return true
            }
            current = current.cause
        }
        return false
    }
}
