/*
 * Turns the server's match strings into ExactSimilar in any letter case, e.g. "Similar" gives
 * SIMILAR; null or any other string gives OPT_OUT.
 */
package com.cyrorio.liketoknowit.publisher_flow.model

/**
 * How a product in a post matches the item shown: the exact item, a similar one, or opted out of
 * the distinction. The server sends the names in lower case ("exact", "similar", "opt_out").
 */
enum class ExactSimilar {
    EXACT,
    SIMILAR,
    OPT_OUT
}

/**
 * The match type for a server value, in any letter case; a missing or unknown value is OPT_OUT.
 */
fun getExactSimilar(matching: String?): ExactSimilar =
    ExactSimilar.entries.firstOrNull { it.name.equals(matching, ignoreCase = true) } ?: ExactSimilar.OPT_OUT

/**
 * Without its own JVM name, this extension would clash with the function above, since both compile
 * to a static method taking a String.
 */
@JvmName("toExactSimilar")
fun String?.getExactSimilar(): ExactSimilar = getExactSimilar(this)
