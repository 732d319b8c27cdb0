/*
 * Sort options for top performers, each holding a lowercase queryValue string.
 */
package models.creatoranalytics.modern

enum class TopPerformersSortOrder(val queryValue: String) {
    GMV("gmv"),
    COMMISSIONS("commissions"),
    CLICKS("clicks")
}
