/*
 * Shows one brand as a full-width text row in a RecyclerView by handing a Compose tree to the
 * ComposeView the holder wraps. The brand name becomes the text, and a null name shows as an empty
 * row.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView
import models.brands.response.brand.Brand

/** A matching-brand row of the incremental search, drawn with Compose. */
class MatchingBrandComposableViewHolder(val composeView: ComposeView) : RecyclerView.ViewHolder(composeView) {
    /**
     * Set on every bind, so it always names the brand the row currently shows; it is null until
     * the first bind.
     */
    var brand: Brand? = null

    fun bind(brand: Brand) {
        this.brand = brand
        composeView.setContent {
            Text(
                text = brand.brandName.orEmpty(),
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            )
        }
    }
}
