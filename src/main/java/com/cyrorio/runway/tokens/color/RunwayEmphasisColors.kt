package com.cyrorio.runway.tokens.color

/**
 * Color tokens for each emphasis variant: [brand], [creator] and [consumer].
 */
public data class RunwayEmphasisColors(
    val brand: RunwayEmphasisVariantColors,
    val creator: RunwayEmphasisVariantColors,
    val consumer: RunwayEmphasisVariantColors,
)
