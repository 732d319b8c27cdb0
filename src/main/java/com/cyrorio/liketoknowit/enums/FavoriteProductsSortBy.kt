package com.cyrorio.liketoknowit.enums

/**
 * Orders of the saved products: [value] is the field the wishes API sorts by and [ascDesc] the
 * direction.
 */
enum class FavoriteProductsSortBy(val value: String, val ascDesc: AscDesc) {
    DATE("created_at", AscDesc.ASC),
    DATE_DESCENDING("created_at", AscDesc.DESC),
    DATE_UPDATED_DESCENDING("updated_at", AscDesc.DESC),
    /** Biggest price drop first (the change is negative for a drop). */
    SALES_FIRST("price_percent_change", AscDesc.ASC),
    MOST_RELEVANT("relevance", AscDesc.DESC);

    enum class AscDesc(val value: String) {
        ASC("asc"),
        DESC("desc"),
    }
}
