/*
 * Read-only record of one retailer product image: id, URL, and creation and update timestamps, all
 * nullable.
 */
package cache

data class RetailerProductImages(
    val id: String?,
    val url: String?,
    val created_at: String?,
    val updated_at: String?
)
