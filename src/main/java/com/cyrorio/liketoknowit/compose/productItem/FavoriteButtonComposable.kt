/*
 * Renders a circular favorite toggle for a post or product and shows a filled or empty icon to
 * match. On each composition it first sets isAFavorite from the data that the favorite type
 * selects. It then draws a bordered white circle: a tap hands ltkWithProduct and isAFavorite to
 * state.onClick, which makes the change itself. A long press opens the wish-list flow through
 * showAddToWishList and reuses the same callback only when the item was not yet a favorite.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.WishIcons
import com.cyrorio.liketoknowit.compose.gestures.scrollFriendlyClickable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.FavoritedLtksVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteType
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun FavoriteButtonComposable(state: FavoriteVM, favoritedLtksVM: FavoritedLtksVM) {
    val context = LocalContext.current
    // This runs on every composition, so isAFavorite is reset from its source each time. POST
    // reads the post's liked flag, PRODUCT reads the product's wish flag, and ONBOARDING checks
    // whether favoritedLtksVM's list holds this post. A change that onClick makes to isAFavorite
    // lasts only while the matching source agrees with it.
    state.isAFavorite.value = when (state.favoriteType) {
        FavoriteType.POST -> state.ltkWithProduct.value.ltk.isLiked
        FavoriteType.PRODUCT -> state.ltkWithProduct.value.product.isWishedFor
        FavoriteType.ONBOARDING -> favoritedLtksVM.ltksFavorited.contains(state.ltkWithProduct.value.ltk)
    }

    LtkTheme {
        // The outer column has the same diameter as the circle, centers it, and carries its own
        // tracking tag.
        Column(
            modifier = Modifier
                .UiTracking("lbl_shadow")
                .size(state.favoriteDiameter),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // customData is the string form of a one-entry map, for example "{isFavorite=true}".
            // The border is drawn before clip, and clip keeps the white background and icon inside
            // the circle. A long press records isAFavorite before opening the wish-list flow. When
            // the item is added, onClick runs only if that recorded value was false, so adding an
            // item that was already a favorite does not toggle it off.
            Box(
                modifier = Modifier
                    .UiTracking(
                        testTag = "lbl_favorite",
                        trackingAttrs = mapOf("elementType" to "Clickable", "customClass" to "ClickableBox", "customData" to "${mapOf("isFavorite" to state.isAFavorite.value.toString())}")
                    )
                    .size(state.favoriteDiameter)
                    .border(1.dp, RunwayColors.baseGreyBlue100, CircleShape)
                    .clip(CircleShape)
                    .background(RunwayColors.baseWhite)
                    .scrollFriendlyClickable(
                        onClick = { state.onClick.invoke(state.ltkWithProduct, state.isAFavorite) },
                        onLongClick = {
                            val product = state.ltkWithProduct.value.product
                            val previousValue = state.isAFavorite.value
                            showAddToWishList(
                                product = product,
                                onAdded = {
                                    // Only toggle when the item was not already a favorite
                                    if (!previousValue) state.onClick.invoke(state.ltkWithProduct, state.isAFavorite)
                                }
                            )
                        },
                        onLongClickLabel = "Add to Wish List",
                    )
            ) {
                // The two branches differ only in painter and tracking tag; both use one content
                // description and are sized to favoriteImageSide inside the favoriteDiameter
                // circle.
                if (state.isAFavorite.value) {
                    Image(
                        painter = painterResource(WishIcons.filled),
                        contentDescription = stringResource(R.string.favorite),
                        modifier = Modifier
                            .UiTracking("img_favorited")
                            .size(state.favoriteImageSide)
                            .align(Alignment.Center),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Image(
                        painter = painterResource(WishIcons.empty),
                        contentDescription = stringResource(R.string.favorite),
                        modifier = Modifier
                            .UiTracking("img_not_favorited")
                            .size(state.favoriteImageSide)
                            .align(Alignment.Center),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
    }
}
