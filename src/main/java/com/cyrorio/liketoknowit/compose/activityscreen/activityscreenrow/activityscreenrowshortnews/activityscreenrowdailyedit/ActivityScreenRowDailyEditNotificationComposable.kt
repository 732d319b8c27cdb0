/*
 * Draws one activity-feed row for a daily edit notification: a read/unread marker, a leading
 * status icon, a title and description body, and an optional trailing thumbnail. The text, read
 * flag and image URL come from the view model's notificationItem. The status and loading flags
 * come from the caller and go straight to DailyEditNotificationLeadingIcon. isOpening both
 * disables the row's click and is handed to that icon, and the caller's onClick is the only action
 * the row triggers.
 */
package com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowdailyedit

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.galnerel.runway.foundations.Borders
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowdailyedit.viewmodels.ActivityScreenRowDailyEditNotificationVM
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditNotificationLeadingIcon
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditStatus
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.regularFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Stateless apart from what it reads off state.notificationItem; the caller owns dailyEditStatus,
 * the loading flag and isOpening, and must flip isOpening when onClick starts opening so the row
 * stops taking taps.
 */
@Composable
fun ActivityScreenRowDailyEditNotificationComposable(
    state: ActivityScreenRowDailyEditNotificationVM,
    dailyEditStatus: DailyEditStatus?,
    isDailyEditStatusLoading: Boolean,
    isOpening: Boolean,
    onClick: () -> Unit
) {

    // Taken once per composition so the title, description, read flag and image URL below all come
    // from the same item.
    val notificationItem = state.notificationItem
    LtkTheme {
        // height(IntrinsicSize.Min) gives the row the height of its tallest child, which is what
        // lets the leading Box's fillMaxHeight stretch to match a multi-line description instead
        // of taking unbounded height. The row is tagged and tracked as a whole, and clickable is
        // disabled while isOpening is true, so repeated taps during an open do not call onClick
        // again.
        Row(
            modifier = Modifier
                .UiTracking(
                    testTag = "daily_edit_notification_row",
                    trackingAttrs = mapOf("localizedName" to "${stringResource(id = R.string.daily_edit_tile_open_cd)}", "elementType" to "Clickable", "inspectability" to "ClickableBox", "screen" to "ActivityCenter"),
                )
                .clickable(
                    enabled = !isOpening,
                    onClick = onClick)
                .background(Color.White)
                .fillMaxWidth()
                .padding(bottom = 10.dp, end = 13.dp, start = 10.dp)
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // isRead is read through .value, so the marker depends on the item's current read
            // value at composition time; unread rows show the drawable, read rows fall through to
            // the spacer.
            if (!notificationItem.isRead.value) {
                Image(
                    painter = painterResource(R.drawable.activity_content_card_unread),
                    contentDescription = null,
                    modifier = Modifier
                        .UiTracking(
                            testTag = "notification_item_unread",
                            trackingAttrs = mapOf("localizedName" to "notification item unread")
                        )
                        .padding(end = 3.dp, top = 3.dp, bottom = 3.dp))
            } else {
                // Keeps a fixed 13dp leading gap for read rows so their content is still inset
                // where the unread marker would sit.
                Spacer(
                    modifier = Modifier
                        .UiTracking(
                            testTag = "notification_item_read",
                            trackingAttrs = mapOf("localizedName" to "notification item read")
                        )
                        .width(13.dp)
                )
            }

            // Leading Image Icon
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(65.dp),
                contentAlignment = Alignment.Center
            ) {
                // The icon gets isOpening as well as the status, so the same flag that disables
                // the click also drives what the icon shows; a null status is passed through
                // unchanged.
                DailyEditNotificationLeadingIcon(
                    isOpening = isOpening,
                    status = dailyEditStatus,
                    isLoading = isDailyEditStatusLoading
                )
            }

            // Body of Short News Card
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp)
                    .weight(1f)
            ) {
                // A blank title skips the Text entirely rather than rendering an empty line, so
                // the description then starts at the top of the column with no 4dp gap.
                if (notificationItem.title.isNotBlank()) {
                    Text(
                        text = notificationItem.title,
                        modifier = Modifier
                            .UiTracking(
                                testTag = "activity_title",
                                trackingAttrs = mapOf("localizedName" to "${notificationItem.title}")
                            )
                            .padding(bottom = 4.dp)
                            .fillMaxWidth(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = mergeFontSize(
                            mergeFontFamily(
                                TextStyle(
                                    lineHeight = 22.sp
                                ), boldFontFamily
                            ), defaultTextSize
                        )
                    )
                }
                // The displayed string is displayDescription followed by a space and
                // createdString, parsed together as HTML, so markup in either part is rendered as
                // styling; for example "Your edit is ready" and "2h" become "Your edit is ready
                // 2h". Unlike the title this text has no maxLines and wraps freely. It is skipped
                // only when displayDescription is blank, even if createdString is not.
                if (notificationItem.displayDescription.value.isNotBlank()) {
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .UiTracking(
                                testTag = "activity_description",
                                trackingAttrs = mapOf("localizedName" to "${notificationItem.description}")
                            ),
                        text = AnnotatedString.fromHtml(
                            notificationItem.displayDescription.value + " " + notificationItem.createdString
                        ),
                        style = mergeFontSize(
                            mergeFontFamily(
                                TextStyle(
                                    color = TextColors.weak,
                                    lineHeight = 22.sp
                                ), regularFontFamily
                            ), defaultTextSize
                        )
                    )
                }
            }

            // Trailing Image
            if (notificationItem.trailingImageUrl.isNotBlank()) {
                // Only looked up when there is a URL, since the whole trailing block is skipped
                // for a blank trailingImageUrl and the weighted body column then takes the freed
                // width.
                val context = LocalContext.current
                // The Coil painter loads trailingImageUrl asynchronously and is remembered across
                // recompositions; the request is built with the current Android context.
                val painter = rememberAsyncImagePainter(
                    model = ImageRequest.Builder(context).data(notificationItem.trailingImageUrl)
                        .build(),
                    contentScale = ContentScale.Crop
                )
                // Fixed at 56dp, clipped to 6dp rounded corners, then bordered with the same shape
                // so the outline follows the clipped corners; the Image scales with FillWidth
                // while the painter was created with Crop.
                Image(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier
                        .UiTracking(
                            testTag = "activity_trailing_image",
                            trackingAttrs = mapOf("localizedName" to "Activity Trailing Image")
                        )
                        .size(56.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .border(1.dp, Borders.weakest, RoundedCornerShape(6.dp)),
                    contentScale = ContentScale.FillWidth
                )
            }
        }
    }
}
