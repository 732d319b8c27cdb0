/*
 * Renders one social sign-in button for the type held by a SocialAuthButtonVM: an outlined,
 * pill-shaped Material 3 button with the type's logo and a bold label. The label comes from
 * Auth0's ssoLoginTypeOrNull and falls back to "CONTINUE". A tap reaches the view model's onClick
 * only when NetworkUtilities.isOnlineOrToast() returns true. The font size uses a remembered scale
 * that the text layout callback keeps lowering while the label overflows, so each overflow causes
 * another composition at a smaller size.
 */
package com.cyrorio.liketoknowit.compose.auth.socialauth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels.SocialAuthButtonVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.largeTextSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

@Composable
fun SocialAuthButtonComposable(state: SocialAuthButtonVM) {
    // Multiplier for largeTextSize; it starts at full size, only the onTextLayout callback lowers
    // it, and nothing here raises it again.
    val textScale = remember { mutableStateOf(1f) }
    // remember has no keys, so the lookup runs once when this composable enters composition; a
    // null result means no resource id was found for the type name.
    val loginTypeRes = remember { Auth0.auth0.ssoLoginTypeOrNull(state.type.name) }
    // stringResource is itself composable, so it cannot run inside the remember block and is
    // resolved here on each composition.
    val buttonText = loginTypeRes?.let { stringResource(id = it) } ?: "CONTINUE"
    LtkTheme {
        Box(
            modifier = state.modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // Keyed on state, so recompositions with the same view model reuse the lambda and a
            // new instance gets a fresh one; a null onClick makes the tap do nothing even when
            // online.
            val onClick = remember(state) {
                {
                    if (NetworkUtilities.isOnlineOrToast()) {
                        state.onClick?.invoke(state.type)
                    }
                }
            }
            // The 36dp corner radius is more than half the 36dp height, so both ends are fully
            // round; the transparent container shows only the 1dp border and the content.
            Button(
                onClick = onClick,
                modifier = Modifier
                    .UiTracking(
                        testTag = "btn_social_auth_${state.type.name}",
                        trackingAttrs = mapOf("screenPath" to "AuthScreen", "accessibilityTraits" to "Clickable", "type" to "Button")
                    )
                    .height(36.dp),
                shape = RoundedCornerShape(36.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = TextColors.stronger
                ),
                border = BorderStroke(1.dp, TextColors.stronger),
                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp)
            ) {

                // A full-width box lets the Row below be centred in the button's content area
                // instead of packed at the start.
                Box(modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier
                            .height(24.dp)
                            .padding(horizontal = 10.dp)
                            .align(Alignment.Center),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top) {
                        // The description capitalises the lowercased type name, e.g. GOOGLE
                        // becomes google and then Google; replaceFirst hits index 0 because that
                        // is the first place the character occurs. The tint draws the logo black
                        // whatever its own colours.
                        Image(
                            painter = painterResource(id = state.type.newLogo),
                            contentDescription = state.type.name.lowercase().replaceFirst(
                                state.type.name.lowercase()[0],
                                state.type.name.first().toString()
                                    .uppercase()[0]
                            ),
                            modifier = Modifier.UiTracking(
                                testTag = "img_logo_${state.type.name}",
                                trackingAttrs = mapOf("screenPath" to "AuthScreen", "type" to "Image")
                            ).align(Alignment.CenterVertically).size(18.dp),
                            colorFilter = ColorFilter.tint(Color.Black)
                        )
                        // The three leading spaces are the only gap between the logo and the
                        // label.
                        Text(
                            text = "   $buttonText",
                            overflow = TextOverflow.Visible,
                            softWrap = false,
                            maxLines = 1,
                            // Shrink the label step by step until it fits on one line
                            onTextLayout = { result: TextLayoutResult ->
                                if (result.hasVisualOverflow && textScale.value > 0.1f) {
                                    // Each overflowing layout scales by 0.9, giving 1.0, 0.9,
                                    // 0.81, 0.729 and so on; the state write recomposes with the
                                    // smaller font. Since 0.9 to the 21st power is about 0.109,
                                    // still above 0.1, the label can shrink at most 22 times.
                                    textScale.value *= 0.9f
                                }
                            },
                            style = defaultTextStyle()
                                .mergeColor(TextColors.stronger)
                                .mergeFontWeight(FontWeight.Bold)
                                .merge(TextStyle(fontSize = largeTextSize * textScale.value)),
                            modifier = Modifier.UiTracking(
                                testTag = "lbl_continue_with_text_${state.type.name}",
                                trackingAttrs = mapOf("screenPath" to "AuthScreen", "type" to "Text")
                            ).align(Alignment.CenterVertically)
                        )
                    }
                }
            }
        }
    }
}
