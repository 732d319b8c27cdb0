/*
 * An enum so screen code can branch on which search runs.
 */
package com.cyrorio.liketoknowit.search.globalsearch

/**
 * Which search the search screen runs: the app-wide one, or the one inside a creator's shop.
 */
enum class Version {
    GLOBAL,
    INFLUENCER_SHOP,
}
