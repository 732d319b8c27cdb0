/*
 * One product row with title, description, brand and string timestamps, every field nullable.
 */
package cache

data class RvProducts (
    val id: String?,
    val title: String?,
    val description: String?,
    val brand: String?,
    val created_at: String?,
    val updated_at: String?,
    )
