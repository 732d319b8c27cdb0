/*
 * Holds fixed composable lambdas for the creator chat screen: scroll, close, add-photo, back, help
 * and share icons, a composer hint, a first-message banner, a loading row, a drag handle and a
 * placeholder message row. Each field is built once by composableLambdaInstance, with tracked =
 * false and a key equal to the number in its name. The result is then cast to a plain function
 * type, so every reader of a field gets the same instance. No block reads its parameters or any
 * captured value; each depends only on resources, theme colours and typography.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

/**
 * The unchecked casts come from each field casting the result of composableLambdaInstance to a
 * function type that matches its block: (Composer, Int) for plain content, three parameters with
 * LazyItemScope, and four with LazyItemScope and an Int.
 */
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsCreatorChatScreenKt {
    internal val `lambda$-702368888`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -702368888,
        tracked = false,
        block = @Composable {
            // In this file only this icon sets an explicit size, 28dp; the other icons keep Icon's
            // default size.
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = "Scroll to bottom",
                modifier = Modifier.size(28.dp),
            )
        },
    ) as (Composer, Int) -> Unit

    internal val `lambda$641710728`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 641710728,
        tracked = false,
        block = @Composable {
            // The banner body places a semibold title above a weaker sample line, with 16dp of
            // padding on every side of the column.
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = stringResource(R.string.group_chat_first_message_banner_title),
                    color = TextColors.stronger,
                    fontWeight = FontWeight.SemiBold,
                    style = RunwayTypography.body2,
                )
                // Leaves a 6dp vertical gap between the banner title and the sample text.
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = stringResource(R.string.group_chat_first_message_banner_sample),
                    color = TextColors.weak,
                    style = RunwayTypography.caption2,
                )
            }
        },
    ) as (Composer, Int) -> Unit

    internal val `lambda$-1560372643`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -1560372643,
        tracked = false,
        block = @Composable {
            // A close glyph whose content description comes from the remove-image string resource,
            // tinted like the other icons.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = stringResource(R.string.group_chat_remove_image_content_description),
                tint = TextColors.stronger,
            )
        },
    ) as (Composer, Int) -> Unit

    internal val `lambda$1224824175`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 1224824175,
        tracked = false,
        block = @Composable {
            // An add glyph described by the add-photo string resource, with the same strong tint.
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = stringResource(R.string.group_chat_add_photo_content_description),
                tint = TextColors.stronger,
            )
        },
    ) as (Composer, Int) -> Unit

    internal val `lambda$1634762420`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 1634762420,
        tracked = false,
        block = @Composable {
            // Hint text in the weak colour and caption2 style, matching the banner's sample line.
            Text(
                text = stringResource(R.string.group_chat_composer_hint),
                color = TextColors.weak,
                style = RunwayTypography.caption2,
            )
        },
    ) as (Composer, Int) -> Unit

    internal val `lambda$-1271136079`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -1271136079,
        tracked = false,
        block = @Composable {
            // The back chevron is drawn from a drawable through painterResource rather than from
            // an ImageVector.
            Icon(
                painter = painterResource(id = R.drawable.ic_chevron_left_dark_vector),
                contentDescription = "Back",
                tint = TextColors.stronger,
            )
        },
    ) as (Composer, Int) -> Unit

    internal val `lambda$-780294377`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -780294377,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = stringResource(R.string.group_chat_help_faq_content_description),
                tint = TextColors.stronger,
            )
        },
    ) as (Composer, Int) -> Unit

    internal val `lambda$1539769252`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 1539769252,
        tracked = false,
        block = @Composable {
            Icon(
                painter = painterResource(id = R.drawable.ic_share_vector),
                contentDescription = "Share",
                tint = TextColors.stronger,
            )
        },
    ) as (Composer, Int) -> Unit

    internal val `lambda$1289393803`: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
        key = 1289393803,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            Box(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // A 24dp spinner centred in a full-width box padded 16dp on all sides, so the row
                // is 24 + 2 × 16 = 56dp tall whatever the list item scope is.
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = TextColors.stronger,
                )
            }
        },
    ) as (LazyItemScope, Composer, Int) -> Unit

    // Drag handle bar
    internal val `lambda$-847758024`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -847758024,
        tracked = false,
        block = @Composable {
            // Padding is applied before width and height, so the grey bar is 40 × 4dp inside a
            // 28dp-tall area (12 + 4 + 12). A 2dp corner radius, half the bar's height, gives it
            // fully rounded ends. Because clip comes before background, the fill stays inside the
            // rounded shape.
            Box(
                modifier =
                    Modifier.padding(vertical = 12.dp)
                        .width(40.dp)
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(RunwayColors.baseGreyBlue50),
            )
        },
    ) as (Composer, Int) -> Unit

    // Placeholder message row: avatar circle and message block
    internal val `lambda$1820924138`: (LazyItemScope, Int, Composer, Int) -> Unit = composableLambdaInstance(
        key = 1820924138,
        tracked = false,
        block = @Composable { _: LazyItemScope, _: Int ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The 30dp grey circle sits 20dp below the row top, because padding precedes size.
                // It occupies 50dp of height next to the 104dp message block.
                Box(
                    modifier =
                        Modifier.padding(top = 20.dp)
                            .size(30.dp)
                            .clip(CircleShape)
                            .background(RunwayColors.baseGreyBlue50),
                )
                // Leaves an 8dp horizontal gap between the avatar circle and the message block.
                Spacer(modifier = Modifier.width(8.dp))
                // weight(1f) gives this block all the width left after the avatar and spacer; on a
                // 360dp-wide row that is 360 − 30 − 8 = 322dp. The block ignores both the item
                // scope and the Int index, so every row it draws is identical.
                Box(
                    modifier =
                        Modifier.weight(1f)
                            .height(104.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(RunwayColors.baseGreyBlue50),
                )
            }
        },
    ) as (LazyItemScope, Int, Composer, Int) -> Unit
}
