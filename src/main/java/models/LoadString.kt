/*
 * Pairs a string with a TimeToLive, and only the TimeToLive can be reassigned after construction.
 */
package models

data class LoadString(
    val string: String = "",
    var timeToLive: TimeToLive = TimeToLive("")
)
