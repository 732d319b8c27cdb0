/*
 * Renders one brand suggestion row for a lazy list: the class is itself a composable function of
 * item scope and index, so an instance can be passed where such item content is expected. Each
 * call looks up the brand at that index in the list it was built with. It then draws either the
 * remote logo or a fallback search icon, followed by the brand name, and reports taps on the whole
 * row through the supplied callback.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import models.brands.response.brand.Brand

/**
 * Indexed item content for rendering brand suggestions: the brand logo (or a
 * search icon when there is none) followed by the brand name.
 *
 * @param items The brand list the index refers to.
 * @param onSuggestionTapped Called when a brand row is tapped.
 */
internal class BrandSuggestionItemContent(
    private val items: List<Brand>,
    private val onSuggestionTapped: (Brand) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of the same list the caller sizes the lazy list
        // from, otherwise this lookup throws.
        val brand = items[index]
        // Keyed on both the callback and the brand, so the same click lambda is reused across
        // recompositions until either changes, for example when this index now holds a different
        // brand.
        val onClick = remember(onSuggestionTapped, brand) { { onSuggestionTapped(brand) } }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val logoUrl = brand.logoImageUrl
            // Both a null and an empty URL fall through to the 16 dp search icon, so only a
            // non-empty URL triggers a network image load.
            if (!logoUrl.isNullOrEmpty()) {
                // The builder needs the Android context from the composition, and crossfade fades
                // the logo in once Coil finishes loading it.
                val imageModel = ImageRequest.Builder(LocalContext.current)
                    .data(brand.logoImageUrl)
                    .crossfade(true)
                    .build()
                // Fit keeps the whole logo visible inside the 36 dp square, with its corners
                // clipped to 4 dp.
                AsyncImage(
                    model = imageModel,
                    contentDescription = brand.brandName,
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    contentScale = ContentScale.Fit,
                )
            } else {
                // Decorative fallback only, so it carries no content description.
                Icon(
                    painter = painterResource(id = R.drawable.ic_search_global),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = TextColors.weak,
                )
            }
            // A null brand name renders as empty text, and long names stay on one line ending in
            // an ellipsis.
            Text(
                text = brand.brandName ?: "",
                modifier = Modifier.padding(start = 12.dp),
                color = TextColors.stronger,
                fontSize = 15.sp,
                fontFamily = appFontFamily,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
