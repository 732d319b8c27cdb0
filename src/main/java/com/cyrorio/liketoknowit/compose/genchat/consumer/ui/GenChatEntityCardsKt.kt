package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache
import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts
import models.brands.response.profiles.ConsumerProfile

internal fun LazyListScope.genChatCreatorsCarouselItems(
    sorted: androidx.compose.runtime.State<List<CreatorWithPosts>>,
    mediaPlayerCache: CarouselPlayerCache,
    modalOpenCardKey: androidx.compose.runtime.State<Any?>,
) {
    itemsIndexed(
        sorted.value,
        key = { index, item -> creatorKey(index, item) },
    ) { index, item ->
        CreatorCarouselItem(
            creatorIndex = index,
            creatorWithPosts = item,
            mediaPlayerCache = mediaPlayerCache,
            modalOpenCardKey = modalOpenCardKey,
        )
    }
}

/**
 * The index is part of the key so two entries with the same profile id still get distinct keys,
 * since LazyList rejects duplicate keys. For example, index 2 and id "abc" give "2_abc". Because
 * of this, moving an item to a new index changes its key, and its remembered item state is not
 * carried along.
 */
private fun creatorKey(index: Int, item: CreatorWithPosts): Any =
    "${index}_${item.publisher.profile.id}"

/**
 * Consumer profile card: avatar, display name and subtitle.
 */
@Composable
private fun GenChatConsumerProfileCard(profile: ConsumerProfile) {
    // Blank values are skipped like nulls, so the order is displayName, then name, then userId. If
    // userId is null too, the result is an empty string.
    val name =
        profile.displayName?.takeIf { it.isNotBlank() }
            ?: profile.name?.takeIf { it.isNotBlank() }
            ?: profile.userId.orEmpty()
    val shape = RoundedCornerShape(8.dp)
    val border =
        BorderStroke(
            1.dp,
            MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
    val fill = MaterialTheme.colorScheme.surface
    Surface(
        modifier =
            Modifier
                .width(220.dp)
                .padding(horizontal = 0.dp, vertical = 4.dp),
        shape = shape,
        color = fill,
        border = border,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            val ava = profile.avatarUrl
            // A null or blank URL is shown with the local drawable and makes no image request. The
            // same drawable is also the placeholder and the error image, so the avatar looks the
            // same while loading and after a failure.
            if (!ava.isNullOrBlank()) {
                AsyncImage(
                    model =
                        ImageRequest.Builder(LocalContext.current)
                            .data(ava)
                            .crossfade(true)
                            .placeholder(R.drawable.av)
                            .error(R.drawable.av)
                            .build(),
                    contentDescription =
                        stringResource(R.string.gen_chat_consumer_avatar_cd, name),
                    modifier = Modifier.size(48.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.av),
                    contentDescription =
                        stringResource(R.string.gen_chat_consumer_avatar_cd, name),
                    modifier = Modifier.size(48.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            }
            // The weight gives the text the width left after padding, avatar and spacing, which
            // lets the ellipsis apply. With a 220dp card that is 220 - 24 - 48 - 10 = 138dp.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = name,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Text(
                    text = stringResource(R.string.gen_chat_consumer_subtitle),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
