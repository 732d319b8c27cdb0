package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.followinteraction.FollowInteractionComposable
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionRoundedVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionType
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import models.brands.response.brand.Brand

@Composable
private fun GenChatBrandFollowRow(brand: Brand) {
    // Prefers the optimized logo and falls back to the plain URL.
    val logo = brand.optimizedLogoImage ?: brand.logoImageUrl
    // A missing name becomes empty text and an empty content description.
    val brandName = brand.brandName.orEmpty()
    val brandId = brand.id
    // Keyed on the brand id, so the view model and its captured follower flow survive
    // recomposition and are rebuilt only when the id changes; a new brand object with the same id
    // keeps the old flow.
    val followViewModel = remember(brandId) {
        FollowInteractionRoundedVM(
            type = FollowInteractionType.PILL,
            brandFollowFlow = brand.followerFlow,
            followFontSize = 100.dp,
            followHeight = 30.dp,
            followTextPadding = 15.dp
        )
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Rebuilt whenever the brand changes, so the click never navigates with a stale brand.
        val onBrandClick = remember(brand) {
            {
                // When the online check fails, the click does nothing further.
                if (NetworkUtilities.isOnlineOrToast()) {
                    // Brand profile navigation is only available behind the feature flag.
                    if (IsFeatureFlag.showBrandProfileAllElements()) {
                        // Each click creates a fresh profile view model seeded with this brand's
                        // id.
                        ScreenNavigation.showBrandProfileScreen(
                            vm = BrandProfileVM(brandIdFlow = mutableStateOf(brand.id)),
                            brand = brand,
                            fromPage = "gen-chat",
                            fromPageGroup = "gen-chat"
                        )
                    }
                }
            }
        }
        // Weight gives the logo and name all width left over after the follow button, so a long
        // name is ellipsized instead of pushing the button off the row.
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(end = 8.dp)
                .clickable(onClick = onBrandClick),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Clip comes after the border, so it rounds the background and the logo but not the
            // border.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .border(
                        BorderStroke(
                            1.dp,
                            MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                        ),
                        CircleShape
                    )
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                // With a null or blank logo the circle shows only its background.
                if (!logo.isNullOrBlank()) {
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(
                                NetworkImageHelper.getSizedImageUrl(
                                    logo, 96
                                )
                            )
                            .crossfade(true)
                            .build(),
                        contentDescription = brandName,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
            Text(
                text = brandName,
                modifier = Modifier.padding(start = 8.dp),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // Kept outside the clickable row, so tapping follow never opens the profile.
        FollowInteractionComposable(followViewModel)
    }
}
