/*
 * Holds one localized value with its type, locale and key, every field nullable.
 */
package cache

data class StaticLocalization(
    val type: String?,
    val locale: String?,
    val key: String?,
    val value_: String?)
