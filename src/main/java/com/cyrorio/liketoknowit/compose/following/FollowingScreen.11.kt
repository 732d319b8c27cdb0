package com.cyrorio.liketoknowit.compose.following

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.ExactSimilarProductsVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.productcarousel.ProductCarouselComposable
import com.cyrorio.liketoknowit.compose.recommendedcarousel.RecommendedCarouselComposable
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import timber.log.Timber

@Composable
private fun ExactSimilarProductCarouselComposable(vm: ActivityVM) {
    Box(
        modifier = Modifier.UiTracking(componentId = "product_carousel", type = "Carousel", elementId = "ltk-carousel", titleScreen = "FollowersScreen"),
        contentAlignment = Alignment.TopStart
    ) {
        // Unchecked cast: the caller must pass an ActivityVM whose item is an
        // ExactSimilarProductsVM, or this throws ClassCastException during composition.
        ProductCarouselComposable(state = (vm.item.value as ExactSimilarProductsVM).productCarouselState)
    }
}

/**
 *  Shows the recommended carousel at [index] and logs its recommended profile once.
 */
@Composable
private fun RecommendedCarouselsComposable(vm: FollowingScreenVM, index: Int) {
    // The constant key runs this effect once each time the composable enters composition; a new
    // index while it stays composed does not re-run it.
    LaunchedEffect(key1 = 0) {
        // Any exception from the lookup or the tracking call is swallowed and only logged at debug
        // level, so it never breaks composition.
        try {
            val result = vm.recommendedFetcher.state.items.getOrNull(index)?.profileVM?.followButtonVM?.publisher?.value?.profile?.id
            result?.let {
                // Each profile id is reported at most once, as tracked by AppConfig, however many
                // times the carousel is shown.
                if (AppConfig.hasProfileIdNotBeenLogged(profileId = it)) {
                    EventTrackingManager.recommendationProfile(
                        screenId = "Feed",
                        recommendationProfileId = it
                    )
                    // Marked as logged only after the event call returns, so if that call throws,
                    // the profile is reported again on a later entry.
                    AppConfig.saveProfileAsLogged(profileId = it)
                }
            }
        } catch (e: Exception) {
            Timber.d("index out of range")
        }
    }

    Box(modifier = Modifier.UiTracking(componentId = "recommended_carousels", type = "List", elementId = "RecommendedCarousels", titleScreen = "FollowersScreen")) {
        // An index past the end of the list renders an empty tracking box instead of failing.
        val item = vm.recommendedFetcher.state.items.getOrNull(index)
        item?.let { RecommendedCarouselComposable(vm = it) }
    }
}

@Composable
private fun NewPostsBanner(vm: FollowingScreenVM) {
    AnimatedVisibility(
        visible = vm.showNewPostsBanner.value,
        modifier = Modifier.fillMaxWidth(),
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Box(
            modifier = Modifier
                .wrapContentSize()
                .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }) {
                    handleNewPostsBannerClick(vm)
                }
        ) {
            // Padding comes before background, so the dark pill is inset by y6 while that margin
            // stays part of the clickable area.
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .align(Alignment.Center)
                    .padding(dimensionResource(id = R.dimen.y6))
                    .background(Color(0xFF151515), shape = RoundedCornerShape(dimensionResource(id = R.dimen.y2)))
            ) {
                Row(
                    modifier = Modifier
                        .wrapContentSize()
                        .align(Alignment.Center)
                        .padding(vertical = dimensionResource(id = R.dimen.y1), horizontal = dimensionResource(id = R.dimen.y3))
                ) {
                    Text(
                        modifier = Modifier
                            .wrapContentSize()
                            .align(Alignment.CenterVertically)
                            .padding(end = 2.dp),
                        text = getString(string = stringResource(id = R.string.x555)),
                        fontFamily = ralewayFontFamily,
                        fontWeight = FontWeight.W500,
                        color = Color.White,
                        fontSize = 14.sp
                    )
                    Image(
                        modifier = Modifier
                            .padding(end = 2.dp, top = 1.dp)
                            .align(alignment = Alignment.CenterVertically),
                        painter = painterResource(id = R.drawable.new_posts_banner_arrow),
                        contentDescription = "chevron"
                    )
                }
            }
        }
    }
}

private fun handleNewPostsBannerClick(vm: FollowingScreenVM) {
    vm.bannerClicked.invoke()
}
