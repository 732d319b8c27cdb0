/*
 * Zero-argument tap callback that reports a brand's name to onSuggestionTapped.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import models.brands.response.brand.Brand

internal class BrandSuggestionTapCallback(
    private val onSuggestionTapped: (String) -> Unit,
    private val brand: Brand,
) : () -> Unit {
    /**
     * A null brandName is sent as an empty string.
     */
    override fun invoke() = onSuggestionTapped(brand.brandName ?: "")
}
