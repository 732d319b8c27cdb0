/*
 * Pairs each platform option with the comma-separated string held in queryValue.
 */
package models.creatoranalytics.modern

enum class CreatorAnalyticsPlatforms(val queryValue: String) {
    RS_AND_LTK("rs,ltk")
}
