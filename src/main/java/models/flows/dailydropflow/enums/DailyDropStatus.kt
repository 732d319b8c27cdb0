/*
 * Four display states of a daily drop, from highlighted to hidden.
 */
package models.flows.dailydropflow.enums

/**
 * How a creator's daily drop is shown: highlighted (new posts), greyed (all seen), no posts, or
 * not at all.
 */
enum class DailyDropStatus {
    HIGHLIGHTED, GREYED, NOPOSTS, NONE
}
