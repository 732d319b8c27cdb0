/*
 * Shows a two-tab list of the people a consumer follows and the people who follow them, driven by
 * ConsumerFriendsScreenVM, which holds the selected tab, both lists, the sync flags and the paging
 * state. On first composition the screen loads the contact-sync state and refreshes. A skeleton
 * covers the list until the VM reports the content ready and a short minimum time has passed, and
 * a longer timer marks the reveal complete regardless. Contact sync goes through a READ_CONTACTS
 * permission request, and a denial opens a dialog that links to the app's system settings.
 * Reaching the end of the list asks the VM for more rows.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import coil.compose.rememberAsyncImagePainter
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.brands.followedby.GenerateIcon
import com.cyrorio.liketoknowit.compose.brands.followedby.getRandomSaturatedColor
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import common.extensions.KotlinExtensions.nullIfBlank
import kotlinx.coroutines.delay
import models.brands.response.profiles.ConsumerProfile

/** Minimum and maximum time the initial skeleton stays on screen. */
private const val ConsumerFriendsInitialRevealMinMs = 300L
/**
 * The upper timer starts each time the loading window opens and then calls
 * markInitialConsumerFriendsRevealComplete, so the completion flag cannot stay false for more than
 * 8 seconds of continuous loading.
 */
private const val ConsumerFriendsInitialRevealMaxMs = 8_000L

/**
 * Wires VM state into the tab row and lazy list and owns the screen-local dialog flags. Three
 * effects run alongside the layout: an initial load, a pair of timers that decide when the
 * skeleton gives way to rows, and a paging trigger keyed on whether the list can still scroll
 * forward.
 */
@Composable
@Suppress("LongMethod")
fun ConsumerFriendsScreen(vm: ConsumerFriendsScreenVM) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val windowInfo = LocalWindowInfo.current
    // The window container width is in pixels, so it is converted to dp and halved so the two tabs
    // share the width evenly. For example, 1080 px at density 2.75 gives about 392.7 dp, or
    // roughly 196.4 dp per tab.
    val tabWidth = with(density) { windowInfo.containerSize.width.toDp() / 2 }

    // Reading intValue here makes the screen recompose on tab changes. Index 0 is Following, and
    // any other value is treated as Followers by the branches below.
    val selectedTab = vm.selectedTab.intValue
    val displayedList = if (selectedTab == 0) vm.followingList else vm.followersList
    val listState = rememberLazyListState()

    // Wrapped in derivedStateOf so readers, and the effect keyed on its value, see a change only
    // when the readiness result actually flips, not on every recomposition.
    val initialRevealReady = remember {
        derivedStateOf { vm.isInitialConsumerFriendsRevealContentReady() }
    }
    // True while the reveal is not yet marked complete or while the content is not ready. Because
    // of the OR, the window reopens whenever readiness drops back to false, even after completion
    // has been marked.
    val showListLoadingWindow = remember {
        derivedStateOf { !vm.isInitialConsumerFriendsRevealComplete.value || !initialRevealReady.value }
    }

    // Screen-local and not kept in the VM, so the dialog flag resets whenever this composable
    // leaves composition.
    var showContactsSettingsDialog by remember { mutableStateOf(false) }
    var hasPermissionDenied by remember { mutableStateOf(false) }

    // The callback runs after the system permission prompt returns. A grant starts the contact
    // sync with the current context, while a refusal raises the settings dialog instead.
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                vm.syncContacts(context)
            } else {
                hasPermissionDenied = true
                // The dialog points to the app's settings page, where the permission can still be
                // granted by hand after the system prompt was refused.
                showContactsSettingsDialog = true
            }
        }

    // Keyed on Unit, so it runs once each time the screen enters composition, not on
    // recomposition, and it runs again if the screen is left and later shown anew.
    LaunchedEffect(Unit) {
        vm.loadSyncState(context)
        vm.refresh()
    }

    // Once content is ready, keep the skeleton for at least the minimum time before revealing.
    LaunchedEffect(initialRevealReady.value) {
        if (!initialRevealReady.value) return@LaunchedEffect
        // Once the reveal is complete, later readiness flips must not re-run the minimum delay.
        if (vm.isInitialConsumerFriendsRevealComplete.value) return@LaunchedEffect
        // If readiness turns false during this wait, the effect key changes and Compose cancels
        // this coroutine. The check after the wait covers a state that changed without flipping
        // the key. Example: content ready at 100 ms leads to completion at about 400 ms.
        delay(ConsumerFriendsInitialRevealMinMs)
        if (!vm.isInitialConsumerFriendsRevealContentReady()) return@LaunchedEffect
        vm.markInitialConsumerFriendsRevealComplete()
    }

    // Never keep the skeleton longer than the maximum time.
    LaunchedEffect(showListLoadingWindow.value) {
        // When the window closes, the key changes, the running delay is cancelled and this early
        // return keeps a new timer from starting.
        if (!showListLoadingWindow.value) return@LaunchedEffect
        delay(ConsumerFriendsInitialRevealMaxMs)
        // This only sets the completion flag. The loading window also depends on readiness, so it
        // closes here only if the content is ready by then.
        vm.markInitialConsumerFriendsRevealComplete()
    }

    if (showContactsSettingsDialog) {
        ContactsPermissionSettingsDialog(
            onDismiss = { showContactsSettingsDialog = false },
            onGoToSettings = {
                showContactsSettingsDialog = false
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // A package URI with this app's package name makes the settings action open
                    // this app's detail page, not a generic list.
                    data = Uri.fromParts("package", context.packageName, null)
                    // NEW_TASK lets startActivity work even if the context is not an Activity. The
                    // settings page then opens in its own task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                }
                context.startActivity(intent)
            }
        )
    }

    LtkTheme {
        LtkAppVM.LtkScaffold(
            modifier = Modifier
                .fillMaxSize()
                .UiTracking(
                    testTag = "ConsumerFriendsScreen",
                    trackingAttrs = mapOf("elementCategory" to "Screen", "elementType" to "Screen", "screenName" to "ConsumerFriendsScreen")
                ),
            topBar = {
                ConsumerFriendsTopBar()
            },
            containerColor = RunwayColors.baseWhite
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The indicator is given the full tab width, and tabIndicatorOffset moves it under
                // the selected index. The black color and the 2 dp divider are fixed and do not
                // follow the theme.
                PrimaryTabRow(
                    selectedTabIndex = selectedTab,
                    containerColor = RunwayColors.baseWhite,
                    contentColor = TextColors.stronger,
                    indicator = {
                        TabRowDefaults.PrimaryIndicator(
                            Modifier.tabIndicatorOffset(selectedTab, matchContentSize = true),
                            width = tabWidth,
                            color = Color.Black
                        )
                    },
                    divider = {
                        HorizontalDivider(thickness = 2.dp)
                    }
                ) {
                    // Both tabs log the same event name, so tracking does not tell which tab was
                    // picked. Switching only writes the VM index, and the list swap follows from
                    // recomposition.
                    Tab(
                        selected = selectedTab == 0,
                        onClick = {
                            vm.selectedTab.intValue = 0
                            Eventing.logTrackingEvent("consumer-profile/interaction/friends-list")
                        },
                        modifier = Modifier.width(tabWidth),
                        text = { Text(stringResource(R.string.consumer_following)) },
                        selectedContentColor = TextColors.stronger,
                        unselectedContentColor = TextColors.weak
                    )
                    Tab(
                        selected = selectedTab == 1,
                        onClick = {
                            vm.selectedTab.intValue = 1
                            Eventing.logTrackingEvent("consumer-profile/interaction/friends-list")
                        },
                        modifier = Modifier.width(tabWidth),
                        text = { Text(stringResource(R.string.consumer_followers)) },
                        selectedContentColor = TextColors.stronger,
                        unselectedContentColor = TextColors.weak
                    )
                }

                // The prefix keeps lazy keys distinct between tabs. The same user becomes "f_42"
                // on Following and "r_42" on Followers, so per-row remembered state such as an
                // open menu is not carried across a tab switch.
                val sectionRowScope = if (selectedTab == 0) "f" else "r"
                // The order is fixed: the sync row, the section title, the skeleton slot, then
                // either the empty message or the profile rows, and finally the paging spinner.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 16.dp),
                    flingBehavior = maxScrollFlingBehavior()
                ) {
                    item(key = "sync") {
                        ConsumerFriendsSyncRow(
                            hasSynced = vm.hasSyncedContacts.value,
                            syncing = vm.syncInProgress.value,
                            onSyncClick = {
                                permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
                            },
                            onFindClick = {
                                Backstack.navigateTo(
                                    Screen.ConsumerAddFriends(vm)
                                )
                            }
                        )
                    }
                    item(key = "section") {
                        Text(
                            text = stringResource(
                                if (selectedTab == 0) {
                                    R.string.consumer_friends_section_following
                                } else {
                                    R.string.consumer_friends_section_followers
                                }
                            ),
                            style = RunwayTypography.subtitle2,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 12.dp)
                        )
                    }
                    // The slot stays in the list at all times so AnimatedVisibility can fade the
                    // skeleton out, instead of the item vanishing at once.
                    item(key = "loading") {
                        AnimatedVisibility(
                            visible = showListLoadingWindow.value,
                            exit = fadeOut()
                        ) {
                            ConsumerFriendsInitialSkeleton()
                        }
                    }
                    // The empty message waits for the loading window to close, so an empty list
                    // that is still loading shows the skeleton and not a "no friends" text.
                    if (!showListLoadingWindow.value && displayedList.isEmpty()) {
                        item(key = "empty") {
                            Text(
                                text = stringResource(
                                    if (selectedTab == 0) {
                                        R.string.consumer_friends_empty_following
                                    } else {
                                        R.string.consumer_friends_empty_followers
                                    }
                                ),
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                                color = TextColors.weak,
                                style = RunwayTypography.body2
                            )
                        }
                    } else if (!showListLoadingWindow.value) {
                        // Keys use userId when present and fall back to the row index. For
                        // example, the fourth row with a null id on Following gets the key "f_3".
                        items(
                            count = displayedList.size,
                            key = { i ->
                                val p = displayedList[i]
                                "${sectionRowScope}_${p.userId ?: i}"
                            }
                        ) { i ->
                            val profile = displayedList[i]
                            // Each onUnfollow lambda captures its own profile, so the VM receives
                            // the exact object that was rendered in that row.
                            ConsumerFriendRow(
                                profile = profile,
                                followingTab = selectedTab == 0,
                                onUnfollow = { vm.unfollow(profile) }
                            )
                        }
                    }
                    // Placed after the rows so the spinner shows at the bottom while the VM
                    // reports a page load in progress.
                    if (vm.loadingMore.value) {
                        item(key = "loading_more") {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .padding(16.dp),
                                strokeWidth = 2.dp
                            )
                        }
                    }
                }
                // Re-runs only when canScrollForward changes. It asks for more when the end is
                // reached, or at once if the content is shorter than the viewport. A load that
                // appends rows makes scrolling possible again and re-arms the trigger. A load that
                // adds nothing leaves the value false, so no further call is made until it
                // changes.
                LaunchedEffect(listState.canScrollForward) {
                    if (!listState.canScrollForward) {
                        vm.loadMore()
                    }
                }
            }
        }
    }
}

/**
 * Draws six placeholder rows shaped like ConsumerFriendRow: a 48 dp circle and two bars at 44% and
 * 62% of the remaining width. One brush instance is passed to every shape.
 */
@Composable
private fun ConsumerFriendsInitialSkeleton() {
    val brush = ltkSkeletonBrush("consumer_friends_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        repeat(6) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LtkSkeletonCircle(brush = brush, modifier = Modifier.size(48.dp))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .fillMaxWidth(0.44f)
                            .height(14.dp),
                    )
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .fillMaxWidth(0.62f)
                            .height(12.dp),
                    )
                }
            }
        }
    }
}

/**
 * Places a back arrow that pops the app backstack, followed by a title. The title's Row fills the
 * width left after the arrow, so the title is centred in that remaining space rather than across
 * the full screen.
 */
@Composable
private fun ConsumerFriendsTopBar() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.Companion,
            contentAlignment = Alignment.CenterStart
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_main_nav_back_arrow_vector),
                contentDescription = stringResource(R.string.back),
                modifier = Modifier
                    .UiTracking(
                        testTag = "ConsumerFriendsBack",
                        trackingAttrs = mapOf("elementCategory" to "Clickable", "elementType" to "ClickableImage", "screenName" to "ConsumerFriendsScreen")
                    )
                    .padding(start = 12.dp, bottom = 4.dp)
                    .size(24.dp)
                    .clickable { Backstack.onAppBack() }
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.consumer_friends_title),
                style = RunwayTypography.heading4
            )
        }
    }
}

/**
 * Stateless row whose texts and single button both switch on hasSynced. Before a sync, the button
 * runs onSyncClick, and after a sync it runs onFindClick. While syncing is true, a spinner
 * replaces the button, so neither callback can be triggered.
 */
@Composable
private fun ConsumerFriendsSyncRow(
    hasSynced: Boolean,
    syncing: Boolean,
    onSyncClick: () -> Unit,
    onFindClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 35%-alpha tint of the weak text color gives a light circle behind a person icon drawn
        // in the full color. The icon has a null content description because the texts beside it
        // carry the meaning.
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
                tint = TextColors.weak,
                modifier = Modifier.size(26.dp)
            )
        }
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = stringResource(
                    if (hasSynced) {
                        R.string.consumer_friends_contacts_title_synced
                    } else {
                        R.string.consumer_friends_sync_contacts_title
                    }
                ),
                style = RunwayTypography.body1,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(
                    if (hasSynced) {
                        R.string.consumer_friends_contacts_subtitle_synced
                    } else {
                        R.string.consumer_friends_sync_contacts_subtitle
                    }
                ),
                style = RunwayTypography.subtitle3,
                color = TextColors.weak
            )
        }
        if (syncing) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp
            )
        } else {
            LTKButton(
                text = stringResource(
                    if (hasSynced) {
                        R.string.consumer_friends_find_button
                    } else {
                        R.string.consumer_friends_sync_button
                    }
                ),
                onClick = {
                    if (hasSynced) {
                        onFindClick()
                    } else {
                        onSyncClick()
                    }
                },
                style = LTKButtonStyle.Primary,
                size = LTKButtonSize.Small,
                shape = LTKButtonShape.Pill,
                modifier = Modifier.UiTracking(
                    testTag = "ConsumerFriendsSync",
                    trackingAttrs = mapOf("elementCategory" to "Button", "elementType" to "Button", "screenName" to "ConsumerFriendsScreen")
                )
            )
        }
    }
}

/**
 * Stateless dialog. Both the cancel button and an outside dismissal call onDismiss, and only the
 * confirm button calls onGoToSettings.
 */
@Composable
private fun ContactsPermissionSettingsDialog(
    onDismiss: () -> Unit,
    onGoToSettings: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            LTKButton(
                text = stringResource(R.string.consumer_friends_contacts_go_to_settings),
                onClick = onGoToSettings,
                style = LTKButtonStyle.Text
            )
        },
        dismissButton = {
            LTKButton(
                text = stringResource(R.string.cancel),
                onClick = onDismiss,
                style = LTKButtonStyle.Text
            )
        },
        title = {
            Text(text = stringResource(R.string.consumer_friends_contacts_permission_title))
        },
        text = {
            Text(text = stringResource(R.string.consumer_friends_contacts_permission_message))
        }
    )
}

/**
 * Shows one profile with an overflow menu. The menu always offers View profile, and it offers
 * Unfollow only when the row is on the Following tab.
 */
@Composable
private fun ConsumerFriendRow(
    profile: ConsumerProfile,
    followingTab: Boolean,
    onUnfollow: () -> Unit
) {
    // Keyed on userId so that, if this slot is bound to another profile, the menu starts closed
    // instead of keeping the previous row's state.
    var menuExpanded by remember(profile.userId) { mutableStateOf(false) }
    // Falls back from name to displayName to an empty string, treating blank values as missing.
    val displayName = profile.name.nullIfBlank() ?: profile.displayName.nullIfBlank() ?: ""
    // The secondary line shows displayName only when it differs from the chosen title. With name
    // "Ann Lee" and displayName "annlee", both lines show. With a blank name, the title becomes
    // "annlee" and the second line is hidden.
    val handle = profile.displayName.nullIfBlank()?.takeIf { it != displayName }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        FriendAvatar(profile, displayName)
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = displayName,
                style = RunwayTypography.body1,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (!handle.isNullOrBlank()) {
                Text(
                    text = handle,
                    style = RunwayTypography.subtitle3,
                    color = TextColors.weak,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        Box {
            IconButton(
                onClick = { menuExpanded = true },
                modifier = Modifier.UiTracking(
                    testTag = "ConsumerFriendsRowMenu",
                    trackingAttrs = mapOf("elementCategory" to "IconButton", "elementType" to "IconButton", "screenName" to "ConsumerFriendsScreen")
                )
            ) {
                Icon(
                    imageVector = Icons.Filled.MoreHoriz,
                    contentDescription = stringResource(R.string.cd_more_options),
                    tint = TextColors.stronger
                )
            }
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false }
            ) {
                DropdownMenuItem(
                    text = {
                        Text(text = stringResource(R.string.consumer_friends_menu_view_profile))
                    },
                    onClick = {
                        menuExpanded = false
                        val publisher = publisherFromBrandsConsumerProfile(profile) ?: return@DropdownMenuItem
                        Backstack.navigateTo(
                            Screen.PeerConsumerProfile(mutableStateOf(publisher))
                        )
                    }
                )
                // Only the Following tab offers unfollow, because followers are not users this
                // consumer follows.
                if (followingTab) {
                    DropdownMenuItem(
                        text = {
                            Text(text = stringResource(R.string.consumer_friends_menu_unfollow))
                        },
                        onClick = {
                            menuExpanded = false
                            onUnfollow()
                        }
                    )
                }
            }
        }
    }
}

/**
 * Loads the avatar URL with Coil when it is not blank. Otherwise it draws a generated icon from
 * the passed name on a colored circle, at the same 48 dp size.
 */
@Composable
private fun FriendAvatar(profile: ConsumerProfile, handleForFallback: String) {
    val url = profile.avatarUrl.nullIfBlank()
    // Remembered per userId so a row keeps one random color across recompositions. It is computed
    // even when a URL exists, so the color is stable if the row later falls back to the icon.
    val placeholderColor = remember(profile.userId) { getRandomSaturatedColor() }
    if (url != null) {
        val painter = rememberAsyncImagePainter(url)
        Image(
            painter = painter,
            contentDescription = handleForFallback,
            modifier = Modifier
                .size(48.dp)
                .border(1.dp, TextColors.weak, RoundedCornerShape(100.dp))
                .clip(CircleShape)
        )
    } else {
        // Here the display name chosen by ConsumerFriendRow is used as the text for the generated
        // icon. The background is drawn as a circle before clipping, so the color fills exactly
        // the round area.
        GenerateIcon(
            handleForFallback,
            modifier = Modifier
                .size(48.dp)
                .background(placeholderColor, CircleShape)
                .clip(CircleShape)
        )
    }
}
