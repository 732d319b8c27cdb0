/*
 * Adds a login screen hint to a parameter map, mutating and returning it for chaining.
 */
package com.cyrorio.liketoknowit.account.auth0.helpers

fun MutableMap<String, String>.withSessionRefreshScreenHint(): MutableMap<String, String> {
    val refreshScreenHintKey = "screen_hint"
    val refreshScreenHintValue = "login"

    this[refreshScreenHintKey] = refreshScreenHintValue

    return this
}
