/*
 * Draws one media-type row of a lazy list as a FilterItem, whose checked state comes from the view
 * model's selected media types.
 */
package com.cyrorio.liketoknowit.publishers.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CheckboxColors
import androidx.compose.runtime.Composable

import com.cyrorio.liketoknowit.publishers.FilterByViewModel

class MediaTypeItemContent(
    private val items: List<String>,
    private val viewModel: FilterByViewModel,
    private val checkboxColors: CheckboxColors
) {
    /**
     * Checking the box adds the media type to viewModel.selectedMediaTypes and unchecking removes
     * it, so the same collection FilterItem reads stays in step with the checkbox.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, i: Int) =
        FilterItem(
            item = items.get(i),
            filterItems = viewModel.selectedMediaTypes,
            checkboxColors = checkboxColors
        ) { mediaType, checked ->
            if (checked) viewModel.selectedMediaTypes.add(mediaType) else viewModel.selectedMediaTypes.remove(mediaType)
        }
}
