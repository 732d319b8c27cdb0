/*
 * Shows a modal dialog that asks the user whether to start shopping or keep discovering, and sends
 * every action back to the DiscoverCreatorDataVM passed in. The outer composable supplies the
 * Dialog window and a white Surface with 6dp rounded corners. The inner composable lays out a
 * close icon, two headings, a primary button and a text link in a fixed-width column. Three paths
 * close the dialog through hideDismissMatchMakingDialog: the dialog's own dismiss request, the
 * close icon and the keep-discovering link. Only the button goes to startShopping. Neither
 * composable keeps state of its own, so the caller decides when the dialog is shown.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.matchmaking.viewmodels.DiscoverCreatorDataVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.logoFontFamily
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.veryLargeTitleSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Draws the dialog on every call and has no visibility flag, so callers compose it only while the
 * dialog should appear.
 */
@Composable
fun DismissMatchMakingAlertComposable(state: DiscoverCreatorDataVM) {
    LtkTheme(
        false
    ) {
        // Dialog raises a dismiss request on back press or a tap outside by default, and this
        // sends it to the same hide call as the close icon and the keep-discovering link.
        Dialog(onDismissRequest = { state.hideDismissMatchMakingDialog() }) {

            Surface(
                shape = RoundedCornerShape(6.dp),
                color = Color.White
            ) {
                DismissMatchMakingDialogUI(state)
            }

        }

    }
}

@Composable
fun DismissMatchMakingDialogUI(state: DiscoverCreatorDataVM) {
    // The content wraps itself in LtkTheme again with default arguments, so it gets that theme
    // even when used outside DismissMatchMakingAlertComposable.
    LtkTheme {
        Box(contentAlignment = Alignment.TopStart, modifier = Modifier) {
            // The fixed 322dp width sets the width of the whole dialog, because the Box and
            // Surface wrap their content.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.width(322.dp),
            )
            {
                // Padding comes before the size and clickable modifiers, so only the 34dp square
                // responds to taps, not the 10dp margin around it.
                Image(
                    painter = painterResource(id = R.drawable.dismiss_close),
                    contentDescription = "dismiss_close_icon",
                    modifier = Modifier.UiTracking("btn_img_dismiss_close_icon")
                                       .align(Alignment.End)
                                       .padding(top = 10.dp, end = 10.dp)
                                       .width(34.dp)
                                       .height(34.dp)
                                       .clickable {
                                           state.hideDismissMatchMakingDialog()
                                       }
                )
                // Each heading takes bodyMedium as its base and replaces the font family, size and
                // colour through the merge helpers.
                Text(stringResource(R.string.great_pics),
                     modifier = Modifier.UiTracking("lbl_great_pics")
                                        .align(Alignment.CenterHorizontally),
                     style = ltkThemeTypography.bodyMedium
                                                    .mergeFontFamily(
                                                        fontFamily = logoFontFamily
                                                    )
                                                    .mergeFontSize(
                                                        fontSize = veryLargeTitleSize
                                                    )
                                                    .mergeColor(
                                                        color = TextColors.stronger
                                                    ))
                Text(stringResource(R.string.are_you_ready_to_start_shopping),
                     modifier = Modifier.UiTracking("lbl_are_you_ready_to_start")
                                        .align(Alignment.CenterHorizontally)
                                        .padding(top = 16.dp, bottom = 32.dp)
                     ,
                     style = ltkThemeTypography.bodyMedium
                                                    .mergeFontFamily(
                                                        fontFamily = appFontFamily
                                                    )
                                                    .mergeFontSize(
                                                        fontSize = defaultTitleSize
                                                    )
                                                    .mergeColor(
                                                        color = TextColors.stronger
                                                    ))

                // The label is uppercased at runtime, not in the string resource. onClick gets
                // startShopping directly, and this path does not call
                // hideDismissMatchMakingDialog.
                LTKButton(
                    text = stringResource(R.string.yes_start_shopping).uppercase(),
                    onClick = state.startShopping,
                    modifier = Modifier.UiTracking("btn_start_shopping")
                                       .align(Alignment.CenterHorizontally),
                    style = LTKButtonStyle.Primary,
                    size = LTKButtonSize.Medium,
                )
                // The explicit color argument makes this text look like a link, and in Compose
                // Text it takes precedence over any colour set in the style. As with the icon,
                // clickable comes after padding, so only the text itself is tappable and not its
                // 16dp and 42dp margins.
                Text(stringResource(R.string.no_keep_discovering),
                     modifier = Modifier.UiTracking("btn_txt_keep_discovering")
                                        .align(Alignment.CenterHorizontally)
                                        .padding(top = 16.dp, bottom = 42.dp)
                                        .clickable {
                                            state.hideDismissMatchMakingDialog()
                                        },
                     color = TextColors.Link.default,
                     style = ltkThemeTypography.bodyMedium
                                                    .mergeFontFamily(
                                                        fontFamily = appFontFamily
                                                    )
                                                    .mergeFontSize(
                                                        fontSize = smallTextSize
                                                    ))
            }
        }
    }
}
