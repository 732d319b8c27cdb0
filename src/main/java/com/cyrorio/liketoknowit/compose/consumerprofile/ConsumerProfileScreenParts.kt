/*
 * Builds the pieces of the consumer profile's lazy list and the chrome around it.
 * ConsumerProfileMainColumn derives the filtered creator and brand lists and the sticky header
 * offset, then hands everything to ConsumerProfileScreenContent. ConsumerProfileScreenBoxContent
 * maps those values onto ConsumerProfileBoxContent's parameters. List rows keep a fixed order
 * (hero, sticky tabs, segment chrome, tab body), and the index constants must match it because tab
 * taps scroll by them. Hero, action rows and top chrome all read vm.shellState, whose override
 * fields take precedence over the peer publisher's own values, and every share button goes through
 * one chooser helper.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.publishers.filterConsumerProfileCreatorsBySearch
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import kotlinx.coroutines.Job
import models.brands.response.brand.Brand

// Pieces of ConsumerProfileScreen, written from their call sites in ConsumerProfileScreen.kt.

/** List index of the segment chrome row (hero 0, sticky tabs 1, chrome 2, tab body from 3). */
private const val SEGMENT_CHROME_ITEM_INDEX = 2
/**
 * Tab taps scroll here while the list has not yet reached the chrome row, so it must stay one past
 * the chrome index.
 */
private const val TAB_BODY_START_ITEM_INDEX = 3

/** The screen's main column: the skeleton or the profile content, with the per-tab search filters applied. */
@Composable
internal fun ConsumerProfileMainColumn(
    vm: ConsumerProfileTabVM,
    showConsumerProfileLoadSkeleton: Boolean,
    isProfileRefreshing: Boolean,
    segment: Int,
    productsSubTab: Int,
    productsPullToRefreshState: PullToRefreshState,
    heroNameScrollOffEnough: Boolean,
    refreshLoaderState: LoaderVM?,
    lazyListState: LazyListState,
    shellState: ConsumerProfileShellState,
    tabWidth: Dp,
    tabLabelRes: List<Int>,
    onSelectTab: (Int) -> Job,
    productsSegmentTopPx: Int,
    creatorsSegmentTopPx: Int,
    onLaunchScrollListTop: () -> Job,
    creatorsLocalSearchText: MutableState<TextFieldValue>,
    savedProductsSearchText: String,
    creatorsSearchText: String,
    brandsSearchText: TextFieldValue,
) {
    // Resolved on every recomposition. The order of tabLabelRes sets the tab indices, which the
    // segment numbers below (1 products, 2 creators) rely on.
    val tabTitles = tabLabelRes.map { stringResource(it) }
    // rememberUpdatedState gives children one stable State whose value follows the latest
    // argument. Readers deep in the list therefore see changes without the State object itself
    // being replaced.
    val heroScrolledOff = rememberUpdatedState(heroNameScrollOffEnough)
    val favoritesSearchText = rememberUpdatedState(savedProductsSearchText)
    // derivedStateOf re-runs only when snapshot state read inside it changes. The query is a plain
    // String, so it is a remember key instead, and a new query builds a new derived state.
    val filteredFollowers = remember(vm, creatorsSearchText) {
        derivedStateOf { filterConsumerProfileCreatorsBySearch(vm.creatorsState.followers.toList(), creatorsSearchText) }
    }
    val brandsQuery = brandsSearchText.text
    // A blank query keeps every brand; otherwise a brand is kept on a case-insensitive substring
    // match on brandName, and a null brandName never matches. For example, query "oak" keeps
    // "Oakwood".
    val filteredBrands = remember(vm, brandsQuery) {
        derivedStateOf {
            vm.brandsTabState.brands.filter { brand ->
                brandsQuery.isBlank() || brand.brandName?.contains(brandsQuery, ignoreCase = true) == true
            }
        }
    }
    // The sticky tabs sit below the segment's own top offset: products and creators have one each.
    val headerHeight = when (segment) {
        1 -> productsSegmentTopPx
        2 -> creatorsSegmentTopPx
        else -> 0
    }.toFloat()
    // The two index constants tell the box content where the segment chrome and the tab body
    // start, so tab taps can scroll to them; onNavigateBack reuses the scroll-to-top launcher.
    ConsumerProfileScreenContent(
        vm = vm,
        isRefreshing = isProfileRefreshing,
        selectedTab = segment,
        favoritesSegment = vm.productsSubTabIndex,
        pullToRefreshState = productsPullToRefreshState,
        isHeroAvatarNameScrolledOff = heroScrolledOff,
        loaderVm = refreshLoaderState,
        listState = lazyListState,
        consumerProfileShellState = shellState,
        headerHeight = headerHeight,
        tabTitles = tabTitles,
        onTabSelected = { onSelectTab(it) },
        tabContentItemIndex = TAB_BODY_START_ITEM_INDEX,
        segmentChromeItemIndex = SEGMENT_CHROME_ITEM_INDEX,
        onNavigateBack = { onLaunchScrollListTop() },
        searchText = creatorsLocalSearchText,
        filteredFollowers = filteredFollowers,
        filteredBrands = filteredBrands,
        favoritesSearchText = favoritesSearchText,
        shouldShowLoadingSkeleton = showConsumerProfileLoadSkeleton,
    )
}

/** Loading skeleton of the profile: avatar, name lines, tab row and a few content rows. */
@Composable
internal fun ConsumerProfileSkeleton() {
    val brush = ltkSkeletonBrush("consumer_profile_initial_skeleton")
    Column(
        modifier = Modifier.fillMaxSize().background(RunwayColors.baseWhite).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        LtkSkeletonCircle(brush = brush, modifier = Modifier.size(88.dp))
        LtkSkeletonBlock(brush = brush, modifier = Modifier.fillMaxWidth(0.5f).height(18.dp))
        LtkSkeletonBlock(brush = brush, modifier = Modifier.fillMaxWidth(0.3f).height(14.dp))
        LtkSkeletonBlock(brush = brush, modifier = Modifier.fillMaxWidth().height(40.dp))
        // Four tall blocks stand in for tab body rows. Widths given as fractions of the padded
        // column keep the skeleton in proportion on any screen width.
        repeat(4) {
            LtkSkeletonBlock(brush = brush, modifier = Modifier.fillMaxWidth().height(120.dp))
        }
    }
}

/** Top row over the list: the handle once the hero has scrolled off, and the share / menu actions. */
@Composable
internal fun ConsumerProfileTopChromeRow(
    vm: ConsumerProfileTabVM,
    shouldShowContent: Boolean,
    shouldShowFollowAction: Boolean,
    shouldShowMenuAction: Boolean,
    shouldShowSharingAction: Boolean,
    onNavigateAway: () -> Unit,
) {
    // Reading .value in composition ties this row to the shell state, so a new state recomposes it
    // and the title and share click use the current values.
    val shellState = vm.shellState.value
    val context = LocalContext.current
    Row(
        modifier = Modifier.fillMaxWidth().height(48.dp).background(RunwayColors.baseWhite).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title is blanked instead of removed when content is hidden, so the weighted Text
        // still takes the space and the buttons stay at the right edge.
        Text(
            text = if (shouldShowContent) consumerProfileTitle(vm, shellState) else "",
            modifier = Modifier.weight(1f).padding(start = 8.dp),
            style = RunwayTypography.body2,
            color = TextColors.stronger,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (shouldShowFollowAction) {
            // Follow does not use a callback; it pushes the ConsumerFriends screen onto the global
            // Backstack directly.
            TextButton(onClick = { Backstack.navigateTo(Screen.ConsumerFriends()) }) {
                Text(stringResource(R.string.follow), color = TextColors.stronger)
            }
        }
        if (shouldShowSharingAction) {
            // The URL comes from this composition's shellState; shareConsumerProfile drops the tap
            // when it is null or blank, so this button can show yet do nothing.
            TextButton(onClick = { shareConsumerProfile(context, shellState.shareUrlOverride) }) {
                Text(stringResource(R.string.share), color = TextColors.stronger)
            }
        }
        if (shouldShowMenuAction) {
            TextButton(onClick = onNavigateAway) {
                Text(stringResource(R.string.menu), color = TextColors.stronger)
            }
        }
    }
}

/** The pull-to-refresh box content, mapped onto [ConsumerProfileBoxContent]'s parameters. */
@Composable
internal fun ConsumerProfileScreenBoxContent(
    selectedTab: Int,
    vm: ConsumerProfileTabVM,
    listState: LazyListState,
    consumerProfileShellState: ConsumerProfileShellState,
    headerHeight: Float,
    tabTitles: List<String>,
    onTabSelected: (Int) -> Unit,
    tabContentItemIndex: Int,
    segmentChromeItemIndex: Int,
    onNavigateBack: () -> Unit,
    favoritesSegment: MutableIntState,
    searchText: MutableState<TextFieldValue>,
    filteredFollowers: State<List<*>>,
    filteredBrands: State<List<Brand>>,
    favoritesSearchText: State<String>,
) {
    // Narrows the untyped follower list to Publisher items, silently dropping anything else. It is
    // keyed on the State object, so a new derivation is built only when a different State is
    // passed in.
    val publishers = remember(filteredFollowers) {
        derivedStateOf { filteredFollowers.value.filterIsInstance<Publisher>() }
    }
    // onTabSelected widens to Any?, and non-Int values are ignored. headerIndex is computed from
    // the list's position during composition: first visible item 5 gives 2 (the chrome row), and
    // first visible item 0 gives 3 (the tab body).
    ConsumerProfileBoxContent(
        tabIndex = selectedTab,
        vm = vm,
        listState = listState,
        shellState = consumerProfileShellState,
        headerOffset = headerHeight,
        list = tabTitles,
        onTabSelected = { index -> if (index is Int) onTabSelected(index) },
        headerSelection = selectedTab,
        // A tab tap scrolls to the segment chrome when the list is past it, else to the tab body.
        headerIndex = if (listState.firstVisibleItemIndex >= segmentChromeItemIndex) segmentChromeItemIndex else tabContentItemIndex,
        onRetry = onNavigateBack,
        segmentState = favoritesSegment,
        searchState = searchText,
        extraState = favoritesSearchText,
        publishersState = publishers,
        brandsState = filteredBrands,
    )
}

/** First list row: the hero and, below it, the self or peer action row and the discover carousel. */
@Composable
internal fun LazyItemScope.heroBodyItem(vm: ConsumerProfileTabVM, shellState: ConsumerProfileShellState) {
    Column(Modifier.fillMaxWidth()) {
        // showShellActionRow only changes the hero's bottom padding (8 dp with the action row, 16
        // dp without); the rows below are chosen separately by the same check.
        ConsumerProfileHeroBodyBelowTitle(
            vm = vm,
            showShellActionRow = !vm.isPeerFromDiscoverFollowedBy(),
        )
        // A peer opened from discover gets only the peer action row, and only when
        // peerPublisherForSurface is non-null; otherwise nothing is drawn here. The
        // own-profile row and the discover carousel are skipped in this case.
        if (vm.isPeerFromDiscoverFollowedBy()) {
            vm.peerPublisherForSurface?.let { pub ->
                ConsumerProfilePeerShellActionRow(publisher = pub, shellState = shellState)
            }
        } else {
            ConsumerProfileShellActionRow(vm = vm)
            ConsumerProfileDiscoverCarouselSection(vm)
        }
    }
}

/**
 * Sticky segment tabs. Selecting another segment switches it; tapping the selected one runs
 * [onRetry] (scroll back to the top). Either way the list is moved to [headerIndex] once past it.
 */
@Composable
internal fun LazyItemScope.segmentTabsHeader(
    vm: ConsumerProfileTabVM,
    headerOffset: Float,
    list: List<Any>,
    onTabSelected: (Any?) -> Unit,
    headerSelection: Int,
    headerIndex: Int,
    onRetry: () -> Unit,
    stickyIndex: Int,
) {
    Column(Modifier.fillMaxWidth().background(RunwayColors.baseWhite)) {
        // The selected index is clamped into the list range, so an out-of-range segment or an
        // empty list cannot throw. For example, headerSelection 4 with three titles selects 2, and
        // an empty list gives 0.
        PrimaryTabRow(
            selectedTabIndex = headerSelection.coerceIn(0, (list.size - 1).coerceAtLeast(0)),
            containerColor = RunwayColors.baseWhite,
            contentColor = TextColors.stronger,
            indicator = {
                TabRowDefaults.PrimaryIndicator(
                    modifier = Modifier.tabIndicatorOffset(headerSelection, matchContentSize = true),
                    color = Color.Black,
                )
            },
            divider = {},
            tabs = {
                list.forEachIndexed { index, title ->
                    Tab(
                        selected = headerSelection == index,
                        onClick = {
                            if (headerSelection == index) {
                                // Tapping the tab that is already selected leaves the segment
                                // unchanged and only runs onRetry.
                                onRetry()
                            } else {
                                // The new segment is written straight into vm.profileSegmentPage.
                                // The scroll request fires only when the list is past stickyIndex:
                                // with stickyIndex 1, first visible item 4 scrolls and item 1 does
                                // not.
                                vm.profileSegmentPage.intValue = index
                                if (vm.lazyListState.firstVisibleItemIndex > stickyIndex) onTabSelected(headerIndex)
                            }
                        },
                        modifier = Modifier.height(48.dp),
                    ) {
                        // Titles arrive as List<Any>, so toString() produces the shown text; the
                        // strings resolved in the main column pass through unchanged.
                        Text(
                            text = title.toString(),
                            style = RunwayTypography.body2,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            },
        )
    }
}

/** Segment chrome row (products sub-tabs, search fields, captions) of the selected tab. */
@Composable
internal fun LazyItemScope.segmentChromeItem(
    tabIndex: Int,
    vm: ConsumerProfileTabVM,
    onRetry: () -> Unit,
    shellState: ConsumerProfileShellState,
    segmentState: MutableIntState,
    extraState: State<Any?>,
) {
    // Turns the untyped extra state into a query string, where null gives an empty query. Keyed on
    // the State object, the derivation follows its value without being rebuilt.
    val searchQuery = remember(extraState) { derivedStateOf { extraState.value?.toString().orEmpty() } }
    // This is the positional-argument form of ConsumerProfileScreenContent, taking the tab, the
    // sub-tab state and the derived query instead of the full set of list parameters.
    ConsumerProfileScreenContent(tabIndex, vm, onRetry, shellState, segmentState, searchQuery)
}

/** Hero: avatar, display name and handle of the shown profile. */
@Composable
internal fun ConsumerProfileHeroBodyBelowTitle(vm: ConsumerProfileTabVM, showShellActionRow: Boolean) {
    val shellState = vm.shellState.value
    // Shell overrides take precedence. A null avatarUrlOverride falls back to the peer publisher's
    // avatar, which is null without a peer; the name falls back to peerDisplayName and then to
    // empty.
    val avatarUrl = shellState.avatarUrlOverride ?: vm.peerPublisherForSurface?.profile?.avatarUrl
    val displayName = shellState.displayNameOverride ?: vm.peerDisplayName.orEmpty()
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp, bottom = if (showShellActionRow) 8.dp else 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        AsyncImage(
            model = avatarUrl,
            contentDescription = displayName,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(88.dp)
                .clip(CircleShape)
                .background(RunwayColors.baseGreyBlue50, CircleShape),
        )
        Text(
            text = displayName,
            style = RunwayTypography.subtitle2,
            color = TextColors.stronger,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The handle shows only when it is non-blank and differs from the display name, so the
        // same text never appears twice.
        shellState.profileHandleTitle?.takeIf { it.isNotBlank() && it != displayName }?.let { handle ->
            Text(text = handle, style = RunwayTypography.subtitle3, color = TextColors.weak, maxLines = 1)
        }
    }
}

/** Peer profile actions: open the creator's page, and share the profile link. */
@Composable
internal fun ConsumerProfilePeerShellActionRow(publisher: Publisher, shellState: ConsumerProfileShellState) {
    val context = LocalContext.current
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
    ) {
        // Tapping the creator's name posts PublisherSelectedEvent on MainBus, the same route the
        // discover card takes when it has no callback.
        TextButton(onClick = {
            com.cyrorio.liketoknowit.utilities.MainBus.sBus.post(
                com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent(publisher)
            )
        }) {
            // Only a null display name falls back to the blog name here; a blank one is shown as
            // it is.
            Text(publisher.profile.displayName ?: publisher.profile.blogName.orEmpty(), color = TextColors.stronger)
        }
        // The share button appears only with a non-blank override URL, matching the check inside
        // shareConsumerProfile.
        if (!shellState.shareUrlOverride.isNullOrBlank()) {
            TextButton(onClick = { shareConsumerProfile(context, shellState.shareUrlOverride) }) {
                Text(stringResource(R.string.share), color = TextColors.stronger)
            }
        }
    }
}

/** Own profile actions: edit the profile and share its link. */
@Composable
internal fun ConsumerProfileShellActionRow(vm: ConsumerProfileTabVM) {
    val context = LocalContext.current
    // Read once per composition, so a click shares the URL of the state that drew the button.
    val shareUrl = vm.shellState.value.shareUrlOverride
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
    ) {
        TextButton(onClick = { Backstack.navigateTo(Screen.ConsumerEditProfile()) }) {
            Text(stringResource(R.string.consumer_profile_edit_profile), color = TextColors.stronger)
        }
        if (!shareUrl.isNullOrBlank()) {
            TextButton(onClick = { shareConsumerProfile(context, shareUrl) }) {
                Text(stringResource(R.string.share), color = TextColors.stronger)
            }
        }
    }
}

/** Discover creators carousel of the own profile, loaded on first show. */
@Composable
internal fun ConsumerProfileDiscoverCarouselSection(vm: ConsumerProfileTabVM) {
    // Returns before the effect when the section is hidden, so no carousel load starts in that
    // case.
    if (!vm.showDiscoverCarouselSection.value) return
    // Keyed on vm, so the load launches once per vm while the section is in composition, and again
    // if the section leaves composition and comes back.
    LaunchedEffect(vm) { vm.ensureDiscoverCarouselLoaded() }
    val publishers = vm.discoverCarouselPublishers
    // An empty list draws nothing, heading included, so the title never appears over an empty row.
    if (publishers.isEmpty()) return
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(
            text = stringResource(R.string.discover_creators),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            style = RunwayTypography.body2,
            color = TextColors.stronger,
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys fall back to the item index when a profile has no id, and LazyRow receives a
            // copy of the list. Cards keep the default follower count, so no follower line shows
            // in this carousel.
            itemsIndexed(publishers.toList(), key = { index, pub -> pub.profile.id ?: index }) { index, pub ->
                ConsumerProfileDiscoverCreatorCard(pub, index)
            }
        }
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Handle first, then the display-name override, then the peer's name, else empty. For example, no
 * handle but an override "Sam" gives "Sam".
 */
private fun consumerProfileTitle(vm: ConsumerProfileTabVM, shellState: ConsumerProfileShellState): String =
    shellState.profileHandleTitle ?: shellState.displayNameOverride ?: vm.peerDisplayName.orEmpty()

/**
 * Does nothing for a null or blank URL; otherwise it offers the URL as plain text through the
 * system chooser.
 */
private fun shareConsumerProfile(context: android.content.Context, url: String?) {
    if (url.isNullOrBlank()) return
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
    // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the context is not an Activity.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
