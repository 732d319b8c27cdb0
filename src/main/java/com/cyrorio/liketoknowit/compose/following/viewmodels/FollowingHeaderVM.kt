package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.discover.LtksAdapterHelper

/**
 * A class to hold the view model state of the following header. The isGridLayout is a changeable field
 * that the composable function for the header will read from as a State (meaning it'll update when
 * the field changes)
 */
class FollowingHeaderVM(
    val owner: LifecycleOwner,
    val manager: String,
    val layout: String,
    val followingString: String? = RsApplication.appContext.getString(R.string.shop_new_posts_from_the_creators_you_follow),
    val isGridLayout: MutableState<Boolean>,
    val modifier: Modifier = Modifier
        .fillMaxWidth()
        .background(RunwayColors.baseWhite)
        .padding(
            start = 10.dp,
            top = 15.dp,
            end = 10.dp,
            bottom = 15.dp
        ),
    var onClick: () -> Unit = {
        isGridLayout.value = !isGridLayout.value
        LtksAdapterHelper.changeLayoutManagerType(manager)
        EventTrackingManager.toggleLayout(layout, manager)
    }
)
