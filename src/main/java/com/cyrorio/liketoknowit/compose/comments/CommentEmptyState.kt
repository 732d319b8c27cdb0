/*
 * Draws a centered placeholder for an empty comment list in one of two variants, chosen by the
 * useRepliesCopy flag. When the flag is true, it shows a cropped logo, a larger title and a black
 * subtitle. Otherwise it shows a gray bubble icon, a smaller title and a gray subtitle. The title
 * and subtitle string ids come from emptyStateStringRes, which is not composable, so the same
 * flag-to-copy mapping can also be called outside composition.
 */
package com.cyrorio.liketoknowit.compose.comments

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrorio.liketoknowit.R

@Composable
fun CommentEmptyState(
    modifier: Modifier = Modifier,
    useRepliesCopy: Boolean = false,
) {
    // The same flag picks the strings here and every styling branch below, so the text and the
    // layout always match the same variant.
    val (titleRes, subtitleRes) = emptyStateStringRes(useRepliesCopy)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (useRepliesCopy) {
            // The logo is scaled to the 50dp width, and this 40dp-tall box clips it, so only the
            // top 40dp stays visible if the scaled image is taller.
            Box(
                modifier = Modifier
                    .width(50.dp)
                    .height(40.dp)
                    .clipToBounds(),
                contentAlignment = Alignment.TopCenter,
            ) {
                // A null contentDescription treats the logo as decorative for accessibility
                // services, and the Icon below does the same.
                Image(
                    painter = painterResource(R.drawable.ltk_logo),
                    contentDescription = null,
                    modifier = Modifier.width(50.dp),
                    alignment = Alignment.TopCenter,
                    contentScale = ContentScale.FillWidth,
                )
            }

            Spacer(modifier = Modifier.height(8.dp))
        } else {
            Icon(
                painter = painterResource(R.drawable.ic_comment_bubble_outline_vector),
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = Color.Gray,
            )

            // The gap below the icon is 16dp, twice the 8dp used under the logo.
            Spacer(modifier = Modifier.height(16.dp))
        }

        Text(
            text = stringResource(titleRes),
            color = Color.Black,
            fontSize = if (useRepliesCopy) 18.sp else 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )

        // The gap between title and subtitle is 8dp in the replies variant and 4dp otherwise.
        Spacer(modifier = Modifier.height(if (useRepliesCopy) 8.dp else 4.dp))

        // The 32dp side padding makes the subtitle wrap sooner than the title on the same width.
        Text(
            text = stringResource(subtitleRes),
            modifier = Modifier.padding(horizontal = 32.dp),
            color = if (useRepliesCopy) Color.Black else Color.Gray,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Returns the string ids as a (title, subtitle) pair. For example, true yields the two replies
 * strings and false yields the two general comment strings.
 */
fun emptyStateStringRes(useRepliesCopy: Boolean): Pair<Int, Int> {
    val titleRes = if (useRepliesCopy) {
        R.string.comments_empty_replies_title
    } else {
        R.string.comments_empty_title
    }

    val subtitleRes = if (useRepliesCopy) {
        R.string.comments_empty_replies_subtitle
    } else {
        R.string.comments_empty_subtitle
    }

    return titleRes to subtitleRes
}
