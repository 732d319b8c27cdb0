/*
 * Read-only record of one recent product: its id, retailer and LTK product references, profile id,
 * link, creation date and source, all nullable.
 */
package cache

data class RecentProducts (
    val id: String?,
    val retailer_product_reference_id: String?,
    val profile_id: String?,
    val ltk_product_id: String?,
    val rstyle_link: String?,
    val date_created: String?,
    val source: String?,
)
