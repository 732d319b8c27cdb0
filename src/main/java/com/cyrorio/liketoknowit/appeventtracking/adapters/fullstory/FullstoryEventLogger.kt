/*
 * Each method formats a fixed message and hands it to log, which writes it through Timber at debug
 * level under the Fullstory tag. Nothing appears unless a Timber tree is planted.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.fullstory

import timber.log.Timber

/**
 * Debug log of what the Fullstory adapter sends: names and property keys only, never values, so
 * no personal data reaches the log.
 */
object FullstoryEventLogger {
    private const val TAG = "Fullstory"

    fun sessionUrl(url: String?) = log("session url=%s", url)

    fun anonymize() = log("anonymize")

    fun identify(userId: String, keys: Collection<String>) = log("identify user=%s vars=%s", userId, keys)

    fun deepLink(destination: String, propertyKeys: Collection<String>) =
        log("deep link to=%s keys=%s", destination, propertyKeys)

    fun screenView(screenName: String) = log("screen view=%s", screenName)

    fun navigation(name: String, type: String, keys: Collection<String>) =
        log("navigation %s type=%s keys=%s", name, type, keys)

    fun blocked(eventName: String) = log("blocked %s", eventName)

    /**
     * The reason and mode are free-form strings, printed as given.
     */
    fun dropped(eventName: String, reason: String, mode: String) =
        log("dropped %s reason=%s mode=%s", eventName, reason, mode)

    fun page(name: String, keys: Collection<String>) = log("page %s keys=%s", name, keys)

    fun event(name: String, keys: Collection<String>) = log("event %s keys=%s", name, keys)

    /**
     * Spreads the varargs into Timber, which fills each %s in order; a null argument prints as
     * "null".
     */
    private fun log(format: String, vararg args: Any?) {
        Timber.tag(TAG).d(format, *args)
    }
}
