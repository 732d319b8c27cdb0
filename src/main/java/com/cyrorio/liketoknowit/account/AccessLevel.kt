/*
 * Pairs each creator access level with the integer code it carries in the account data.
 */
package com.cyrorio.liketoknowit.account

/**
 * Access level of a creator in the creator account (InfluencerData.accessLevel, JSON
 * "access_level").
 */
enum class AccessLevel(val code: Int) {
    NO_ACCESS(0),
    ADMIN(1),
    NO_COMMISSION_DETAIL(2),
    PROUCT_SEARCH_ONLY(3)
}
