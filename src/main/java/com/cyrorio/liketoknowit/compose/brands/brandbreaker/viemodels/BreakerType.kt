/*
 * Enumerates the breaker kinds, with one constant for each breaker variant plus BREAKER_NONE.
 */
package com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels

enum class BreakerType {
    BREAKER_NONE,
    BRAND_BREAKER,
    GEN_CHAT_OBSESSION_BREAKER,
    CREATOR_CHAT_CARDS_BREAKER,
    CREATOR_RECS_BREAKER,
    VIDEO_RECS_BREAKER,
    GEN_CHAT_BREAKER,
    TRENDING_PRODUCTS_BREAKER
}
