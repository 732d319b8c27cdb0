/*
 * Draws a text banner side as a headline over a black call-to-action button, both inside LtkTheme.
 * Every tracked element shares the side's testDescription, and its tag is a prefix plus testTag.
 * For testTag "x" the tags are "txt_x" for the headline, "btn_x" for the button and
 * "lbl_banner_state_secondary_text_x" for the button label.
 */
package com.cyrorio.liketoknowit.compose.banner.splitbanner.bannerside

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrorio.liketoknowit.compose.banner.splitbanner.bannerside.viewmodels.BannerSideVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.logoFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun BannerSideTextHasButton(state: BannerSideVM) {

    // The Text and Column are emitted as siblings with no wrapping layout, so the caller's parent
    // decides how they stack. The headline is limited to two lines with an ellipsis. The button is
    // inset 20.dp at the start like the headline and 35.dp at the end, and it is clipped before
    // its black background so the fill gets the 5.dp rounded corners.
    LtkTheme {
        //Text
        Text(
            text = state.bannerState.text,
            modifier = Modifier
                .UiTracking("txt_${state.bannerState.testTag}", state.bannerState.testDescription.toString())
                .fillMaxWidth()
                .padding(start = 20.dp, bottom = 10.dp),
            color = Color.Black,
            fontSize = 23.sp,
            fontFamily = logoFontFamily,
            textAlign = TextAlign.Left,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )


        //Button
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 35.dp)
                .clip((RoundedCornerShape(5.dp)))
                .UiTracking("btn_${state.bannerState.testTag}", state.bannerState.testDescription.toString())
                .background(Color.Black),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The label shows secondaryText in bold white 12.sp on the black fill, limited to one
            // line with an ellipsis. The 10.dp vertical padding is what gives the button its
            // height.
            Text(
                text = state.bannerState.secondaryText,
                modifier = Modifier
                    .UiTracking("lbl_banner_state_secondary_text_${state.bannerState.testTag}", state.bannerState.testDescription.toString())
                    .padding(top = 10.dp, bottom = 10.dp),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = appFontFamily,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
