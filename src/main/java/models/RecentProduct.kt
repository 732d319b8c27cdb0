/*
 * Holds a product record whose string fields round-trip through the shared JSON format and whose
 * ltkProductId drives wish lookups and changes. The four nested objects are transient, so they
 * never reach the JSON and always come back as fresh defaults.
 */
package models

import cache.CacheData
import common.Repo
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Serializable
data class RecentProduct(
    var id: String? = "",
    @SerialName("retailer_product_reference_id")
    var retailerProductReferenceId: String?= "",
    @SerialName("profile_id")
    var profileId: String? = "",
    @SerialName("ltk_product_id")
    var ltkProductId: String? = "",
   @SerialName("rstyle_link")
    var rstyleLink: String?= "",
    @SerialName("date_created")
    var dateCreated: String? = "",
    var source: String? = "",
    @Transient
    var retailerProductReference: RetailerProductReference = RetailerProductReference(),
    @Transient
    var retailerProduct: RetailerProduct = RetailerProduct(),
    @Transient
    var rvProduct: RvProduct = RvProduct(),
    @Transient
    var retailerProductImage: RetailerProductImage = RetailerProductImage()
): KoinComponent {
    /**
     * Resolved lazily from Koin on first access, so Koin must be started before wish or unWish
     * runs.
     */
    private val repo: Repo by inject()
    fun toJsonString (): String {
        return format.encodeToString(this)
    }

    /**
     * Decodes into a temporary object and copies each field onto this instance, so references to
     * it stay valid; the transient fields are overwritten with the decoded defaults.
     */
    fun fromJsonString(jsonString: String) {
        val product: RecentProduct = format.decodeFromString(jsonString)
        id = product.id
        retailerProductReferenceId = product.retailerProductReferenceId
        profileId = product.profileId
        ltkProductId = product.ltkProductId
        rstyleLink = product.rstyleLink
        dateCreated = product.dateCreated
        source = product.source
        retailerProductReference = product.retailerProductReference
        retailerProduct = product.retailerProduct
        rvProduct = product.rvProduct
        retailerProductImage = product.retailerProductImage
    }
    /**
     * Null means no ltkProductId was set, not that the product lacks a wish.
     */
    fun hasWish(): Boolean? {
        return ltkProductId?.let { CacheData.wishes.hasWish(it) }
    }

    /**
     * Silently does nothing when ltkProductId is null; unWish behaves the same.
     */
    suspend fun wish() {
        ltkProductId?.let { repo.addWish(it) }
    }

    suspend fun unWish() {
        ltkProductId?.let { repo.removeWish(it) }
    }
}
