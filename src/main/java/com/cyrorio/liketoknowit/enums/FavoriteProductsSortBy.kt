/*
 * Pairs each order the saved products can take with the field and direction sent to the API.
 */
package com.cyrorio.liketoknowit.enums

/** Sort orders of the saved products: [value] is the API's sort field, [ascDesc] its order. */
enum class FavoriteProductsSortBy(val value: String, val ascDesc: AscDesc) {
    DATE("created_at", AscDesc.ASC),
    DATE_DESCENDING("created_at", AscDesc.DESC),
    DATE_UPDATED_DESCENDING("updated_at", AscDesc.DESC),
    SALES_FIRST("sales_first", AscDesc.DESC),
    MOST_RELEVANT("most_relevant", AscDesc.DESC);

    enum class AscDesc(val value: String) {
        ASC("asc"),
        DESC("desc");

        /**
         * Returns the raw word, so a direction formats straight into a request; for example, DESC
         * prints "desc".
         */
        override fun toString(): String = value
    }
}
