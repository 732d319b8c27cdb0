/*
 * Draws a brand section: a header row with a title and a "see more" link, above a carousel. It
 * reads the brand list from a state flow on the view model and draws nothing while that list is
 * empty. The same view model also supplies the carousel's own view model and the impression event,
 * which fires from the visibility callback. It also gives the link the brand items and next-page
 * cursor to hand to the all-brands screen.
 */
package com.cyrorio.liketoknowit.compose.brands.brandbreaker

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onVisibilityChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIfFalse
import com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels.BrandBreakerVM
import com.cyrorio.liketoknowit.compose.carousel.CarouselComposable
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.mediumTextSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.surface_bg_default
import com.cyrorio.liketoknowit.compose.theme.text_color_standard_text_strong
import com.cyrorio.liketoknowit.compose.theme.buttons_text_text_default
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun BrandBreakerComposable(
    state: BrandBreakerVM
) {
    // collectAsState subscribes to the flow, so each new list triggers recomposition and .value is
    // the list at that moment.
    val brandItems = state.brandItems.collectAsState().value
    // Returning before LtkTheme means an empty list leaves no space, no tracking tag, no
    // visibility callback and no impression event.
    if (brandItems.isEmpty()) return

    LtkTheme {
        // The tracking attributes mark this column as a carousel on the followers screen, and the
        // vertical padding of 10 and 20 dp spaces it from its neighbours.
        Column(
            modifier = Modifier
                .UiTracking(
                    testTag = "brand_breaker",
                    trackingAttrs = mapOf("kind" to "Carousel", "view" to "ltk-carousel", "screen" to "FollowersScreen")
                )
                // Report the carousel impression once it has stayed visible for two seconds
                .onVisibilityChanged(minDurationMs = 2000) { visible ->
                    visible.nullIfFalse()?.let {
                        state.sendBrandCarouselAppearEvent()
                    }
                }
                .fillMaxWidth()
                .padding(top = 10.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween pins the title to the start and the link to the end of a full-width
            // row, and its 15 dp bottom padding separates the header from the carousel.
            Row(
                modifier = Modifier
                    .background(surface_bg_default)
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(start = 10.dp, end = 10.dp, bottom = 15.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.brands_youll_love),
                    modifier = Modifier.UiTracking(
                        testTag = "brands_you_will_love",
                    ),
                    style = ltkThemeTypography.bodyMedium.mergeFontFamily(boldFontFamily).mergeFontSize(
                        mediumTextSize
                    ).mergeColor(text_color_standard_text_strong)
                )
                Text(text = stringResource(id = R.string.see_more), modifier = Modifier.UiTracking(
                    testTag = "see_more_all_brands",
                    trackingAttrs = mapOf("kind" to "Button", "view" to "Button", "screen" to "FollowersScreen"),
                ).clickable {
                    // The let only renames the value to brands. It is not a safe call, so
                    // navigation runs with whatever returnedBrandItems holds when clicked, not the
                    // collected brandItems. orEmpty turns a null next cursor into an empty string.
                    state.returnedBrandItems.let { brands->
                            ScreenNavigation.showAllBrands(
                                passedBrandItems =brands,
                                passNext = state.meta.next.orEmpty()
                            )
                    }
                }, style = ltkThemeTypography.bodyMedium.mergeFontFamily(boldFontFamily).mergeFontSize(
                    mediumTextSize
                ).mergeColor(buttons_text_text_default))
            }

            // The carousel draws from carouselVM, so brandItems here only decides whether the
            // section appears.
            CarouselComposable(state.carouselVM)
        }
    }

}
