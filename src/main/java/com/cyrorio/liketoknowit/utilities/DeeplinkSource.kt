/*
 * Holds the current deep link source; the field is volatile, so a value set on one thread is seen
 * on the others.
 */
package com.cyrorio.liketoknowit.utilities

/** The source of the deep link that opened the app, sent with the tracking events while set. */
object DeeplinkSource {
    @Volatile
    var deeplinkSource: String? = null

    @JvmName("deeplinkSourceOf")
    fun getDeeplinkSource(): String? = deeplinkSource
}
