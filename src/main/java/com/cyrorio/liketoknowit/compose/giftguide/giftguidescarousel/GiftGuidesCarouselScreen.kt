/*
 * Renders a titled, horizontally scrolling carousel of gift guides, driven entirely by the fields
 * and callbacks of a GiftGuidesCarouselVM. A header row shows the title, falling back to a
 * localized default when blank, and then either a chevron or an uppercase view-all label; tapping
 * the row calls titleClick. Below it, each guide is paired by index with its entry in
 * giftGuidesProducts and wrapped in a new GiftGuideProductCollectionsVM built with the current
 * lifecycle owner. The two lists must line up by position, since a guide with no products at its
 * index is not drawn.
 */
package com.cyrorio.liketoknowit.compose.giftguide.giftguidescarousel

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.giftguide.giftguidescarousel.viewmodels.GiftGuidesCarouselVM
import com.cyrorio.liketoknowit.compose.giftguide.productcollections.GiftGuideProductCollectionsComposable
import com.cyrorio.liketoknowit.compose.giftguide.productcollections.viewmodels.GiftGuideProductCollectionsVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import models.GiftGuide

@Composable
fun GiftGuidesCarouselScreen(state: GiftGuidesCarouselVM) {

    // The lifecycle owner is read here, in composable scope, because every per-guide view model
    // created inside the LazyRow needs it.
    val owner = LocalLifecycleOwner.current
    val seeMoreMyGuides = stringResource(R.string.gift_guide_see_more_my_guides)
    // The view-all label is uppercased here, before LtkTheme, so the header can use it directly.
    val viewAll = stringResource(R.string.view_all).uppercase()
    LtkTheme {
        Column(
            Modifier
                .UiTracking("gift_guide_carousel", trackingName = null, trackingClass = "Screen", trackingComponent = "Screen", trackingSection = "GiftGuideCarouselScreen")
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(20.dp)
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(bottom = 10.dp)
                    .clickable {
                        // The whole header row is the click target, not only the chevron or the
                        // label.
                        state.titleClick()
                    }, verticalAlignment = Alignment.CenterVertically
            ) {

                Text(
                    text = state.titleText.ifBlank { seeMoreMyGuides },
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Left,
                    modifier = Modifier
                        .UiTracking("lbl_title_text")
                        .fillMaxWidth()
                        .weight(1f),

                    )

                // When showViewAll is false a chevron is shown; when it is true the uppercase
                // view-all text appears in the weak text color.
                if (!state.showViewAll) {
                    Image(

                        painter = painterResource(id = R.drawable.ic_chevron_right_dark_vector),
                        contentDescription = "",
                        modifier = Modifier
                            .UiTracking("img_chevron_right")
                            .width(18.dp),
                    )
                } else {
                    Text(
                        text = viewAll,
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Right,
                        color = TextColors.weak,
                        modifier = Modifier
                            .UiTracking("lbl_view_all_text")
                    )
                }

            }
            LazyRow(
                modifier = Modifier
                    .wrapContentSize()
            ) {
                itemsIndexed(
                    state.giftGuides
                ) { index, item: GiftGuide ->

                    // Skip guides without a matching, non-empty product list
                    if (state.giftGuidesProducts.size <= index || state.giftGuidesProducts[index].isEmpty()) {
                        return@itemsIndexed
                    }
                    // With maxGiftGuideCount of 2, only indexes 0 and 1 are drawn; later items
                    // emit nothing but still count as LazyRow items.
                    if (index < state.maxGiftGuideCount) {

                        // The view model is built without remember, so each recomposition of an
                        // item creates a new one with the guide, its products, giftGuideClick and
                        // showByCreator.
                        GiftGuideProductCollectionsComposable(
                            GiftGuideProductCollectionsVM(
                                owner,

                                item,
                                products = state.giftGuidesProducts[index],
                                onClick = state.giftGuideClick,
                                showByCreator = state.showByCreator,
                            )
                        )


                    }

                }
            }

        }
    }
}
