/*
 * Renders a profile's name as a single ellipsized line whose text, font size and weight all come
 * from the ProfileVM. Tapping it builds click values tagged as a display-name click and hands them
 * to the view model's onClick callback, which SetEvents installs.
 */
package com.cyrorio.liketoknowit.compose.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun ProfileDisplayNameComposable(state: ProfileVM) {
    LtkTheme {
        // Uses alternateTitle when it is non-null and non-empty, and otherwise falls back to the
        // publisher profile's displayName. A missing name becomes an empty string, so the Text
        // never receives null. For example, an alternateTitle of "" with displayName "Ann" shows
        // "Ann".
        val displayString = if (state.alternateTitle.isNullOrEmpty()) {
            state.followButtonVM.publisher.value.profile.displayName ?: ""
        } else {
            state.alternateTitle ?: ""
        }
        // The test tag appends alogliaPosition, so each row in a list gets its own tag. The
        // tracking uiName always uses displayName, even when alternateTitle is what appears on
        // screen.
        Text(
            text = displayString,
            modifier = Modifier
                .UiTracking(
                    testTag = "${"profileDisplayName" + state.alogliaPosition}",
                    trackingAttrs = mapOf("uiName" to "${state.followButtonVM.publisher.value.profile.displayName.toString()}", "uiType" to "Text", "uiClass" to "ltk-text-field")
                )
                .absolutePadding(left = 10.dp)
                .clickable(onClick = {
                    val values = ProfileVM.getProfileClickValues(
                        state,
                        ProfileClickedSource.DISPLAY_NAME_CLICKED
                    )
                    state.onClick.invoke(values)
                }),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = defaultTextStyle()
                .mergeFontSize(state.titleFontSize)
                .mergeFontWeight(if (state.isTitleBold) FontWeight.Bold else FontWeight.Normal)
        )
    }
}
