/*
 * Builds the top of the home feed: a toolbar row whose logo slides in from the left and whose
 * trailing button depends on the current user, then a tappable search pill unless a feature flag
 * hides it. HomeFeedHeader composes HomeFeedToolbarRow and SearchPill. The toolbar asks
 * homeFeedTrailingChrome which trailing button to draw, then shows either a profile button or a
 * notification bell with an unread badge. Both buttons only switch tabs through TabScreen. The
 * search pill logs a tracking event, posts a reset event on the main bus and opens the global
 * search screen.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.System
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.ResetWishCountEvent
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.braze.RsBrazeManager
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.utilities.MainBus

/**
 * Returns CreatorProfile only when both flags are true; every other combination yields
 * NotificationBell, for example a verified publisher who has not checked the creator option. It
 * has no Compose dependency, so the choice can be called and checked outside composition.
 */
fun homeFeedTrailingChrome(isVerifiedPublisher: Boolean, isCheckedIAmACreator: Boolean): HomeFeedTrailingChrome {
    if (isVerifiedPublisher && isCheckedIAmACreator) {
        return HomeFeedTrailingChrome.CreatorProfile
    }
    return HomeFeedTrailingChrome.NotificationBell
}

/**
 * Lays out the toolbar row and the optional search pill in a full-width column with 10dp side
 * padding and 8dp top padding. The remembered prompt is computed once when the header enters
 * composition, so it stays the same across recompositions.
 */
@Composable
fun HomeFeedHeader(searchState: ISearchPillVM) {
    val context = LocalContext.current
    // A random prompt picked once, falling back to the default hint when the list is empty
    val proposedPrompt = remember {
        val prompts = context.resources.getStringArray(R.array.search_semantic_prompts)
        // randomOrNull returns null only for an empty array, and that is the only case in which
        // the fallback string is used.
        prompts.randomOrNull() ?: context.getString(R.string.search_fashion_home_and_more)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp)
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HomeFeedToolbarRow()
        // When the interest-led discovery flag is on, the pill and both 4dp spacers are skipped,
        // leaving only the toolbar row; the flag is read again on each recomposition.
        if (!IsFeatureFlag.interestLedDiscoveryEnabled()) {
            Spacer(modifier = Modifier.height(4.dp))
            // The view model's hint wins when it is non-empty; an empty hint shows the remembered
            // random prompt instead.
            val promptText = searchState.searchHint.value.ifEmpty { proposedPrompt }.toString()
            // Keyed on searchState, so the same lambda is reused across recompositions and rebuilt
            // only when a different view model is passed in. It reads searchHint.value at tap
            // time, so the search screen receives the view model's hint, which may be empty,
            // rather than the random prompt shown in the pill.
            val onSearchClick = remember(searchState) {
                {
                    // Order on tap: log the start of the search, post ResetWishCountEvent on the
                    // main bus, then show the search fragment.
                    EventTrackingManager.globalSearchBegin()
                    MainBus.sBus.post(ResetWishCountEvent())
                    searchState.globalSearchViewViewModel.showFragment(searchState.globalSearchViewModel, searchState.searchHint.value, null)
                }
            }
            SearchPill(
                hint = promptText,
                onClick = onSearchClick
            )
            Spacer(modifier = Modifier.height(4.dp))
        }
    }
}

@Composable
fun HomeFeedToolbarRow() {
    // The logo starts 40dp to the left of where it rests.
    val logoInitialOffset = -40f
    val animatedX = remember { Animatable(logoInitialOffset) }

    // Keyed on Unit, so the slide runs once when the row enters composition and is not restarted
    // by recompositions. It moves the offset from -40 to 0 over 400ms, and the coroutine is
    // cancelled if the row leaves composition mid-animation.
    LaunchedEffect(Unit) {
        animatedX.animateTo(
            targetValue = 0f,
            animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing)
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_ltk_logo_new),
            contentDescription = "LTK",
            modifier = Modifier
                .height(28.dp)
                .offset(x = animatedX.value.dp),
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(TextColors.stronger)
        )
        // The weighted spacer takes all leftover width, which pushes the trailing button to the
        // end edge of the row.
        Spacer(modifier = Modifier.weight(1f))
        // A missing current user counts as not a verified publisher, so with no user the bell is
        // always shown.
        when (homeFeedTrailingChrome(User.getCurrentUser()?.isVerifiedPublisher == true, AppConfig.isCheckedIAmACreator)) {
            HomeFeedTrailingChrome.CreatorProfile -> {
                CreatorProfileButton(
                    onClick = { TabScreen.selectTab(TabScreen.Menu) }
                )
            }
            HomeFeedTrailingChrome.NotificationBell -> {
                NotificationBellButton(
                    onClick = { TabScreen.selectTab(TabScreen.ActivityCenter) }
                )
            }
        }
    }
}

/**
 * A 36dp touch target holding a 24dp icon. The icon has no content description of its own; the
 * only text given is the string handed to UiTracking alongside the tracking id.
 */
@Composable
private fun CreatorProfileButton(onClick: () -> Unit) {
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(36.dp)
            .UiTracking(
                "img_creator_profile_home",
                stringResource(R.string.creator_profile_home_content_description)
            )
    ) {
        Icon(
            painter = painterResource(id = R.drawable.baseline_ac_profile_24),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = TextColors.strong
        )
    }
}

@Composable
private fun NotificationBellButton(onClick: () -> Unit) {
    // TopEnd alignment places the badge over the button's top-right corner, drawn after and
    // therefore above the button.
    Box(contentAlignment = Alignment.TopEnd) {
        IconButton(
            onClick = onClick,
            modifier = Modifier
                .size(36.dp)
                .UiTracking(
                    "home_notification_bell",
                    stringResource(R.string.bottom_tab_activity)
                )
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_notification_new),
                contentDescription = null,
                tint = TextColors.strong,
                modifier = Modifier.size(24.dp)
            )
        }
        // key gives the badge subtree a fresh identity whenever the unread count changes.
        key(RsBrazeManager.unreadMessagesCount.value) {
            val count = RsBrazeManager.unreadMessagesCount.value
            if (count > 0) {
                // Counts above 9 are capped so they fit the 16dp circle: 12 shows "9+" and 7 shows
                // "7". A count of zero or less draws no badge at all.
                val badgeText = if (count > 9) "9+" else count.toString()
                // The badge is nudged 2dp right and 2dp up from the corner so it sits partly
                // outside the button bounds.
                Box(
                    modifier = Modifier
                        .offset(x = 2.dp, y = (-2).dp)
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(System.red500),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = badgeText,
                        style = ltkThemeTypography.bodySmall.merge(
                            TextStyle(
                                color = RunwayColors.baseWhite,
                                fontSize = 10.sp,
                                fontFamily = appFontFamily
                            )
                        ),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * A full-width, 36dp-tall pill with a leading search icon and a one-line hint. Because clickable
 * comes after clip in the chain, the press ripple stays inside the rounded 10dp shape.
 */
@Composable
private fun SearchPill(
    hint: String,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(RunwayColors.baseGreyBlue50)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_search_global),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = TextColors.weak
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Limited to one line with an ellipsis, so a long prompt is truncated rather than
            // overflowing the fixed 36dp height.
            Text(
                text = hint,
                style = ltkThemeTypography.bodyMedium
                    .mergeFontFamily(appFontFamily)
                    .mergeFontSize(defaultTextSize)
                    .mergeColor(TextColors.weak),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
