/*
 * Maps folder orders to API parameters; the minus-prefixed values are exactly the ones that set
 * useDescendingMeta.
 */
package com.cyrorio.liketoknowit.enums

/**
 * Sort orders of the creator's folders. [stringValue] is the API's sort parameter; a descending
 * sort pages with the cursor as the "before" id ([useDescendingMeta]).
 */
enum class FetchPublisherSortBy(val stringValue: String, val useDescendingMeta: Boolean) {
    NAME("name", false),
    NAME_DESCENDING("-name", true),
    DATE_DESCENDING("-created_at", true),
}
