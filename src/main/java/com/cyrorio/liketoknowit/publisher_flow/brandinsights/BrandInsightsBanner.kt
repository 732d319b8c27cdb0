/*
 * Renders a tappable card that invites a creator to open brand insights for one advertiser. The
 * list entry point asks BrandInsightsEligibility for a single advertiser and hands it to
 * BrandInsightsBanner, which draws a round logo, a prompt sentence and a link-style caption with a
 * chevron. Tapping anywhere on the card pushes Screen.BrandInsights onto Backstack with the
 * advertiser's id, name, logo URL and website URL.
 */
package com.cyrorio.liketoknowit.publisher_flow.brandinsights

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen

/**
 * Creator Brand Insights CTA banner for the first eligible advertiser among the candidates.
 * Displays the advertiser's logo and name; taps navigate to Screen.BrandInsights.
 * Shows nothing when no candidate is eligible.
 */
@Composable
fun BrandInsightsBannerForPost(
    candidates: List<BrandInsightsEligibleAdvertiser>,
    modifier: Modifier = Modifier,
) {
    // The elvis return exits before anything is emitted, so the caller's modifier is then applied
    // to nothing and the banner takes no space.
    val advertiser = BrandInsightsEligibility.firstEligible(candidates) ?: return
    BrandInsightsBanner(advertiser = advertiser, modifier = modifier)
}

@Composable
fun BrandInsightsBanner(
    advertiser: BrandInsightsEligibleAdvertiser,
    modifier: Modifier = Modifier,
) {
    // The fallback only changes the visible sentence and the logo's content description; the
    // navigation key below still receives the raw advertiserName, even if it is blank.
    val advertiserName = advertiser.advertiserName.ifBlank { "this brand" }
    val shape = RoundedCornerShape(8.dp)

    // The caller's modifier comes first. The clip comes before the border and clickable, so the
    // tap ripple stays inside the rounded corners. The padding comes after clickable, so the
    // padded margin is part of the tap target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .border(1.dp, RunwayColors.baseGreyBlue50, shape)
            .clickable {
                Backstack.navigateTo(
                    Screen.BrandInsights(
                        advertiserId = advertiser.advertiserId,
                        advertiserName = advertiser.advertiserName,
                        logoImageUrl = advertiser.logoImageUrl,
                        websiteUrl = advertiser.websiteUrl,
                    )
                )
            }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val context = LocalContext.current
        // The request is rebuilt on each recomposition and loads logoImageUrl with a crossfade
        // when the image arrives.
        val logoRequest = ImageRequest.Builder(context)
            .data(advertiser.logoImageUrl)
            .crossfade(true)
            .build()
        // The grey background is applied after the circle clip, so a grey disc shows while the
        // logo loads or if it fails to load.
        AsyncImage(
            model = logoRequest,
            contentDescription = advertiserName,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(50.dp)
                .clip(CircleShape)
                .background(RunwayColors.baseGreyBlue50),
        )
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the text column whatever width remains after the 50dp logo and the 12dp
        // spacer, so a long advertiser name wraps instead of pushing the row wider.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Take a look at your $advertiserName sales performance",
                style = RunwayTypography.body2,
                color = TextColors.default,
            )
            Row(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Go to brand insights",
                    style = RunwayTypography.caption1,
                    color = RunwayColors.creator.teal700,
                    fontWeight = FontWeight.SemiBold,
                )
                // The chevron is decorative, so it has no content description. Its tint and size
                // are set to match the caption beside it.
                Icon(
                    painter = painterResource(id = R.drawable.ic_chevron_right_vector),
                    contentDescription = null,
                    tint = RunwayColors.creator.teal700,
                    modifier = Modifier.size(14.dp),
                )
            }
        }
    }
}
