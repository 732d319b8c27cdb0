/*
 * Two avatar border kinds for daily drops: a single post or several.
 */
package models.flows.dailydropflow.enums

/**
 * Border of a daily drop avatar: one post or several.
 */
enum class DailyDropBorderStyle {
    SINGLE, MULTIPLE
}
