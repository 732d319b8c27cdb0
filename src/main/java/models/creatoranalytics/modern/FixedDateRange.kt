/*
 * Each range preset has a wire value. Requests must send queryValue, because the constant names
 * are upper case. For example, MONTH_TO_DATE is sent as "month_to_date".
 */
package models.creatoranalytics.modern

/**
 * Date range presets of the creator analytics endpoints; queryValue is what the
 * fixed_date_range parameter carries.
 */
enum class FixedDateRange(val queryValue: String) {
    WEEK("week"),
    MONTH("month"),
    MONTH_TO_DATE("month_to_date"),
    NINETY_DAY("ninety_day")
}
