/*
 * Normalizing strips blanks and slashes at both ends, and the iOS-style slash is added back
 * afterwards as a separate step.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.fullstory

/**
 * Event names as Fullstory gets them: without surrounding blanks and repeated slashes, and sent
 * with one leading slash, the way the iOS app names them ("/page/feed").
 */
object FullstoryEventNameNormalizer {

    /** "  //page//feed/ " gives "page/feed". */
    fun normalizeEventName(name: String): String =
        name.trim().replace(Regex("/{2,}"), "/").trim('/')

    /**
     * "page/feed" gives "/page/feed"; a name that already starts with a slash is returned as is.
     */
    fun withIosLeadingSlash(name: String): String =
        if (name.startsWith("/")) name else "/$name"
}
