package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun SeePostDetailsTooltip(
    modifier: Modifier = Modifier
) {
    // Shadow comes before background, and both use the same 8dp corner shape, so the shadow
    // follows the rounded white fill. Padding comes last, so it sits inside the fill.
    Row(
        modifier = modifier
            .UiTracking("row_see_post_detail")
            .shadow(8.dp, RoundedCornerShape(8.dp))
            .background(Color.White, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.see_post_details),
            color = Color.Black,
            modifier = com.cyrorio.liketoknowit.compose.tracking.UiTracking("txt_see_post_detail")
        )
        Spacer(modifier = Modifier.width(6.dp))
        // The icon is decorative, and the text next to it already gives the meaning, so it has no
        // content description.
        Icon(
            painter = painterResource(R.drawable.ic_right_arrow_deal),
            contentDescription = null,
            tint = Color.Black,
            modifier = Modifier.size(16.dp).UiTracking("img_see_post_detail_right_arrow")
        )
    }
}

@Composable
fun BrandRepostTooltipOverlay(
    show: Boolean
) {
    // When show is false, the Popup is left out of composition, so the overlay is removed rather
    // than hidden.
    if (show) {
        Popup(
            alignment = Alignment.Center
        ) {
            // The full-size Box centers the card inside the popup's own window, above other
            // content.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.fillMaxSize()
            ) {
                // A fixed 180dp width makes longer text wrap, and TextAlign.Center keeps the
                // wrapped lines centered.
                Card(
                    modifier = Modifier
                        .width(180.dp)
                        .UiTracking("PlayActivity", "card_tap_shared_product_tooltip"),
                    colors = CardDefaults.cardColors(containerColor = Color.Black)
                ) {
                    Text(
                        stringResource(R.string.video_check_products_brand),
                        color = Color.White,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .padding(16.dp)
                            .UiTracking("PlayActivity", "txt_check_shared_product")
                    )
                }
            }
        }
    }
}
