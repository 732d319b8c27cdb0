/*
 * Draws a bordered card with a centred prompt and a primary button. The card holds no state and
 * only passes the button's click on to the caller's lambda. The card and the button carry separate
 * UiTracking tags, so tests and tracking can tell them apart.
 */
package com.cyrorio.liketoknowit.compose.creatorshops

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors

/**
 * Card at the end of the followed-creators list that invites the user to find more creators;
 * its button calls [onMeetCreatorsClick].
 */
@Composable
fun MeetCreatorsCardComposable(onMeetCreatorsClick: () -> Unit) {
    // UiTracking comes before the border and the padding, so the tag covers the whole card,
    // padding included.
    Column(
        modifier = Modifier
            .UiTracking("card_meet_creators")
            .fillMaxWidth()
            .border(1.dp, RunwayColors.baseGreyBlue50, RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // TextAlign.Center centres each wrapped line of the prompt; the column's alignment only
        // centres the text block as a whole.
        Text(
            text = stringResource(R.string.follow_your_favorite_creators_and_see_their_shop),
            style = RunwayTypography.body2,
            color = TextColors.stronger,
            textAlign = TextAlign.Center,
        )
        // The card itself is not clickable; only this button calls onMeetCreatorsClick.
        LTKButton(
            text = stringResource(R.string.meet_creators),
            onClick = onMeetCreatorsClick,
            modifier = Modifier.UiTracking("btn_meet_creators"),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Medium,
        )
    }
}
