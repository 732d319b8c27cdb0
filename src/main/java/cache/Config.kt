/*
 * Read-only pair of a nullable key and a nullable value, with generated equality and copy.
 */
package cache

data class Config(
    val key: String?,
    val value_: String?
)
