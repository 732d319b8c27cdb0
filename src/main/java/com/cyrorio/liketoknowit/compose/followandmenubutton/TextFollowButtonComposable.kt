/*
 * Renders the follow or following text button for a profile held by ProfileVM's followButtonVM. It
 * collects the publisher profile's follow status as lifecycle-aware state, and tells the
 * subscribed flow which profile id to track whenever that id changes. The row is rebuilt whenever
 * the follow status or the profile id changes. When the profile is followed and
 * showSubscribeButton is set, a subscribe button sits before the follow button. Colours and the
 * label come from FollowButtonVM helpers keyed by the follow status, and the label font shrinks
 * until it fits.
 */
package com.cyrorio.liketoknowit.compose.followandmenubutton

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.subscribebutton.SubscribeButtonComposable
import com.cyrorio.liketoknowit.compose.subscribebutton.viewmodels.SubscribeButtonVM
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mediumTextSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy

@Composable
fun TextFollowButtonComposable(
    state: ProfileVM
) {
    // Collection runs only while the lifecycle is at least STARTED, and reading isFollowing.value
    // makes this composable recompose whenever the follow status changes.
    val isFollowing: State<Boolean> =
        state.followButtonVM.publisher.value.profile.followerFlow.isFollowing.collectAsStateWithLifecycle()

    // The effect restarts only when the profile id changes, which cancels the previous run, so the
    // subscribed flow is updated once per distinct profile.
    LaunchedEffect(state.followButtonVM.publisher.value.profile.id) {
        state.followButtonVM.publisher.value.profile.subscribedFlow.updateProfileId(
            state.followButtonVM.publisher.value.profile.id
        )
    }

    // Changing either key discards the remembered state inside this block, so textScale goes back
    // to 1.0 whenever the label text or the profile changes.
    key(
        isFollowing.value,
        state.followButtonVM.publisher.value.profile.id
    ) {
        // Multiplier applied to mediumTextSize for the label. It starts at full size and only ever
        // shrinks within one key.
        val textScale = remember { mutableStateOf(1.0f) }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            state.followButtonVM.run {
                // The subscribe button is only shown for a followed profile and only when the view
                // model enables it.
                if (isFollowing.value && showSubscribeButton) {
                    // The post's profile, converted with toLegacy, takes precedence. The publisher
                    // profile is used only when there is no post or the post has no profile.
                    SubscribeButtonComposable(
                        state = SubscribeButtonVM(
                            profile = state.postV3?.profile?.toLegacy()
                                ?: publisher.value.profile
                        )
                    )
                }
            }

            // The test tag includes alogliaPosition to tell apart buttons repeated in a list. The
            // click does nothing when onClick is null.
            Button(
                modifier = Modifier.UiTracking(
                    testTag = "textFollowButton${state.alogliaPosition}",
                    contentDescription = "follow ${state.postV3?.profile?.displayName ?: state.followButtonVM.publisher.value.profile.displayName}",
                    trackingAttrs = mapOf("interaction" to "Clickable", "role" to "Button", "component" to "FollowButton"),
                ),

                onClick = { state.followButtonVM.onClick?.invoke() },
                shape = if (state.followButtonVM.useBlueFollowTreatment) RoundedCornerShape(50) else RoundedCornerShape(
                    6.dp
                ),
                colors = ButtonDefaults.buttonColors(
                    containerColor = FollowButtonVM.bgColor(
                        isFollowing = isFollowing.value,
                        state = state,
                    ),
                    contentColor = FollowButtonVM.contentColor(
                        isFollowing = isFollowing.value,
                        state = state
                    ),
                ),
                contentPadding = PaddingValues(0.dp),
            ) {
                // The string resource is chosen only by follow status, so the label switches
                // between the follow and following texts.
                Text(
                    text = stringResource(
                        id = FollowButtonVM.defaultFollowingButtonResource(
                            isFollowing = isFollowing.value
                        )
                    ),
                    style = ltkThemeTypography.bodyMedium.mergeColor(
                        FollowButtonVM.contentColor(
                            isFollowing = isFollowing.value,
                            state = state,
                        )
                    ).merge(
                        TextStyle(fontSize = mediumTextSize * textScale.value, )
                    ),
                    modifier = Modifier.UiTracking(
                        testTag = "lbl_text_follow_text${state.alogliaPosition}",
                        trackingAttrs = mapOf("role" to "Text", "component" to "FollowButton"),
                    ).padding(horizontal = 2.dp),
                    overflow = TextOverflow.Visible,
                    // Shrink the text step by step while it overflows the button
                    onTextLayout = { result ->
                        if (result.hasVisualOverflow && textScale.value > 0.1f) {
                            // Each overflowing layout scales the text by 0.9 and triggers a new
                            // layout, for example 1.0, 0.9, 0.81. It stops once the text fits or
                            // after at most 22 steps, when 0.9 to the 22nd power, about 0.098,
                            // falls below 0.1.
                            textScale.value = 0.9f * textScale.value
                        }
                    }
                )
            }

            // Fixed 12dp gap after the button, inside the row.
            Spacer(modifier = Modifier.width(12.dp))
        }
    }
}
