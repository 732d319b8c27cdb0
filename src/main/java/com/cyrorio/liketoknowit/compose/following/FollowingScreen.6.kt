package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

@Composable
private fun FollowingTopBar(vm: FollowingScreenVM) {
    // No top bar when interest-led discovery is enabled.
    if (IsFeatureFlag.interestLedDiscoveryEnabled()) return
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HomeFeedHeader(searchPillVM = vm.followingSearch)
    }
}

@Composable
private fun FollowingPageScaffold(vm: FollowingScreenVM) {
    Scaffold(
        modifier = Modifier.UiTracking(
            label = "FollowingScreen",
            eventAction = "Screen",
            object_ = "Screen",
            objectName = "FollowingScreen"
        ),
        topBar = { FollowingTopBar(vm) },
        floatingActionButton = { FollowingFAB(vm) },
        containerColor = RunwayColors.baseWhite
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding), contentAlignment = Alignment.TopStart) {
            // Box stacks later children on top, so the overlays and the banner draw over the feed
            // content; reordering these calls changes what covers what.
            FollowingPageContent(vm)
            FollowingPageOverlays(this, vm)
            NewPostsBanner(vm)
            val user = User.getCurrentUser()
            // Only one hint overlay shows at a time. A null user counts as not a verified
            // publisher and gets the personalized-feed tooltip.
            if (user?.isVerifiedPublisher() == true && CreatorProfileLocationHintHelper.shouldShow()) {
                CreatorProfileLocationHintOverlay()
            } else {
                PersonalizedFeedTooltipOverlay()
            }
        }
    }
}

@Composable
private fun FollowingFAB(vm: FollowingScreenVM) {
    val user = User.getCurrentUser()
    // A missing user is treated as a non-publisher, so no create button is shown.
    val isPublisher = user?.isVerifiedPublisher() ?: false
    if (isPublisher) {
        // The context is read here because composition locals can only be read during composition,
        // not inside the onClick callback.
        val context = LocalContext.current
        FloatingActionButton(
            onClick = { vm.floatingActionButtonClick(context) },
            modifier = Modifier.UiTracking(
                label = "btn_create_post",
                eventAction = "FloatingActionButton",
                object_ = "FloatingActionButton"
            ),
            shape = CircleShape,
            containerColor = TextColors.stronger,
            contentColor = RunwayColors.baseWhite,
            elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 6.dp)
        ) {
            androidx.compose.material3.Icon(
                imageVector = com.galnerel.runway.foundations.icons.AppIcons.Plus,
                contentDescription = androidx.compose.ui.res.stringResource(R.string.btn_create_post),
                modifier = Modifier.size(24.dp)
            )
        }
    }
}
