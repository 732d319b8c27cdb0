/*
 * One retailer product row, every field nullable; price, currency and timestamps stay plain
 * strings.
 */
package cache

/**
 * Generated equals and hashCode compare the image id bytes by reference, not content.
 */
data class RetailerProducts (
    val id: String?,
    val retailer_product_id: String?,
    val product_id: String?,
    val retailer_product_image_ids: ByteArray?,
    val sku: String?,
    val title: String?,
    val description: String?,
    val url: String?,
    val price: String?,
    val currency: String?,
    val created_at: String?,
    val updated_at: String?,
    )
