/*
 * Lists the kinds of profile that a following relationship can involve.
 */
package models.flows.followinglistflow

enum class FollowingFollowerType {
    CREATOR,
    BRAND,
    CONSUMER
}
