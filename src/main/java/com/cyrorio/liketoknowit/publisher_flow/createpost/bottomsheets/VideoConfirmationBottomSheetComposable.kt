/*
 * Renders a bottom sheet with rounded top corners that holds a close button, a centered header, a
 * description and one action button, all driven by a VideoConfirmationBottomSheetVM. Each piece of
 * text comes from a state value holding a string resource id, where -1 means show empty text; the
 * description can take a literal string instead. Both buttons forward their clicks to lambdas on
 * the VM, and the composable keeps no state of its own. A preview composes the sheet with a VM
 * built by its no-arg constructor.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.bottomsheets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.largeTitleSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Reads every value from state during composition and resolves resource ids with stringResource at
 * that point, so the VM only has to hold ids or strings, never resolved text.
 */
@Composable
fun VideoConfirmationBottomSheetComposable(state: VideoConfirmationBottomSheetVM) {
    LtkTheme {
        // Only the two top corners get the 36dp radius and the bottom corners stay square. The
        // white background is drawn before fillMaxWidth in the chain, so the shape covers the full
        // width.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .background(
                    Color.White,
                    RoundedCornerShape(
                        topStart = 36.dp,
                        topEnd = 36.dp,
                        bottomStart = 0.dp,
                        bottomEnd = 0.dp
                    )
                )
                .fillMaxWidth()
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The full-width box with CenterEnd alignment pushes the close button to the right
                // edge, and the 20dp top padding sets its distance from the rounded top.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // The transparent container and zero default elevation make the button show
                    // nothing but its image. The "btn_close" tag is applied through UiTracking
                    // like the other tracked elements.
                    Button(
                        onClick = { state.onCloseButtonClicked.invoke() },
                        modifier = Modifier.UiTracking("btn_close"),
                        shape = RoundedCornerShape(6.dp),
                        colors = ButtonDefaults.buttonColors(Color.Transparent),
                        elevation = ButtonDefaults.elevatedButtonElevation(
                            defaultElevation = 0.dp
                        )
                    ) {
                        Image(
                            painter = painterResource(R.drawable.avd_close_x_to_check),
                            contentDescription = ""
                        )
                    }
                }

                // The -1 check keeps stringResource from being called with an id that is not a
                // resource and yields an empty header instead. The style is built inside out:
                // bodyLarge gets the app font family, then weight W700, then largeTitleSize, then
                // the TextColors.stronger colour.
                Text(
                    text = if (state.bottomSheetHeaderRecId.value != -1) stringResource(id = state.bottomSheetHeaderRecId.value) else "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp)
                        .UiTracking("txt_header")
                   ,
                    style = mergeColor(
                        mergeFontSize(
                            mergeFontWeight(
                                mergeFontFamily(
                                    ltkThemeTypography.bodyLarge,
                                    appFontFamily
                                ),
                                fontWeight = FontWeight.W700
                            ),
                            fontSize = largeTitleSize
                        ), TextColors.stronger
                    ),
                    lineHeight = 32.sp,
                    textAlign = TextAlign.Center
                )

                // Resolution order: a non-null literal string wins, then a resource id other than
                // -1, else an empty string. For example, if the string is null and the id is -1,
                // the text is empty. If a string is set, the id is never read.
                val description = state.bottomSheetHeaderDescriptionString.value
                    ?: (if (state.bottomSheetHeaderDescriptionRecId.value != -1) stringResource(
                        id = state.bottomSheetHeaderDescriptionRecId.value
                    ) else "")
                // The 42dp start and end padding wraps the description in a narrower column than
                // the full-width header above it. It uses the same style chain as the header, but
                // with weight W400, defaultTitleSize and a 24sp line height.
                Text(
                    text = description,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 42.dp, top = 32.dp, end = 42.dp)
                        .UiTracking("txt_description"),
                    style = mergeColor(
                        mergeFontSize(
                            mergeFontWeight(
                                mergeFontFamily(
                                    ltkThemeTypography.bodyLarge,
                                    appFontFamily
                                ),
                                fontWeight = FontWeight.W400
                            ),
                            fontSize = defaultTitleSize
                        ), TextColors.stronger
                    ),
                    lineHeight = 24.sp,
                    textAlign = TextAlign.Center,
                )

                // The 48dp top and 40dp bottom padding space the action button from the
                // description and from the bottom of the sheet, and Center alignment puts it in
                // the middle horizontally.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 48.dp, bottom = 40.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The height comes from the tall_button_height dimension and the width wraps
                    // the label. A white background with a 10dp radius is drawn behind the
                    // button's own 6dp shape. The container colour is TextColors.stronger and the
                    // content colour is RunwayColors.baseWhite.
                    Button(
                        onClick = { state.onActionButtonClicked.invoke() },
                        modifier = Modifier
                            .UiTracking("btn_action")
                            .height(dimensionResource(id = R.dimen.tall_button_height))
                            .wrapContentWidth()
                            .background(Color.White, RoundedCornerShape(10.dp)),
                        shape = RoundedCornerShape(6.dp),
                        colors = ButtonDefaults.buttonColors(TextColors.stronger, RunwayColors.baseWhite),
                        elevation = ButtonDefaults.elevatedButtonElevation(0.dp)
                    ) {
                        // The resolved label is uppercased; -1 gives an empty label. Because the
                        // button only wraps its content, the 48dp start and end padding on this
                        // text is what sets the button's width beyond the text itself.
                        Text(
                            text = if (state.bottomSheetActionButtonTextRecId.value != -1) stringResource(
                                id = state.bottomSheetActionButtonTextRecId.value
                            ).uppercase() else "",
                            modifier = Modifier
                                .padding(start = 48.dp, end = 48.dp),
                            style = mergeColor(
                                mergeFontSize(
                                    mergeFontWeight(
                                        mergeFontFamily(
                                            ltkThemeTypography.bodyLarge,
                                            appFontFamily
                                        ),
                                        fontWeight = FontWeight.W700
                                    ),
                                    fontSize = defaultTextSize
                                ), RunwayColors.baseWhite
                            )
                        )
                    }
                }
            }
        }
    }
}

/**
 * The preview relies on the VM's no-arg constructor, so the text it shows depends entirely on that
 * constructor's default values.
 */
@Preview
@Composable
fun VideoConfirmationBottomSheetComposablePreview() {
    VideoConfirmationBottomSheetComposable(state = VideoConfirmationBottomSheetVM())
}
