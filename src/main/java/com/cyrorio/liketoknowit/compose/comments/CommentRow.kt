/*
 * Draws one comment as a row: a round avatar, then the author name, relative time, comment text
 * and a line of reply and like actions, and last an overflow icon that opens a context menu. Every
 * action is a callback passed in, so the row keeps no comment data of its own. Its only local
 * state is whether the menu is open. A long press anywhere on the row or a tap on the overflow
 * icon sets that state, and each menu item closes the menu before calling its callback.
 */
package com.cyrorio.liketoknowit.compose.comments

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

/**
 * relativeTime is shown exactly as given. The like control appears only when onLikeClick is
 * non-null. isOwn and isCreator decide which menu items appear, and indented shifts the whole row
 * right by 40dp.
 */
@Composable
fun CommentRow(
    commentWithAuthor: CommentWithAuthor,
    relativeTime: String,
    isOwn: Boolean,
    isCreator: Boolean = false,
    indented: Boolean = false,
    isLiked: Boolean = false,
    likeCount: Int = 0,
    replyCount: Int = 0,
    onLikeClick: (() -> Unit)? = null,
    onReply: () -> Unit,
    onDelete: () -> Unit,
    onReportComment: () -> Unit,
    onReportProfile: () -> Unit,
    onBlockProfile: () -> Unit
) {
    // This one flag is shared by the long press, the overflow icon, the dismiss handler and every
    // menu item, so whichever one opens the menu, the same DropdownMenu shows.
    var menuExpanded by remember { mutableStateOf(false) }

    // combinedClickable needs an onClick, so it gets an empty one here and only the long press
    // does anything. Because the padding comes after the clickable modifier, the padded area also
    // responds to the long press.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = {},
                onLongClick = { menuExpanded = true }
            )
            .padding(
                start = if (indented) 40.dp else 0.dp,
                top = 8.dp,
                end = 16.dp,
                bottom = 8.dp
            ),
        verticalAlignment = Alignment.Top
    ) {
        // The author is nullable, so a missing author, a null URL or a blank URL all fall through
        // to the bundled drawable in the else branch.
        val avatarUrl = commentWithAuthor.author?.avatarUrl
        if (!avatarUrl.isNullOrBlank()) {
            // The 32dp avatar size is turned into physical pixels for the sized URL. For example,
            // at a density of 2.0 that gives 64 px.
            val sizePx = with(LocalDensity.current) { 32.dp.toPx().toInt() }
            val context = LocalContext.current
            // Placeholder and error both use the same drawable as the else branch, so a loading or
            // failed avatar looks the same as a missing one.
            Image(
                painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(context)
                        .data(NetworkImageHelper.getSizedImageUrl(avatarUrl, sizePx))
                        .placeholder(R.drawable.av)
                        .error(R.drawable.av)
                        .build()
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(Color.LightGray, CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            // The background is drawn inside the circular clip, so light gray shows through any
            // transparent pixels of the avatar.
            Image(
                painter = painterResource(id = R.drawable.av),
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(Color.LightGray, CircleShape),
                contentScale = ContentScale.Crop
            )
        }

        Spacer(modifier = Modifier.width(8.dp))

        // weight(1f) gives this column all the width left over after the avatar and spacer, which
        // pushes the overflow icon to the far end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A missing author shows an empty name instead of failing, and the relative time
                // still follows it.
                Text(
                    text = commentWithAuthor.author?.displayName ?: "",
                    color = Color.Black,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(text = relativeTime, color = Color.Gray, fontSize = 12.sp)
            }

            Spacer(modifier = Modifier.height(2.dp))

            // A null comment body renders as an empty line, so the action row keeps its place.
            Text(
                text = commentWithAuthor.comment.comment ?: "",
                color = Color.Black,
                fontSize = 14.sp
            )

            Spacer(modifier = Modifier.height(4.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The clickable wraps both the icon and the count, so tapping the number also
                // calls onReply.
                Row(
                    modifier = Modifier.clickable { onReply() },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_reply_arrow_vector),
                        contentDescription = stringResource(R.string.comments_reply),
                        modifier = Modifier.size(16.dp),
                        tint = Color.Gray
                    )
                    // A count of zero shows the icon alone, with no "0" and no spacer. A count of
                    // 3 shows the icon, a 4dp gap and "3".
                    if (replyCount > 0) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(text = "$replyCount", color = Color.Gray, fontSize = 12.sp)
                    }
                }
                // Leaving out onLikeClick removes the heart and the like count entirely, even if
                // isLiked or likeCount are set.
                if (onLikeClick != null) {
                    Row(
                        modifier = Modifier.clickable { onLikeClick() },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // isLiked switches both the drawable and the tint together, giving a
                        // filled red heart when liked and an empty gray one otherwise.
                        Icon(
                            painter = painterResource(
                                id = if (isLiked) R.drawable.ic_heart_filled_like_vector
                                     else R.drawable.ic_heart_empty_like_vector
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = if (isLiked) Color.Red else Color.Gray
                        )
                        if (likeCount > 0) {
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(text = "$likeCount", color = Color.Gray, fontSize = 12.sp)
                        }
                    }
                }
            }
        }

        // The Box places the DropdownMenu next to the overflow icon rather than next to the whole
        // row.
        Box {
            Icon(
                painter = painterResource(id = R.drawable.ic_horizontal_option_more_menu),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .clickable { menuExpanded = true },
                tint = Color.Gray
            )
            // onDismissRequest fires when the user taps outside the menu or presses back, and it
            // only closes the menu without calling any callback.
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false }
            ) {
                // The user's own comment offers only Delete. Comments by others offer two report
                // actions and, in some cases, block.
                if (isOwn) {
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.comments_delete)) },
                        onClick = {
                            menuExpanded = false
                            onDelete()
                        }
                    )
                } else {
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.comments_report_item)) },
                        onClick = {
                            menuExpanded = false
                            onReportComment()
                        }
                    )
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.comments_report_profile)) },
                        onClick = {
                            menuExpanded = false
                            onReportProfile()
                        }
                    )
                    // Block is left out when isCreator is true, so such a comment offers only the
                    // two report items.
                    if (!isCreator) {
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.comments_block_profile)) },
                            onClick = {
                                menuExpanded = false
                                onBlockProfile()
                            }
                        )
                    }
                }
            }
        }
    }
}
