package com.cyrorio.liketoknowit.customcontrols.reportabuseform

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.cyrorio.liketoknowit.compose.tracking.UiTracking

// Content of the send button
internal val sendButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Send to Northwind",
        modifier = Modifier.UiTracking("lbl_send_text")
    )
}
