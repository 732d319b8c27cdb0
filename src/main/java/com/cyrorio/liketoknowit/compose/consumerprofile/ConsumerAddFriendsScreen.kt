/*
 * Builds the add-friends screen: one lazy list of contacts matched to accounts, each with a follow
 * toggle, followed by device contacts that can be invited by SMS. Both lists are read from
 * ConsumerFriendsScreenVM on each composition, and refreshMatches is requested once when the
 * screen appears. Device contacts are dropped from the invite list when their name equals a
 * match's full name, ignoring case. When both lists are empty, a skeleton or an empty-state
 * message fills the list, chosen by the view model's syncInProgress flag. The top bar offers back
 * navigation and a share-sheet invite link built from the stored account's user id.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import applicationstorage.account.ApplicationStorageAccount
import api.contacts.MatchedContact
import coil.compose.rememberAsyncImagePainter
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.brands.followedby.GenerateIcon
import com.cyrorio.liketoknowit.compose.brands.followedby.getRandomSaturatedColor
import com.cyrorio.liketoknowit.compose.consumerprofile.contacts.DeviceContactReader
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import common.extensions.KotlinExtensions.nullIfBlank
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Lays out a matched section and an invite section, each shown only when its list is non-empty,
 * and shows the placeholder item only when both lists are empty.
 */
@Composable
fun ConsumerAddFriendsScreen(vm: ConsumerFriendsScreenVM) {
    val context = LocalContext.current
    val matches = vm.contactMatches
    val locals = vm.localContacts

    // Device contacts whose name already matches an LTK user are not offered as invites.
    val onLtkMatchSet = remember(matches.size) {
        // Names are lowercased so the filter below ignores case, and matches with a null fullName
        // add nothing to the set. The set is recomputed when the number of matches changes.
        matches.mapNotNull { it.fullName?.lowercase() }.toSet()
    }
    // Matching uses the whole name only, not phone numbers. For example, a match named "Ann Lee"
    // hides a local contact shown as "ann lee", while a contact named "Ann" stays invitable.
    val invitable = remember(locals.size, onLtkMatchSet) { locals.filter { it.displayName.lowercase() !in onLtkMatchSet } }

    // Keyed on Unit, so refreshMatches runs once when the screen enters composition, not on every
    // recomposition. The lists it updates reach this screen through vm.
    LaunchedEffect(Unit) {
        vm.refreshMatches()
    }

    LtkTheme {
        LtkAppVM.LtkScaffold(
            Modifier.fillMaxSize().UiTracking(
                testTag = "ConsumerAddFriendsScreen",
                trackingAttrs = mapOf("type" to "Screen", "componentType" to "Screen", "screenName" to "ConsumerAddFriendsScreen"),
            ),
            topBar = { AddFriendsTopBar() },
            containerColor = RunwayColors.baseWhite,
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 24.dp)
            ) {
                if (matches.isNotEmpty()) {
                    item(key = "header_on_ltk") {
                        SectionHeader(stringResource(R.string.consumer_add_friends_section_on_ltk))
                    }
                    // A row whose userId is null uses the contact's hashCode as its key. Keys must
                    // be unique across the whole LazyColumn, and the header items use fixed string
                    // keys.
                    items(
                        matches.toList(),
                        key = { it.userId ?: it.hashCode() },
                    ) { contact ->
                        MatchedContactRow(contact)
                    }
                }
                if (invitable.isNotEmpty()) {
                    item(key = "header_invite") {
                        SectionHeader(stringResource(R.string.consumer_add_friends_section_invite))
                    }
                    items(
                        invitable,
                        key = { it.contactId },
                    ) { contact ->
                        InvitableContactRow(contact)
                    }
                }
                if (matches.isEmpty() && invitable.isEmpty()) {
                    item(key = "empty") {
                        // The 220 ms crossfade swaps between the skeleton and the empty state
                        // whenever syncInProgress flips, so an empty result fades in instead of
                        // replacing the skeleton abruptly.
                        Crossfade(
                            targetState = vm.syncInProgress.value,
                            animationSpec = tween(220),
                            label = "consumer_add_friends_initial_reveal",
                        ) { syncInProgress ->
                            if (syncInProgress) {
                                ConsumerAddFriendsInitialSkeleton()
                            } else {
                                FriendsEmptyState(
                                    title = stringResource(R.string.consumer_add_friends_title),
                                    body = stringResource(R.string.consumer_add_friends_empty_body),
                                    height = 180,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws eight placeholder rows that mirror the contact row layout: a 44dp circle for the avatar,
 * two text bars, and a pill for the action button.
 */
@Composable
private fun ConsumerAddFriendsInitialSkeleton() {
    // This single brush is passed to every circle and block in all eight rows.
    val brush = ltkSkeletonBrush("consumer_add_friends_initial_skeleton")
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        repeat(8) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LtkSkeletonCircle(brush = brush, modifier = Modifier.size(44.dp))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Bars at 48% and 32% of the column width stand in for the name and secondary
                    // line, and the 78x32dp pill stands in for the button.
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .fillMaxWidth(0.48f)
                            .height(14.dp),
                    )
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .fillMaxWidth(0.32f)
                            .height(10.dp),
                    )
                }
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier.size(78.dp, 32.dp),
                    shape = RoundedCornerShape(16.dp),
                )
            }
        }
    }
}

/**
 * The back arrow calls Backstack.onAppBack. The title takes the remaining width through weight so
 * it stays centered between the two icons.
 */
@Composable
private fun AddFriendsTopBar() {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_main_nav_back_arrow_vector),
            contentDescription = stringResource(R.string.back),
            modifier = Modifier
                .padding(start = 12.dp, bottom = 4.dp)
                .size(24.dp)
                .clickable { Backstack.onAppBack() }
        )
        Text(
            text = stringResource(R.string.consumer_add_friends_title),
            modifier = Modifier
                .weight(1f)
                .padding(bottom = 8.dp),
            textAlign = TextAlign.Center,
            style = RunwayTypography.heading4
        )
        IconButton(
            onClick = {
                val userId = try {
                    val koin = object : KoinComponent {
                        val account: ApplicationStorageAccount by inject()
                    }
                    koin.account.userId()
                } catch (e: Exception) {
                    ""
                }
                val inviteUrl = consumerProfileInviteShareUrl(userId)
                val body = context.getString(R.string.consumer_add_friends_invite_message)
                val share = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, "$body\n$inviteUrl")
                }
                context.startActivity(
                    Intent.createChooser(
                        share,
                        context.getString(R.string.consumer_add_friends_share_invite)
                    )
                )
            },
            modifier = Modifier.padding(end = 4.dp)
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_person_add_24),
                contentDescription = stringResource(R.string.consumer_add_friends_invite_list_desc)
            )
        }
    }
}

@Composable
private fun SectionHeader(title: String) {
    Text(
        text = title,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        fontWeight = FontWeight.Bold,
        style = RunwayTypography.subtitle2
    )
}

/**
 * Shows one matched contact with a follow button whose label and style track the live following
 * state.
 */
@Composable
private fun MatchedContactRow(contact: MatchedContact) {
    // Remembered per userId so the flow is not recreated on every recomposition. The id falls back
    // from userId to profileId to an empty string; for example, userId null and profileId "p7"
    // gives a flow for "p7".
    val flow = remember(contact.userId) {
        FollowingListFlow.createFollowingFlow(
            contact.userId ?: contact.profileId ?: "",
            FollowingFollowerType.CONSUMER
        )
    }
    // Collecting the flow recomposes the row whenever the following state changes, which flips the
    // button between follow and unfollow.
    val isFollowing by flow.isFollowing.collectAsState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        MatchAvatar(avatarUrl = contact.avatarUrl, fallbackName = contact.fullName)
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = contact.fullName.orEmpty(),
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = RunwayTypography.body1
            )
            // The secondary line appears only when nullIfBlank leaves displayName non-null and it
            // differs from fullName. For example, "Ann Lee" with displayName "annlee" shows two
            // lines, while a displayName of "Ann Lee" shows one.
            contact.displayName.nullIfBlank()?.takeIf { it != contact.fullName }?.let {
                Text(
                    text = it,
                    color = TextColors.weak,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = RunwayTypography.subtitle3
                )
            }
        }
        // The click picks the id in the same userId-then-profileId order and does nothing when
        // both are null. Whether it follows or unfollows depends on the isFollowing value from
        // this composition.
        LTKButton(
            text = stringResource(
                if (isFollowing) R.string.consumer_friends_unfollow
                else R.string.consumer_add_friends_follow_button
            ),
            onClick = {
                val id = contact.userId ?: contact.profileId ?: return@LTKButton
                if (isFollowing) FollowingListFlow.unfollow(id, FollowingFollowerType.CONSUMER)
                else FollowingListFlow.follow(id, FollowingFollowerType.CONSUMER)
            },
            style = if (isFollowing) LTKButtonStyle.BrandBlueLight else LTKButtonStyle.BrandBlue,
            size = LTKButtonSize.Small,
            shape = LTKButtonShape.Pill
        )
    }
}

/**
 * Shows a device contact with no name match, with a person icon in place of an avatar and an
 * invite button.
 */
@Composable
private fun InvitableContactRow(contact: DeviceContactReader.LocalContact) {
    val context = LocalContext.current
    // Only the first phone number is shown and used for the SMS. It is null when the contact has
    // no numbers.
    val phone = contact.phoneNumbers.firstOrNull()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(TextColors.weak.copy(alpha = 0.35f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Filled.Person,
                contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = TextColors.weak
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = contact.displayName,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = RunwayTypography.body1
            )
            if (phone != null) {
                Text(
                    text = phone,
                    color = TextColors.weak,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = RunwayTypography.subtitle3
                )
            }
        }
        // Opens an SMS composer through an smsto URI; the recipient is empty when phone is null.
        // The "sms_body" extra pre-fills the invite message, which here has no link appended.
        LTKButton(
            text = stringResource(R.string.consumer_add_friends_invite_button),
            onClick = {
                val uri = Uri.parse("smsto:${phone.orEmpty()}")
                val sms = Intent(Intent.ACTION_SENDTO, uri).apply {
                    putExtra("sms_body", context.getString(R.string.consumer_add_friends_invite_message))
                }
                try {
                    context.startActivity(sms)
                } catch (e: ActivityNotFoundException) {
                    // No app on this device can send SMS, so the invite is not sent.
                }
            },
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Small,
            shape = LTKButtonShape.Pill
        )
    }
}

/**
 * Shows the avatar image when a URL is present; otherwise it shows a generated icon for
 * fallbackName.
 */
@Composable
private fun MatchAvatar(avatarUrl: String?, fallbackName: String?) {
    val avatar = avatarUrl.nullIfBlank()
    // Remembered per fallbackName so the color stays the same across recompositions. It is
    // computed even when an image is shown.
    val iconBackground = remember(fallbackName) { getRandomSaturatedColor() }
    // The image loads asynchronously through Coil, framed by a 1dp weak-colored border and clipped
    // to a circle at 48dp, the same size as the generated icon.
    if (avatar != null) {
        Image(
            painter = rememberAsyncImagePainter(avatar),
            contentDescription = fallbackName,
            modifier = Modifier
                .size(48.dp)
                .border(
                    width = 1.dp,
                    color = TextColors.weak,
                    shape = RoundedCornerShape(100.dp)
                )
                .clip(CircleShape)
        )
    } else {
        // Initial-letter icon on a random saturated color when there is no avatar.
        GenerateIcon(
            fallbackName,
            Modifier
                .size(48.dp)
                .background(iconBackground, CircleShape)
                .clip(CircleShape)
        )
    }
}
