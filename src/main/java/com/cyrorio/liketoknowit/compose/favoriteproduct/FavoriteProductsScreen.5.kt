package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileSelfEmptyState
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.sofiaProNormalFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Adds either a single empty-state item or one row item per pair of wishes to the enclosing lazy
 * list.
 */
fun LazyListScope.favoriteProductsConsumerProfileTabItems(
    vm: FavoriteProductsVM,
    isSelf: Boolean,
) {
    val wishes = vm.wishes
    // Products are laid out two per row.
    val rowCount = (wishes.size + 1) / 2

    // The empty state is the same whatever isSelf is.
    if (wishes.isEmpty()) {
        item {
            ConsumerProfileSelfEmptyState(title = stringResource(R.string.consumer_profile_self_empty_title), subtitle = stringResource(
                id = R.string.consumer_profile_self_empty_products_subtitle), cta = stringResource(
                id = R.string.consumer_profile_self_empty_products_button), onTap = { vm.onExploreNowClick() },
            )
        }
    } else {
        // The key reads wishes[it * 2], which always exists because rowCount rounds up: 5 wishes
        // give 3 rows, and row 2 starts at index 4. Adding the row index means no two rows share a
        // content type.
        items(
            count = rowCount,
            contentType = { "${wishes[it * 2].id}_${wishes[it * 2].productId}_$it" },
        ) { rowIndex ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                for (col in 0..1) {
                    val cellIndex = rowIndex * 2 + col
                    // With an odd count, the second cell of the last row has no wish.
                    if (cellIndex < wishes.size) {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .padding(6.dp)
                                .border(
                                    1.dp,
                                    TextColors.weak.copy(alpha = 0.28f),
                                    RoundedCornerShape(12.dp),
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // cellIndex is the flat position in wishes, not the column within the
                            // row.
                            ConsumerProfileDiscoverStyleProductGridCell(
                                cellIndex,
                                wishes[cellIndex],
                                vm,
                                isSelf,
                            )
                        }
                    } else {
                        // The weighted spacer keeps a lone last product at half width instead of
                        // stretching it across the row.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

@Composable
private fun ConsumerProfileSavedProductsSearchMatchCaption(
    text: String,
) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        style =
            defaultTextStyle()
                .mergeFontFamily(sofiaProNormalFontFamily)
                .mergeFontSize(smallTextSize)
                .mergeColor(TextColors.weak),
    )
}

@Composable
fun FavoriteProductsBottomLoader(state: FavoriteProductsVM) {
    val loaderSize = state.staticLoaderState.loaderSize
    Box(
        modifier = Modifier
            .UiTracking(
                label = "loader",
                eventName = "Loader",
                dynamicName = "Loader",
                objectName = "FavoriteProductsScreen",
            )
            .fillMaxWidth()
            .height(loaderSize + 16.dp)
            .background(Color.Transparent)
            .padding(bottom = 12.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        LoaderComposable(state.staticLoaderState)
    }
}
