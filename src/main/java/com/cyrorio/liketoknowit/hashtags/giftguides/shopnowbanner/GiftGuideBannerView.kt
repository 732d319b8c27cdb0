/*
 * Enum of the three screens that a gift-guide banner check applies to.
 */
package com.cyrorio.liketoknowit.hashtags.giftguides.shopnowbanner

/** The screen a gift-guide banner is checked for: the following feed, a creator's shop, or an LTK. */
enum class GiftGuideBannerView {
    FOLLOW,
    SHOP,
    LTK,
}
