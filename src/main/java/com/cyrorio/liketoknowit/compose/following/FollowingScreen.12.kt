package com.cyrorio.liketoknowit.compose.following

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography

/**
 * Changing this key or the file name below makes the tooltip show again for users who already
 * dismissed it.
 */
private const val PersonalizedFeedTooltipShownKey = "home.personalizedFeedTooltipShown"
private const val HomePreferencesName = "ltk_home_prefs"

@Composable
fun AnimatedVisibilityScope.NewPostsBanner(vm: FollowingScreenVM) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        val t:String = stringResource(R.string.home_feed_new_posts)
        Text(
            text = t,
            modifier = Modifier
                .shadow(4.dp, RoundedCornerShape(20.dp))
                .clip(RoundedCornerShape(20.dp))
                .background(color = TextColors.stronger)
                .clickable { vm.consumeNewPostsBanner() }
                .padding(horizontal = 20.dp, vertical = 10.dp),
            color = RunwayColors.baseWhite,
            fontWeight = FontWeight.SemiBold,
            style = ltkThemeTypography.bodySmall,
        )
    }
}


@Composable
private fun PersonalizedFeedTooltipOverlay() {
    val context = LocalContext.current
    val prefs = remember {
        context.getSharedPreferences(HomePreferencesName, Context.MODE_PRIVATE)
    }
    var visible by remember {
        // Read once when first composed, so later changes to the preference do not update this
        // state.
        mutableStateOf(!prefs.getBoolean(PersonalizedFeedTooltipShownKey, false))
    }

    // Hides the tooltip and remembers that it has been shown.
    fun dismissTooltip() {
        // The state is cleared first so the overlay hides at once, while apply() writes
        // asynchronously.
        visible = false
        prefs.edit().putBoolean(PersonalizedFeedTooltipShownKey, true).apply()
    }

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // Full-screen and without ripple, so a tap anywhere dismisses the tooltip.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { dismissTooltip() },
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            PersonalizedFeedTooltip(onDismiss = { dismissTooltip() })
        }
    }
}
