package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.BrandRepostOverlay
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import models.brands.response.brand.Brand
import models.flows.video.viewmodels.CreatorVideoVM

/**
 * Top overlay for a brand-reposted video. The progress bar shows only when the player exists. The
 * close button always shows, even when the repost header does not.
 */
@Composable
fun BrandRepostTopOverlay(
    brand: Brand,
    playerViewModel: LTKVideoPlayerVM,
    currentItem: CreatorVideoVM?,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Video progress indicator
        playerViewModel.exoPlayer?.let { player ->
            VideoProgressIndicator(
                player = player,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        }

        // Brand repost header and close button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BrandRepostHeader(currentItem, brand)
            // The 12dp padding inside the 48dp box draws the close icon at 24dp (48 - 2 × 12).
            Image(
                painter = painterResource(R.drawable.ic_close_inverse_vector),
                contentDescription = stringResource(R.string.close),
                modifier = Modifier
                    .UiTracking("img_nav_close", componentType = "Clickable", componentName = "ClickableImage")
                    .size(48.dp)
                    .padding(12.dp)
                    .clickable(onClick = onClose)
            )
        }
    }
}


/**
 * Draws nothing when currentItem is null.
 */
@Composable
fun BrandRepostHeader(currentItem: CreatorVideoVM?, brand: Brand) {
    currentItem?.let { cvm ->
        val brandRepostedBy by cvm.repostedBy.collectAsStateWithLifecycle()
        val brandRepostedAt by cvm.repostedAt.collectAsStateWithLifecycle()
        // The header shows only when both repostedBy and repostedAt are non-null and non-empty. If
        // either is missing, the overlay is skipped entirely.
        if ((brandRepostedBy?.isNotEmpty() == true) && (brandRepostedAt?.isNotEmpty() == true)) {
            // A missing logo URL or brand name is passed as an empty string. Each header tap
            // builds a new BrandProfileVM for this brand's id.
            BrandRepostOverlay(
                logoImageUrl = brand.logoImageUrl ?: "",
                brandName = brand.brandName ?: "",
                repostedAt = brandRepostedAt,
                onHeaderClicked = {
                    val vm = BrandProfileVM(brandId = mutableStateOf(brand.id))
                    ScreenNavigation.showBrandProfileScreen(vm, brand, "brand-recommendation-module", null)
                }
            )
        }
    }

}
