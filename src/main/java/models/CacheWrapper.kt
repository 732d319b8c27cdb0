/*
 * Pairs cached data of any type with its time-to-live value.
 */
package models

data class CacheWrapper(
    val timeToLive: TimeToLive = TimeToLive(""),
    val data: Any? = null,
)
