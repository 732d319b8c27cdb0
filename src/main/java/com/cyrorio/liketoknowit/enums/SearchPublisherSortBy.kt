/*
 * Both entries sort on the same field, and DATE_DESCENDING differs only by the leading minus.
 */
package com.cyrorio.liketoknowit.enums

/** Sort orders of a search in the creator's favorites; [value] is the API's sort parameter. */
enum class SearchPublisherSortBy(val value: String) {
    DATE("created_at"),
    DATE_DESCENDING("-created_at"),
}
