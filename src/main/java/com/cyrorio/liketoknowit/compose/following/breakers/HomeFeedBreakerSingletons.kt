/*
 * Holds three top-level composable lambdas used as home-feed breaker content: a GenChat discover
 * banner, a rounded placeholder tile for carousel items, and an empty product-card slot. Each is a
 * val, so one lambda instance is shared by every caller. The banner passes
 * GenChatDiscoverObsessionBanner two callbacks by position: the first navigates straight to
 * GenChat, the second stashes the tapped suggestion's prompt text and then navigates. The
 * placeholder ignores its Int argument and always draws the same 150 by 267 dp tinted box.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.GenChatPromptSuggestion
import com.cyrorio.liketoknowit.compose.genchat.consumer.ui.GenChatDiscoverObsessionBanner
import com.cyrorio.liketoknowit.compose.genchat.consumer.ui.GenChatViewModel
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen

/**
 * GenChat discover banner breaker. A tapped prompt is stashed for the next GenChat launch
 * before navigating to GenChat.
 */
internal val homeFeedGenChatBannerBreaker: @Composable () -> Unit = {
    GenChatDiscoverObsessionBanner(
        { Backstack.navigateTo(Screen.GenChat()) },
        { suggestion: GenChatPromptSuggestion ->
            GenChatViewModel.stashDeeplinkForNextLaunch(suggestion.promptText, true)
            // Runs after the stash call, so the prompt is already stored before navigation to
            // GenChat starts.
            Backstack.navigateTo(Screen.GenChat())
        },
    )
}

/** Placeholder tile for breaker carousel items. */
internal val homeFeedBreakerPlaceholderTile: @Composable LazyItemScope.(Int) -> Unit = {
    Box(
        Modifier
            .width(150.dp)
            .height(267.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(TextColors.weak.copy(alpha = 0.12f))
    )
}

/** Empty extra content for product cards in breakers. */
internal val emptyProductCardContent: @Composable ColumnScope.() -> Unit = {}
