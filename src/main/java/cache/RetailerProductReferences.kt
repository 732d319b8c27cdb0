/*
 * One row linking a retailer product to a profile and an image, every field nullable.
 */
package cache

data class RetailerProductReferences (
    val id: String?,
    val retailer_product_id: String?,
    val profile_id: String?,
    val retailer_product_image_id: String?
    )
