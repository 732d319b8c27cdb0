/*
 * Contract for an adapter that replaces its whole data set of type T in a single update call.
 */
package com.cyrorio.liketoknowit.utilities

/** An adapter that takes a new data set as a whole. */
interface Updatable<T> {
    fun update(data: T)
}
