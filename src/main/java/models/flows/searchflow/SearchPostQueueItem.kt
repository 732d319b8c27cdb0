/*
 * Holds the parameters of one queued post search request.
 */
package models.flows.searchflow

data class SearchPostQueueItem(
    val searchQuery: String,
    val appVersion: String,
    val page: Int,
    val limit: Int
)
