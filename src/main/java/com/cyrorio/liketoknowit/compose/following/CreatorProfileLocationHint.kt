/*
 * Shows a hint card in the top-end corner of the screen, pointing verified publishers to the
 * profile menu icon. CreatorProfileLocationHintOverlay asks
 * CreatorProfileLocationHintHelper.shouldShow once, keeps the answer in remembered state and fades
 * the card in or out as that state changes. The card reports two outcomes through callbacks. The
 * close icon only hides the card in this composition, while the call-to-action also calls
 * markShown. The card draws a curved pointer tab above a rounded, shadowed body holding a title,
 * an indented text line with the menu icon and a looping Lottie animation.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * The overlay anchors the card at the top-end corner, so changing this width moves only the card's
 * start edge.
 */
private val HintCardWidth = 324.dp
/**
 * 32dp equals the 24dp close button plus the 8dp spacer after it, so the body line starts where
 * the title text starts.
 */
private val HintTextStartPadding = 32.dp
private val HintLineTopSpacing = 2.dp

@Composable
fun CreatorProfileLocationHintOverlay() {
    // Returns before any state is remembered. A null current user also exits here, because the
    // null-safe call yields null and null is not true.
    if (User.currentUser?.isVerifiedPublisher() != true) return
    // shouldShow is read only on first composition. Recompositions reuse the stored value, so a
    // dismissal holds until this composable leaves composition.
    val visible = remember { mutableStateOf(CreatorProfileLocationHintHelper.shouldShow()) }
    AnimatedVisibility(
        visible = visible.value,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // Fills the parent and aligns to TopEnd, so the card sits in the parent's top-end corner
        // whatever the parent's size.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopEnd
        ) {
            CreatorProfileLocationHintCard(
                onDismissForSessionOnly = { visible.value = false },
                onConfirmGotIt = {
                    visible.value = false
                    CreatorProfileLocationHintHelper.markShown()
                }
            )
        }
    }
}

@Composable
private fun CreatorProfileLocationHintCard(
    onDismissForSessionOnly: () -> Unit,
    onConfirmGotIt: () -> Unit
) {
    // The 8dp end padding keeps the card off the parent's edge, and the 2dp top padding gives the
    // pointer tab a little room.
    Column(
        modifier = Modifier
            .padding(start = 0.dp, top = 2.dp, end = 8.dp, bottom = 0.dp)
            .width(HintCardWidth)
    ) {
        // Arrangement.End pushes the tab to the card's end edge, and its -6dp x offset then shifts
        // it 6dp toward the start.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Curved pointer tab above the card
            Box(
                modifier = Modifier
                    .offset(x = (-6).dp, y = 0.dp)
                    .size(44.dp, 16.dp)
                    .clip(GenericShape { size, _ ->
                        moveTo(0f, size.height)
                        // For the 44x16dp box, the path starts at the bottom-left (0,16) and
                        // curves through control (11,16) to the apex (22,0). The next curve goes
                        // through (33,16) to (44,16), and close() runs back along the bottom. This
                        // gives a symmetric bump whose flat base meets the card's top.
                        quadraticBezierTo(size.width * 0.25f, size.height, size.width * 0.5f, 0f)
                        quadraticBezierTo(size.width * 0.75f, size.height, size.width, size.height)
                        close()
                    })
                    .background(RunwayColors.baseWhite)
            )
        }

        // Shadow and clip use the same 12dp rounded shape, so the shadow outline matches the white
        // background drawn after the clip.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 8.dp,
                    shape = RoundedCornerShape(12.dp)
                )
                .clip(RoundedCornerShape(12.dp))
                .background(RunwayColors.baseWhite)
                .padding(16.dp)
        ) {
            Row(verticalAlignment = Alignment.Top) {
                IconButton(
                    onClick = onDismissForSessionOnly,
                    modifier = Modifier.size(24.dp).UiTracking(
                        "btn_creator_profile_hint_close",
                        stringResource(R.string.close)
                    )
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = null,
                        tint = Color.Black
                    )
                }
                Spacer(modifier = Modifier.size(8.dp))
                // weight(1f) gives the title all width left after the 24dp button and the 8dp
                // spacer, so long titles wrap. 17.sp.value.sp is simply 17.sp.
                Text(
                    text = stringResource(R.string.creator_profile_hint_title),
                    modifier = Modifier
                        .weight(1f)
                        .padding(top = 4.dp),
                    style = ltkThemeTypography.titleSmall
                        .merge(TextStyle(fontSize = 17.sp.value.sp))
                        .merge(TextStyle(fontWeight = FontWeight.SemiBold))
                        .mergeColor(TextColors.stronger)
                )
            }

            Spacer(modifier = Modifier.height(HintLineTopSpacing))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This row takes the width left after the 14dp spacer and the 48dp animation.
                // Inside it, the text's weight lets the text wrap while the 22dp menu icon keeps
                // its size at the end.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = HintTextStartPadding),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.creator_profile_hint_line_menu_icon),
                        modifier = Modifier.weight(1f),
                        style = ltkThemeTypography.bodySmall
                            .merge(TextStyle(fontSize = 14.sp.value.sp))
                            .mergeColor(Color.Gray)
                    )
                    ProfileMenuIcon(
                        modifier = Modifier.padding(start = 2.dp, top = 1.dp)
                    )
                }

                Spacer(modifier = Modifier.size(14.dp))

                CreatorProfileHintVisual()
            }

            Spacer(modifier = Modifier.height(12.dp))

            // clip comes before clickable, so the ripple stays inside the 8dp rounded shape.
            // padding comes after clickable, so the padded area also counts as part of the touch
            // target.
            Text(
                text = stringResource(R.string.creator_profile_hint_cta),
                modifier = Modifier
                    .align(Alignment.End)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onConfirmGotIt() }
                    .padding(horizontal = 8.dp, vertical = 4.dp)
                    .UiTracking(
                        "btn_creator_profile_hint_cta",
                        stringResource(R.string.creator_profile_hint_cta)
                    ),
                style = ltkThemeTypography.bodyMedium
                    .merge(TextStyle(fontWeight = FontWeight.SemiBold))
                    .mergeColor(TextColors.Link.default)
            )
        }
    }
}

@Composable
private fun CreatorProfileHintVisual() {
    // The delegated composition is null until the asset loads. Until then LottieAnimation draws
    // nothing, but the 48dp space is still reserved.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.Asset("creator_profile_hint.json")
    )
    LottieAnimation(
        composition = composition,
        iterations = LottieConstants.IterateForever,
        modifier = Modifier.size(48.dp).UiTracking("img_creator_profile_hint")
    )
}

@Composable
private fun ProfileMenuIcon(modifier: Modifier = Modifier) {
    // Color.Unspecified leaves the drawable's own colors untinted, unlike the close icon, which is
    // tinted black.
    Icon(
        painter = painterResource(R.drawable.profile_menu_icon),
        contentDescription = null,
        modifier = modifier.size(22.dp),
        tint = Color.Unspecified
    )
}
