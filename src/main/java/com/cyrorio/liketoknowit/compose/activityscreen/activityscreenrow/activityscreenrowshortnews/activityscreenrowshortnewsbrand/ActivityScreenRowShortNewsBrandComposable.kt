/*
 * Renders one activity-list row for a brand notification, using the given view model state and
 * wrapped in the app theme. Tapping anywhere on the row calls the notification item's deeplink
 * click, and UiTracking modifiers tag the row and its children. From left to right the row shows a
 * read or unread marker, a circular avatar, a title and description column, and an optional
 * trailing image. The avatar is either a remote brand image or a bundled default. A blank string
 * hides its element, or for the avatar switches to the fallback.
 */
package com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowshortnewsbrand

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowshortnewsbrand.viewmodels.ActivityScreenRowShortNewsBrandVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.regularFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

@Composable
fun ActivityScreenRowShortNewsBrandComposable(state: ActivityScreenRowShortNewsBrandVM) {
    LtkTheme {
        // remember(state) keeps the same click lambda until a different state object arrives.
        // height(IntrinsicSize.Min) sizes the row to its children's minimum intrinsic height,
        // which lets the avatar slot's fillMaxHeight match the text column instead of being
        // unbounded. The padding leaves the top edge at 0dp.
        Row(
            modifier = Modifier.UiTracking(
                "brand_activity_row",
                "Brand Activity Row",
                null,
                "Clickable",
                "ClickableBox",
                "ActivityCenter"
            )
                .clickable(onClick = remember(state) {
                    { state.notificationItem.invokeDeeplinkClick() }
                })
                .background(color = Color.White)
                .fillMaxWidth()
                .padding(start = 10.dp, end = 13.dp, bottom = 10.dp)
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // isRead is unwrapped with .value during composition, so this row recomposes when
            // that state changes and swaps between the unread marker and the spacer.
            if (!state.notificationItem.isRead.value) {
                // The marker is drawn at the drawable's own size, with 3dp padding on top, end and
                // bottom and none on the start side.
                Image(
                    painter = painterResource(id = R.drawable.activity_content_card_unread), contentDescription = "",
                    modifier = Modifier.UiTracking(
                        "notification_item_unread",
                        "notification item unread"
                    )
                        .padding(0.dp, 3.dp, 3.dp, 3.dp)
                )
            } else {
                // Fills the marker's place when the item is read. Its width is a fixed 13dp, not
                // measured from the marker drawable.
                Spacer(
                    modifier = Modifier.UiTracking(
                        "notification_item_read",
                        "notification item read"
                    )
                        .width(13.dp)
                )
            }
            // A 65dp slot centres the 55dp avatar, leaving 5dp on each side.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(65.dp),
                contentAlignment = Alignment.Center
            ) {
                // isBlank treats empty and whitespace-only URLs the same, so both show the default
                // image.
                if (!state.avatarUrl.isBlank()) {
                    // The clip comes before size and border, so the 2dp ring and the image inside
                    // are both cut to the 55dp circle.
                    Box(
                        modifier = Modifier
                            .clip(CircleShape)
                            .size(55.dp)
                            .border(
                                2.dp,
                                RunwayColors.baseGreyBlue100,
                                CircleShape
                            ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The context is read during composition because ImageRequest.Builder
                        // needs one.
                        val context = LocalContext.current
                        // Modifier.size respects incoming constraints, so the 90dp request is held
                        // to the parent's 55dp. Coil crops the loaded bitmap, and the Image then
                        // fills those bounds.
                        Image(
                            painter = rememberAsyncImagePainter(
                                model = ImageRequest.Builder(context)
                                    .data(
                                        NetworkImageHelper.getSizedImageUrl(
                                            url = state.avatarUrl,
                                            width = with(LocalDensity.current) {
                                                // The server image width comes from 90dp in pixels,
                                                // truncated by toInt. For example, at density 2.625
                                                // the 236.25 px result is sent as 236.
                                                90.dp.toPx().toInt()
                                            })
                                    )
                                    .build(),
                                contentScale = ContentScale.Crop
                            ),
                            modifier = Modifier.size(90.dp).UiTracking(
                                "brand_avatar",
                                "Brand Avatar"
                            ),
                            contentScale = ContentScale.FillBounds,
                            contentDescription = ""
                        )
                    }

                } else {
                    // Padding comes after the border, so the default drawable sits 8dp inside the
                    // ring. That leaves 55 - 16 = 39dp for the artwork.
                    Image(
                        painter = painterResource(id = R.drawable.activity_row_ltk_default_image),
                        modifier = Modifier.UiTracking("ltk_avatar", "LTK Avatar")
                            .size(55.dp)
                            .clip(CircleShape)
                            .border(
                                2.dp,
                                RunwayColors.baseGreyBlue100,
                                CircleShape
                            )
                            .padding(8.dp),
                        contentScale = ContentScale.FillBounds,
                        contentDescription = ""
                    )
                }
            }
            // weight(1f) gives the column whatever width is left after the marker, the 65dp avatar
            // slot and any trailing image. fillMaxWidth and the 10dp side padding then apply
            // within that share.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(start = 10.dp, end = 10.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // The title is kept to one bold line and ellipsized, with a 4dp gap below it. A
                // blank title removes it, and the description then starts at the top of the
                // column.
                if (!state.notificationItem.title.isBlank()) {
                    Text(
                        text = state.notificationItem.title,
                        modifier = Modifier.UiTracking(
                            "activity_title",
                            state.notificationItem.title
                        )
                            .padding(bottom = 4.dp)
                            .fillMaxWidth(),
                        overflow = TextOverflow.Ellipsis,
                        style = TextStyle(
                            lineHeight = 22.sp
                        )
                            .mergeFontFamily(boldFontFamily)
                            .mergeFontSize(defaultTextSize),
                        maxLines = 1
                    )
                }

                // Only the description decides whether this text appears. createdString is added
                // after a single space, and its tracking label leaves the timestamp out. With no
                // maxLines the text wraps, and through IntrinsicSize.Min it can make the whole row
                // taller.
                if (!state.notificationItem.description.isBlank()) {
                    Text(
                        text = state.notificationItem.description + " "
                                + state.notificationItem.createdString,
                        modifier = Modifier.fillMaxWidth().UiTracking(
                            "activity_description",
                            state.notificationItem.description
                        ),
                        style = TextStyle(
                            color = TextColors.weak,
                            lineHeight = 22.sp
                        )
                            .mergeFontFamily(regularFontFamily)
                            .mergeFontSize(defaultTextSize)
                    )
                }
            }

            // The trailing image is shown only for a non-blank URL. When present it takes a fixed
            // 56dp outside the weighted column, which narrows the text by that amount.
            if (!state.notificationItem.trailingImageUrl.isBlank()) {
                val context = LocalContext.current
                // Unlike the avatar, this URL goes to the request unchanged, with no sized
                // variant. The corners are clipped to a 6dp radius after the size is set.
                Image(
                    painter = rememberAsyncImagePainter(
                        model = ImageRequest.Builder(context)
                            .data(state.notificationItem.trailingImageUrl)
                            .build(),
                        contentScale = ContentScale.Crop
                    ),
                    modifier = Modifier.UiTracking(
                        "activity_trailing_image",
                        "Activity Trailing Image"
                    )
                        .size(56.dp)
                        .clip(RoundedCornerShape(6.dp)),
                    contentScale = ContentScale.FillWidth,
                    contentDescription = ""
                )
            }
        }
    }
}
