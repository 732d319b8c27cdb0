/*
 * Shows a bottom sheet where the user confirms or cancels a subscription to a creator profile,
 * driven by the shared SubscribedListFlow object. Its open flag and current profile are collected
 * as Compose state, and the sheet is composed only while the flag is true. A local switch starts
 * on each time the sheet opens and chooses between subscribe and unsubscribe. The confirm button
 * sends that choice to SubscribeModalVM with the profile id, then asks the VM to dismiss. Closing
 * with the X icon, a scrim tap or a swipe also goes only through dismissModal on the VM.
 */
package com.cyrorio.liketoknowit.compose.subscribemodal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.subscribemodal.viewmodels.SubscribeModalVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import models.flows.subscripedlistflow.SubscribedListFlow

/**
 * The VM is used only for its actions: subscribe, unsubscribe, the notification check and dismiss.
 * Everything displayed is read from SubscribedListFlow and local state, not from the VM's
 * properties.
 */
@Composable
fun SubscribeModalComposable(state: SubscribeModalVM) {
    // Captured during composition because the confirm button's onClick lambda is not a composable
    // scope and cannot read LocalContext itself. The notification check receives this value.
    val context = LocalContext.current

    // Delegated with by, so isModalOpen reads as a plain Boolean. Collection is tied to the
    // lifecycle and pauses below STARTED, keeping the last value.
    val isModalOpen by SubscribedListFlow.isModalOpen.collectAsStateWithLifecycle()
    // Kept as the State holder rather than delegated, so the code reads modalProfile.value. The
    // onClick lambda reads .value when clicked, so it gets the latest profile rather than one
    // fixed when the lambda was built.
    val modalProfile = SubscribedListFlow.modalProfile.collectAsStateWithLifecycle()
    // Switch choice local to this composable; it is remembered across recompositions and reset
    // each time the sheet opens.
    val isSubscribed = remember { mutableStateOf(true) }
    // Created outside the if block, so the same sheet state object is reused across open and close
    // cycles instead of being recreated whenever the sheet enters composition.
    val sheetState = rememberModalBottomSheetState()

        // The whole sheet, including the remembered reset below, is in composition only while the
        // flag is true. When the flag turns false, this subtree is removed.
        if(isModalOpen) {
            // Reset to true only when the sheet opens, so recompositions while it stays open
            // keep the user's switch choice.
            remember { isSubscribed.value = true }
            // Scrim taps and swipe-down reach onDismissRequest. Like the X icon and the confirm
            // button, it only calls state.dismissModal(); nothing in this function sets
            // isModalOpen to false directly.
            LtkTheme {
                // Bottom Sheet Content
                ModalBottomSheet(
                    onDismissRequest = { state.dismissModal() },
                    modifier = (Modifier.padding(bottom = 120.dp)),
                    sheetState = sheetState,
                ) {
                    // Gives the sheet content a white background and 20.dp side padding. The
                    // UiTracking tag labels the whole content column for tracking.
                    Column(
                        Modifier
                            .fillMaxSize()
                            .background(Color.White)
                            .padding(start = 20.dp, top = 0.dp, end = 20.dp)
                            .UiTracking("subscribe_bottom_modal")
                    ) {
                        // The avatar with its checkmark and the dismiss icon
                        Box(Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()) {

                            // The avatar with the subscription checkmark
                            Box(
                                Modifier
                                    .align(Alignment.Center)
                                    .padding(top = 0.dp, bottom = 20.dp)
                            ) {
                                key(modalProfile) {
                                    // Avatar
                                    modalProfile.value.avatarUrl?.let {
                                        // Drawn only when avatarUrl is non-null; otherwise the
                                        // badge is the only thing in this box. The request asks
                                        // getSizedImageUrl for 50.dp converted to whole pixels:
                                        // 150 at density 3.0, or 137 at 2.75 (137.5 cut by toInt).
                                        // The image itself is laid out at 100.dp and clipped to a
                                        // circle.
                                        Image(
                                            painter = rememberAsyncImagePainter(
                                                model = ImageRequest.Builder(
                                                    LocalContext.current
                                                ).data(
                                                    NetworkImageHelper.getSizedImageUrl(
                                                        it,
                                                        LocalDensity.current.run { 50.dp
                                                            .toPx()
                                                        }.toInt()
                                                    )
                                                ).build(),
                                                contentScale = ContentScale.Fit
                                            ),
                                            contentDescription = "Subscribe to ${modalProfile.value.displayName}",
                                            modifier = Modifier
                                                .size(100.dp)
                                                .UiTracking("img_subscribe_dialog_hero")
                                                .clip(CircleShape),
                                            contentScale = ContentScale.Fit
                                        )
                                    }

                                    // Checkmark badge: a 24.dp teal circle pinned to the top end
                                    // of the avatar box. It is declared after the avatar, so it
                                    // draws on top of it. It is shown whether or not an avatar is
                                    // present and whatever the switch state is.
                                    Box(
                                        Modifier
                                            .align(Alignment.TopEnd)
                                            .size(24.dp)
                                            .clip(CircleShape)
                                            .background(RunwayColors.creator.teal50)
                                    ) {
                                        // The uneven padding shrinks and shifts the checkmark
                                        // inside the 24.dp circle, and the tint recolours the
                                        // drawable to the darker teal.
                                        Image(
                                            painter = painterResource(R.drawable.ic_checkmark),
                                            contentDescription = "",
                                            modifier = Modifier
                                                .UiTracking("img_is_following")
                                                .padding(
                                                    start = 4.dp,
                                                    top = 6.dp,
                                                    end = 4.dp,
                                                    bottom = 3.dp,
                                                ),
                                            colorFilter = ColorFilter.tint(
                                                RunwayColors.creator.teal700
                                            )
                                        )
                                    }
                                }
                            }

                            // Dismiss Icon Button
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = "Close",
                                modifier = Modifier
                                    .UiTracking(
                                        testTag = "subscribe_dialog_dismiss button",
                                        trackingAttrs = mapOf("interactionType" to "Clickable", "viewType" to "ClickableImage")
                                    )
                                    .padding(all = 0.dp)
                                    .align(Alignment.TopEnd)
                                    .clickable { state.dismissModal() })
                        }

                        // Title and body texts are centered across the full width. Their bottom
                        // paddings of 5.dp and 30.dp set the spacing down to the switch row.
                        Text(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 5.dp),
                            text = stringResource(R.string.subscription_dialog_title),
                            fontSize = 19.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                        )

                        Text(
                            modifier = Modifier
                                .padding(bottom = 30.dp)
                                .fillMaxWidth(),
                            text = stringResource(R.string.subscription_dialog_content),
                            fontSize = 16.sp,
                            color = TextColors.weak,
                            textAlign = TextAlign.Center,
                        )

                        // The caption gets weight 1f so it takes all the width left after the
                        // switch, which keeps the switch at the end of the row.
                        Row(modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 20.dp)) {
                            Text(
                                modifier = Modifier
                                    .align(Alignment.CenterVertically)
                                    .weight(weight = 1f),
                                text = stringResource(R.string.subscription_dialog_selector_caption),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )

                            // Only updates the local isSubscribed state; nothing is sent to the VM
                            // until the confirm button is pressed. The colours are fixed: black
                            // track and border when on, gray when off, and a white thumb in both
                            // states.
                            Switch(checked = isSubscribed.value,
                                onCheckedChange = {
                                    isSubscribed.value = it
                                },
                                modifier = Modifier
                                    .align(Alignment.CenterVertically)
                                    .wrapContentSize()
                                    .UiTracking("subscribe_dialog_switch"),
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = Color.White,
                                    checkedTrackColor = Color.Black,
                                    checkedBorderColor = Color.Black,
                                    uncheckedThumbColor = Color.White,
                                    uncheckedTrackColor = Color.Gray,
                                    uncheckedBorderColor = Color.Gray
                                )
                            )
                        }

                        // The switch choice is applied only here. If the current profile has no
                        // id, the click does nothing and the sheet stays open.
                        LTKButton(
                            text = stringResource(R.string.subscription_dialog_confirm_button_text),
                            onClick = {
                                val profileId = modalProfile.value.id
                                if(profileId != null) {
                                    // With the switch left on, the calls are subscribe(id), then
                                    // the notification check, then dismissModal. With it turned
                                    // off, they are unsubscribe(id), then dismissModal.
                                    if (isSubscribed.value) {
                                        state.subscribe(profileId)
                                        // Runs after subscribe and only on this branch, so turning
                                        // the switch off never reaches the notification check. It
                                        // uses the context captured at the top of the function.
                                        state.checkToLaunchSystemNotifications(context)
                                    } else {
                                        state.unsubscribe(profileId)
                                    }

                                    // Called after either branch, so the sheet is asked to close
                                    // whichever way the switch was set.
                                    state.dismissModal()
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .UiTracking(
                                    testTag = "subscribe_dialog_confirm_button",
                                    trackingAttrs = mapOf("interactionType" to "Button", "viewType" to "Button")
                                ),
                            style = LTKButtonStyle.Primary,
                            size = LTKButtonSize.Medium
                        )
                    }
                }
            }
        }
    }
