package com.cyrorio.liketoknowit.publisher_flow.createpost.bottomsheets

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

// Content of the close button shown in the video confirmation bottom sheet
internal val closeButtonIcon: @Composable RowScope.() -> Unit = {
    Image(
        painter = painterResource(id = R.drawable.ic_close_vector),
        contentDescription = "Close button",
        modifier = Modifier
            .width(24.dp)
            .height(24.dp)
            .UiTracking("img_close")
    )
}
