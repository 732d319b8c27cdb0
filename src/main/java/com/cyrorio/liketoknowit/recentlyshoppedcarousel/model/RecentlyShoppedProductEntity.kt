package com.cyrorio.liketoknowit.recentlyshoppedcarousel.model

import com.google.gson.annotations.SerializedName

/**
 * A product the user went to a retailer for, the row of the "recent_product" table.
 */
class RecentlyShoppedProductEntity(
    @SerializedName("id") var id: String = "",
    @SerializedName("retailer_product_reference_id") var retailerProductReferenceId: String? = null,
    @SerializedName("profile_id") var profileId: String? = null,
    @SerializedName("ltk_product_id") var ltkProductId: String? = null,
    @SerializedName("rstyle_link") var rstyleLink: String? = null,
    @SerializedName("date_created") var dateCreated: String? = null,
    @Transient var cAt: Long? = null,
    @SerializedName("source") var source: String? = null,
)
