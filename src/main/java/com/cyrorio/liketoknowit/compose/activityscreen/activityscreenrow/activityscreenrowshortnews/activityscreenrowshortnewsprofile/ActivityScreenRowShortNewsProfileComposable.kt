/*
 * Renders one activity-center row for a profile notification: an unread marker, an avatar slot, a
 * title and description, and an optional trailing image, with a tap on the row opening the
 * notification's deep link. The view model is the only data source. A keyed effect asks it to
 * parse the notification, and the composable then collects the avatar URL and daily-drop state
 * flows it exposes. The avatar slot chooses between a highlighted daily drop, a remote avatar and
 * a bundled default image, in that order of priority.
 */
package com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowshortnewsprofile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowshortnewsprofile.viewmodels.ActivityScreenRowShortNewsProfileVM
import com.cyrorio.liketoknowit.compose.dailydropscarousel.dailydropitemcomposable.DailyDropItemComposable
import com.cyrorio.liketoknowit.compose.productoverflow.dpToPx
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.regularFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import models.flows.dailydropflow.enums.DailyDropStatus

/**
 * Stateless apart from what it reads from the view model; recomposes when the collected flows emit
 * or when notification state read through `.value` changes.
 */
@Composable
fun ActivityScreenRowShortNewsProfileComposable(state: ActivityScreenRowShortNewsProfileVM) {
    // Passed to the row's tracking modifier as the screen name.
    val screenName = "Profile Activity Row"

    // 90dp converted to whole pixels through the project's dpToPx helper. For example, at a
    // density of 2.0 this gives 180. The value goes to the parser and is also an effect key, so a
    // density change triggers a new parse.
    val imageSize = 90.dp.dpToPx().toInt()

    // Lifecycle owner and context are read at composition so they can be handed to the parser; as
    // effect keys, a change in either also restarts the parse.
    val lifeCycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current
    // Re-parse whenever the card or any of the profile related extras change
    LaunchedEffect(state.notificationItem.card?.id,
        state.notificationItem.extras["profile_id"],
        state.notificationItem.extras["creator_profile_id"],
        state.notificationItem.extras["publisher_profile_id"],
        state.notificationItem.extras["profile_avatar_url"],
        state.notificationItem.extras["creator_avatar_url"],
        state.notificationItem.extras["avatar_url"],
        state.notificationItem.extras["publisher_avatar_url"],
        state.notificationItem.extras["display_name"],
        state.notificationItem.extras["creator_display_name"],
        state.notificationItem.extras["profile_display_name"],
        imageSize,
        lifeCycleOwner,
        context) {
        // Runs inside the effect's coroutine, so a key change cancels the running parse before a
        // new one starts.
        state.parseNotificationItemData(imageSize, lifeCycleOwner, context)
    }

    // Lifecycle-aware collection stops reading the flow while the owner is below STARTED and
    // resumes afterwards.
    val avatarUrl = state.avatarUrl.collectAsStateWithLifecycle()
    val dailyDropState = state.dailyDropState.collectAsStateWithLifecycle()

    // Null whenever there is no daily drop; otherwise it reads NONE until the status flow first
    // emits.
    val dailyDropStatus =
        dailyDropState.value?.status?.collectAsStateWithLifecycle(DailyDropStatus.NONE)

    LtkTheme {
        // IntrinsicSize.Min gives the row a definite height taken from its children's intrinsic
        // sizes, which lets the avatar box's fillMaxHeight resolve to that height instead of an
        // unbounded one.
        Row(
            modifier = Modifier
                .UiTracking(
                    "profile_activity_row",
                    screenName,
                    trackingClass = "Clickable",
                    trackingComponent = "ClickableBox",
                    trackingSection = "ActivityCenter"
                )
                .clickable {
                    // The whole row is one click target; the action is delegated to the
                    // notification item itself.
                    state.notificationItem.invokeDeeplinkClick()
                }
                .background(Color.White)
                .fillMaxWidth()
                .padding(start = 10.dp, end = 13.dp, bottom = 10.dp)
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Unread items show the marker drawable; read items get a fixed 13dp spacer in its
            // place, so the avatar still has a leading gap.
            if (!state.notificationItem.isRead.value) {
                Image(
                    painterResource(R.drawable.activity_content_card_unread),
                    "",
                    Modifier
                        .UiTracking("notification_item_unread", "notification item unread")
                        .padding(start = 0.dp, top = 3.dp, end = 3.dp, bottom = 3.dp)
                )
            } else {
                Spacer(
                    Modifier
                        .UiTracking("notification_item_read", "notification item read")
                        .width(13.dp)
                )
            }

            // Fixed 65dp slot, so the text column starts at the same x position whichever avatar
            // branch is drawn.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(65.dp),
                contentAlignment = Alignment.Center
            ) {
                // Remembered state inside is grouped under these two values, so replacing either
                // the drop or the carousel view model discards the old collectors and subscribes
                // to the new object's flows.
                key(dailyDropState.value, state.dailyDropsCarouselVM) {
                    val dailyDrop = dailyDropState.value
                    val dailyDropsCarouselVM = state.dailyDropsCarouselVM
                    // The defaults of false and an empty array keep the highlighted branch off
                    // until both flows have really emitted data.
                    val avatarDataPreloaded = dailyDrop?.isAvatarDataPreloaded?.collectAsStateWithLifecycle(false)
                    val imageData = dailyDrop?.imageData?.collectAsStateWithLifecycle(ByteArray(0))

                    // Highlighted daily drops replace the avatar once their preview image is loaded
                    if (dailyDrop != null &&
                        dailyDropsCarouselVM != null &&
                        dailyDropStatus?.value == DailyDropStatus.HIGHLIGHTED &&
                        avatarDataPreloaded != null && avatarDataPreloaded.value &&
                        imageData != null && imageData.value?.isNotEmpty() == true
                    ) {
                        // Reached only when all five checks above pass; the drop item is drawn
                        // inside a square 65dp box that fills the slot's width.
                        Box(
                            modifier = Modifier
                                .UiTracking(
                                    "notification_item_row_daily_drop_avatar",
                                    "notification item row daily drop avatar"
                                )
                                .size(65.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            DailyDropItemComposable(dailyDropsCarouselVM, dailyDrop, 0, false)
                        }
                    } else if (avatarUrl.value.isNotBlank()) {
                        // Used when no highlighted drop is ready but the parsed avatar URL has
                        // non-blank text.
                        Box(
                            modifier = Modifier.height(65.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            val avatarContext = LocalContext.current
                            // The URL is rewritten by NetworkImageHelper for a 55dp target in
                            // pixels; for example, at density 3.0 that is 165. The bitmap fetched
                            // then roughly matches the displayed circle.
                            val painter = rememberAsyncImagePainter(
                                ImageRequest.Builder(avatarContext)
                                    .data(
                                        NetworkImageHelper.getSizedImageUrl(
                                            avatarUrl.value,
                                            with(LocalDensity.current) { 55.dp.toPx() }.toInt()
                                        )
                                    )
                                    .build(),
                                contentScale = ContentScale.Crop
                            )
                            // Modifier order matters here: clip and border apply to the full 55dp
                            // circle, and the padding after them insets the image. The picture is
                            // therefore drawn 8dp inside the ring, as a 39dp area (55 − 2 × 8).
                            Image(
                                painter = painter,
                                contentDescription = "",
                                modifier = Modifier
                                    .UiTracking("creator_avatar", "Creator Avatar")
                                    .size(55.dp)
                                    .clip(CircleShape)
                                    .border(2.dp, RunwayColors.baseGreyBlue100, CircleShape)
                                    .padding(8.dp),
                                alignment = Alignment.Center,
                                contentScale = ContentScale.FillBounds
                            )
                        }
                    } else {
                        // Last fallback, used when there is no ready drop and the avatar URL is
                        // blank; the same 55dp ring styling as the remote avatar keeps the two
                        // looking alike.
                        Box(
                            modifier = Modifier.height(65.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Bundled drawable, so this branch needs no network request.
                            Image(
                                painter = painterResource(R.drawable.activity_row_ltk_default_image),
                                contentDescription = "",
                                modifier = Modifier
                                    .UiTracking("ltk_avatar", "LTK Avatar")
                                    .size(55.dp)
                                    .clip(CircleShape)
                                    .border(2.dp, RunwayColors.baseGreyBlue100, CircleShape)
                                    .padding(8.dp),
                                alignment = Alignment.Center,
                                contentScale = ContentScale.FillBounds
                            )
                        }
                    }
                }
            }

            // weight(1f) gives the text column whatever width remains after the marker, the avatar
            // slot and any trailing image, so long text wraps or ellipsizes instead of pushing the
            // trailing image off screen.
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp)
                    .weight(1f)
            ) {
                // A blank title draws nothing, rather than an empty line with bottom padding; a
                // non-blank title is limited to one line and ellipsized.
                if (state.notificationItem.title.isNotBlank()) {
                    Text(
                        text = state.notificationItem.title,
                        modifier = Modifier
                            .UiTracking("activity_title", state.notificationItem.title)
                            .padding(bottom = 4.dp)
                            .fillMaxWidth(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TextStyle(lineHeight = 22.sp)
                            .mergeFontFamily(boldFontFamily)
                            .mergeFontSize(defaultTextSize)
                    )
                }
                // The check uses displayDescription alone, so the creation time is hidden too when
                // the description is blank.
                if (state.notificationItem.displayDescription.value.isNotBlank()) {
                    // The description and createdString are joined with a space and parsed as
                    // HTML, so any markup in the description is rendered as styled text. Tracking,
                    // however, receives the raw description field and not this display string.
                    Text(
                        text = AnnotatedString.fromHtml(
                            "${state.notificationItem.displayDescription.value} ${state.notificationItem.createdString}"
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .UiTracking("activity_description", state.notificationItem.description),
                        style = TextStyle(color = TextColors.weak, lineHeight = 22.sp)
                            .mergeFontFamily(regularFontFamily)
                            .mergeFontSize(defaultTextSize)
                    )
                }
            }

            // The trailing image is drawn only for a non-blank URL. Unlike the avatar, the URL is
            // requested as is, without the sized-URL helper.
            if (state.notificationItem.trailingImageUrl.isNotBlank()) {
                val trailingContext = LocalContext.current
                val painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(trailingContext)
                        .data(state.notificationItem.trailingImageUrl)
                        .build(),
                    contentScale = ContentScale.Crop
                )
                // Shown as a 56dp square with 6dp rounded corners; FillWidth scales the image to
                // the full width, and the clip trims anything taller.
                Image(
                    painter = painter,
                    contentDescription = "",
                    modifier = Modifier
                        .UiTracking("activity_trailing_image", "Activity Trailing Image")
                        .size(56.dp)
                        .clip(RoundedCornerShape(6.dp)),
                    contentScale = ContentScale.FillWidth
                )
            }
        }
    }
}
