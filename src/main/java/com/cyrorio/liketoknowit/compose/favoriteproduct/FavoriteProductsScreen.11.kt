package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposable
import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.sofiaProNormalFontFamily
import com.cyrorio.liketoknowit.compose.theme.verySmallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
private fun SearchBar(vm: FavoriteProductsVM) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The whole bar, search pill included, is hidden only when both flags are false. An
            // empty search result still shows the pill so the query can be edited.
            if ((!(vm.showContent.value) && !(vm.showEmptySearchContent.value))) {
                // Nothing to show while there is neither content nor an empty search result
            } else {
                // The cast throws ClassCastException during composition if favoritesSearchState
                // does not implement ISearchPillVM.
                BaseSearchComposable(vm = vm.favoritesSearchState as ISearchPillVM)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The sort title is dropped when the search is empty, while the paid-links
                    // label below stays visible in both cases.
                    if (!(vm.showEmptySearchContent.value)) {
                        // The sort title text is read from sortByTitle state, so it recomposes
                        // when that value changes.
                        Text(
                            text = vm.sortByTitle.value,
                            modifier = Modifier.UiTracking(
                                id = "lbl_empty_state",
                                component = "Text",
                                type = "Text",
                                screen = "FavoriteProductsScreen"
                            ).padding(
                                all = 8.0.dp
                            ),
                            style = mergeColor(
                                style = mergeFontSize(
                                    style = mergeFontFamily(
                                        style = defaultTextStyle(),
                                        fontFamily = sofiaProNormalFontFamily
                                    ),

                                    fontSize = smallTextSize
                                ),
                                color = TextColors.weak
                            )
                        )
                    }
                    // In a Row, fillMaxWidth fills only the width left after the sort title, and
                    // right alignment keeps the label at the end whether or not the title is
                    // present. The 16dp end inset is the only padding applied to it.
                    Text(
                        text = stringResource(R.string.paid_links),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = 0.0.dp,
                                top = 0.0.dp,
                                end = 16.0.dp,
                                bottom = 0.0.dp
                            )
                            .align(Alignment.CenterVertically),
                        textAlign = TextAlign.Right,
                        style = mergeTextAlign(
                            style = mergeFontSize(
                                style = mergeColor(
                                    style = mergeFontWeight(
                                        style = mergeFontFamily(
                                            style = defaultTextStyle(),
                                            fontFamily = sofiaProNormalFontFamily
                                        ),
                                        fontWeight = FontWeight.Light
                                    ),
                                    color = RunwayColors.uiGrey300
                                ),
                                fontSize = verySmallTextSize
                            ),
                            textAlign = TextAlign.Right
                        )
                    )
                }


            }
        }
    }
}
