/*
 * Renders one recently viewed product as a tile: the product photo, with a round profile photo
 * over its top-left corner and a heart toggle at its bottom right, all stacked in one Box so later
 * children draw over earlier ones. Both photos load asynchronously through Coil, using a pixel
 * width worked out from the current screen density. The caller passes a MutableState holding the
 * view model. A tile tap and a heart tap each hand that same holder back through their own
 * callback, and a heart tap first flips the model's isLiked state so the icon changes before the
 * caller reacts.
 */
package com.cyrorio.liketoknowit.basecontrols.recentlyviewedproduct

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

/**
 * Both callbacks get the state holder itself, so a like callback reads isLiked as already flipped
 * by the heart tap.
 */
@Composable
fun RecentlyViewedProductView(recentlyViewedProduct: MutableState<RecentlyViewedProductVM>,
                              _onClick: (MutableState<RecentlyViewedProductVM>) -> Unit,
                              _onLikedClick: (MutableState<RecentlyViewedProductVM>) -> Unit) {
    // isLiked is a state object inside the model. Reading its value at the icon check below
    // subscribes this composable, so flipping it redraws the heart without replacing the outer
    // holder's value.
    val liked = recentlyViewedProduct.value.isLiked
    LtkTheme {
        Box(
            modifier = Modifier
                .wrapContentWidth()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        if (NetworkUtilities.isOnlineOrToast()) {
                            // Runs only when the connectivity check returns true; otherwise the
                            // tap is dropped and no callback fires.
                            _onClick(recentlyViewedProduct)
                        }
                    }
                )
        ) {
            // The requested width is 125dp converted to pixels and truncated by toInt. For
            // example, at density 2.75 that is 343.75, so 343 is passed to the URL helper. The 5dp
            // padding leaves 115dp for the photo inside the 125dp box.
            Image(
                contentScale = ContentScale.Crop,
                painter = rememberAsyncImagePainter(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(
                            NetworkImageHelper.getSizedImageUrl(
                                recentlyViewedProduct.value.productImage,
                                LocalDensity.current.run { 125.dp.toPx() }.toInt()
                            )
                        )
                        .build()
                ),
                contentDescription = null,
                modifier = Modifier
                    .UiTracking(testTag = "img_product")
                    .width(125.dp)
                    .height(125.dp)
                    .padding(5.dp)
            )
            // Drawn after the product photo, so it overlays that photo's top-left corner. Clip
            // comes before border so the 2dp white ring follows the circle. Its pixel width is
            // derived from 35dp the same way as the product photo's.
            Image(
                contentScale = ContentScale.Crop,
                painter = rememberAsyncImagePainter(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(
                            NetworkImageHelper.getSizedImageUrl(
                                recentlyViewedProduct.value.profileImage,
                                LocalDensity.current.run { 35.dp.toPx() }.toInt()
                            )
                        )
                        .build()
                ),
                contentDescription = null,
                modifier = Modifier
                    .UiTracking(testTag = "img_profile")
                    .width(35.dp)
                    .height(35.dp)
                    .clip(CircleShape)
                    .border(2.dp, Color.White, CircleShape)
                    .align(Alignment.TopStart)
            )

            // Declared last so it draws above both images. Its own clickable takes taps on the
            // heart, so those taps reach the like callback instead of the tile's click handler.
            Box(modifier = Modifier
                .align(Alignment.BottomEnd)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        // Toggle the heart locally, then report the change
                        if (NetworkUtilities.isOnlineOrToast()) {
                            // With no connection neither the flip nor the report happens, which
                            // keeps the icon and the caller's view of isLiked in step.
                            liked.value = !liked.value
                            _onLikedClick(recentlyViewedProduct)
                        }
                    },
                )) {
                // Clipping before the background keeps the white fill inside the circle behind the
                // heart icon.
                Box(modifier = Modifier
                    .wrapContentSize()
                    .clip(CircleShape)
                    .border(1.dp, RunwayColors.baseGreyBlue50, CircleShape)
                    .align(Alignment.TopStart)
                    .background(Color.White)) {
                    // Both branches size the icon at 30dp with 7dp padding, leaving a 16dp glyph,
                    // and tint it the same red. Only the drawable and the test tag differ.
                    if(liked.value) {
                        Image(
                            painter = painterResource(R.drawable.ic_heart_filled_like_vector),
                            contentDescription = null,
                            modifier = Modifier
                                .UiTracking(testTag = "img_heart_filled")
                                .width(30.dp)
                                .height(30.dp)
                                .padding(7.dp),
                            colorFilter = ColorFilter.tint(com.galnerel.runway.foundations.System.red500)
                        )
                    } else {
                        Image(
                            painter = painterResource(R.drawable.ic_heart_empty_like_vector),
                            contentDescription = null,
                            modifier = Modifier
                                .UiTracking(testTag = "img_heart_empty")
                                .width(30.dp)
                                .height(30.dp)
                                .padding(7.dp),
                            colorFilter = ColorFilter.tint(com.galnerel.runway.foundations.System.red500)
                        )
                    }
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun RecentlyViewedProductComposablePreview() {
    // Remembered no-op callbacks keep the same lambda instances across preview recompositions.
    val product = remember { { _: MutableState<RecentlyViewedProductVM> -> Unit } }
    val onLikedClick = remember { { _: MutableState<RecentlyViewedProductVM> -> Unit } }
    RecentlyViewedProductView(
        recentlyViewedProduct = remember {
            // Remembering the holder keeps a toggled liked state across recompositions in an
            // interactive preview. isLiked starts true, so the filled heart shows first.
            mutableStateOf(
                RecentlyViewedProductVM(
                    name = "test",
                    productImage = "https://www.unboxsocial.com/blog/wp-content/uploads/2020/06/happy-caucasian-woman-holding-falling-in-love-emoticon.jpg",
                    profileImage = "https://media.example/news/profile_photo.jpg",
                    isLiked = mutableStateOf(true)
                )
            )
        },
        _onClick = product,
        _onLikedClick = onLikedClick
    )
}
