/*
 * Renders a brand page's top bar as one row: a back arrow, an optional brand avatar, the brand
 * name, and, for brands with an id, follow and share controls. The follow and profile view models
 * are passed unchanged to the follow and share composables. The only state kept here is the
 * remembered avatar inputs.
 */
package com.cyrorio.liketoknowit.compose.brands

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIfEmpty
import com.cyrorio.liketoknowit.compose.brands.followedby.ShowAvatar
import com.cyrorio.liketoknowit.compose.followandmenubutton.ShareButtonComposable
import com.cyrorio.liketoknowit.compose.followinteraction.FollowInteractionComposable
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionBaseVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import models.brands.response.brand.Brand

@Composable
fun ShowTopBar(
    brand: Brand,
    followingState: FollowInteractionBaseVM,
    profileState: ProfileVM,
    size: Dp = 24.dp,
    showAvatar: Boolean = true
) {
    Row(
        modifier = Modifier
            .padding(vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        Box(
            contentAlignment = Alignment.CenterStart
        ) {
            Icon(
                painterResource(R.drawable.ic_main_nav_back_arrow_vector),
                modifier = Modifier
                    .UiTracking(testTag = "img_nav_back_arrow", trackingAttrs = mapOf("elementType" to "Button", "elementRole" to "Button"))
                    .size(24.dp)
                    .clickable {
                        // Back navigation goes to Backstack.onAppBack rather than to a callback
                        // from the caller.
                        Backstack.onAppBack()
                    },
                contentDescription = "back"
            )
        }
        if(showAvatar){
            // Keying remember on the URL rebuilds the state holder when a different brand's logo
            // arrives, so ShowAvatar never keeps a stale image.
            val imageSrc = remember(brand.logoImageUrl){ mutableStateOf(brand.logoImageUrl)}
            // A null brand name reaches the avatar as an empty string.
            val brandName = remember(brand.brandName){ mutableStateOf(brand.brandName.orEmpty())}
            ShowAvatar(
                imageSrc, brandName, size
            )
        }
        // This box and the trailing box both have weight 1f, so they split the leftover width
        // equally; with no trailing box, the name takes all of it.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = 6.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // One line with an ellipsis keeps a long name from growing the bar's height.
            Text(text = brand.brandName ?: "",
                overflow = TextOverflow.Ellipsis,
                maxLines = 1, style = RunwayTypography.heading4)
        }
        // Follow and share appear only when the id is non-null and nullIfEmpty still returns
        // non-null; otherwise the row ends at the name.
        if(brand.id?.nullIfEmpty() != null){
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.CenterEnd
            ) {
                Row(
                    verticalAlignment = Alignment.Top
                ) {
                    FollowInteractionComposable(followingState)
                    Spacer(modifier = Modifier.width(4.dp))
                    ShareButtonComposable(profileState)
                }
            }
        }
    }
}
