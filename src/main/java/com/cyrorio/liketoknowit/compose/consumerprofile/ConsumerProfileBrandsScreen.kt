/*
 * Builds the brands tab of a consumer profile as lazy-list items, plus the composables those items
 * show. consumerProfileBrandsTabItems always emits a skeleton item first. Its two LaunchedEffects
 * set the shared isInitialConsumerProfileBrandsRevealComplete flag in brandsTabState, and the rest
 * of the items are emitted only once that flag is set and the tab state reports its content ready.
 * Each followed-brand row opens the brand page on tap. Rows can also offer an overflow menu whose
 * unfollow action, once completed, removes the brand from brandsTabState.brands. If there is
 * nothing to list, a peer or self empty state is shown instead.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.brands.followedby.ShowAvatar
import com.cyrorio.liketoknowit.compose.brands.search.openBrandPage
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.followandmenubutton.UnfollowAlertComposable
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.UnfollowAlertVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.UIUtilities

import kotlinx.coroutines.delay

import models.brands.response.brand.Brand
import models.flows.followinglistflow.FollowingFollowerType

/**
 * The two delays in the timeout effect add up to ConsumerProfileBrandsInitialRevealMaxMs, so the
 * timeout fires 8,000 ms after the effect starts and not 8,300 ms.
 */
private const val ConsumerProfileBrandsInitialRevealMinMs = 300L
private const val ConsumerProfileBrandsInitialRevealMaxMs = 8_000L

/**
 * Runs inside the LazyColumn builder, so every state value read here is re-read each time the
 * builder runs again. filteredBrands is indexed by position for both keys and rows, so it must not
 * change size while the items are in use.
 */
fun LazyListScope.consumerProfileBrandsTabItems(vm: ConsumerProfileTabVM, filteredBrands: List<Brand>) {
    val brandsTabState = vm.brandsTabState
    val isLoading = brandsTabState.loading.value
    val initialContentReady = brandsTabState.isInitialConsumerProfileBrandsRevealContentReady()
    // Incomplete unless both conditions hold. For example, the flag is true but content is not
    // ready gives true, so the skeleton stays. The flag is true and content is ready gives false,
    // so the real items follow.
    val initialRevealIncomplete =
            !(brandsTabState.isInitialConsumerProfileBrandsRevealComplete.value && initialContentReady)

    // This item is emitted on every pass, even after the reveal, so its effects and the crossfade
    // stay composed and can react to later changes in the two inputs.
    item(key = "brands_initial_skeleton") {
        // Keyed on readiness, so the effect restarts whenever readiness flips. It sets the flag
        // only on the transition to ready and never clears it.
        LaunchedEffect(initialContentReady) {
            if (initialContentReady) {
                brandsTabState.isInitialConsumerProfileBrandsRevealComplete.value = true
            }
        }
        // Keyed on initialRevealIncomplete. When that turns false, Compose cancels the pending
        // timer and the relaunched effect returns at once.
        LaunchedEffect(initialRevealIncomplete) {
            if (!initialRevealIncomplete) {
                return@LaunchedEffect
            }
            delay(ConsumerProfileBrandsInitialRevealMinMs)
            delay(ConsumerProfileBrandsInitialRevealMaxMs - ConsumerProfileBrandsInitialRevealMinMs)
            // Stop showing the skeleton if content never signalled completion in time
            if (brandsTabState.isInitialConsumerProfileBrandsRevealComplete.value.not()) {
                brandsTabState.isInitialConsumerProfileBrandsRevealComplete.value = true
            }
        }
        // Fades over 220 ms between the placeholder rows and a zero-height full-width Spacer, so
        // the item collapses instead of vanishing abruptly when the reveal completes.
        Crossfade(
                targetState = initialRevealIncomplete,
                animationSpec = tween(durationMillis = 220),
                label = "consumer_profile_brands_initial_reveal",
        ) { incomplete ->
            if (incomplete) {
                ConsumerProfileBrandsInitialSkeleton()
            } else {
                Spacer(Modifier.fillMaxWidth())
            }
        }
    }

    // While the reveal is incomplete, only the skeleton item exists, so no rows, buttons or empty
    // states are composed behind it.
    if (initialRevealIncomplete) {
        return
    }

    // When the view model reports a peer reached from discover followed-by, rows lose their
    // overflow menu and the find-more button is not added.
    val isPeerFromFollowedBy = vm.isPeerFromDiscoverFollowedBy()
    val showKebab = !isPeerFromFollowedBy

    // Loading with an empty list still takes this branch. items() then gets a count of 0, so only
    // the find-more button, if allowed, appears, rather than an empty state.
    if (filteredBrands.isNotEmpty() || isLoading) {
        items(
                count = filteredBrands.size,
                key = { index -> filteredBrands[index].id?.takeIf { it.isNotBlank() } ?: "brand_idx_$index" },
        ) { index ->
            val brand = filteredBrands[index]
            // Wraps each row for tracking, and passes the row position as a string under "index".
            Box(
                    modifier =
                            Modifier.UiTracking(
                                    testTag = "ConsumerProfileBrandsList",
                                    trackingAttrs = mapOf("componentType" to "List", "itemName" to "FollowedBrandRow", "screenName" to "ConsumerProfileScreen", "index" to "${index}"),
                            ),
            ) {
                ConsumerProfileFollowedBrandListRow(
                        brand = brand,
                        showOverflowMenu = showKebab,
                        onRemoveFromList = { brandsTabState.brands.remove(brand) },
                )
            }
        }
        if (!isPeerFromFollowedBy) {
            item(key = "brands_find_more") { ConsumerProfileFindMoreBrandsButton() }
        }
    } else {
        // peerDisplayName decides whose profile this is. Non-null gets the peer message naming
        // that person, and null gets the self empty state.
        item(key = "brands_empty") {
            val peerName = vm.peerDisplayName
            if (peerName != null) {
                PeerConsumerProfileEmptyBrands(peerName)
            } else {
                // Background cards are turned off here, so only the title, subtitle and
                // call-to-action are drawn.
                ConsumerProfileSelfEmptyState(
                        title = stringResource(R.string.consumer_profile_self_empty_brands_title),
                        subtitle = stringResource(R.string.consumer_profile_self_empty_brands_subtitle),
                        buttonText = stringResource(R.string.consumer_profile_self_empty_brands_button),
                        onButtonClick = { ScreenNavigation.showAllBrands() },
                        showBackgroundCards = false,
                )
            }
        }
        // For example, a peer profile not reached from followed-by with no brands shows the peer
        // message plus this button. The own profile gets no extra button, because its empty-state
        // call-to-action already opens all brands.
        if (!isPeerFromFollowedBy && vm.peerDisplayName != null) {
            item(key = "brands_find_more_empty") { ConsumerProfileFindMoreBrandsButton() }
            return
        }
    }
}

/**
 * Draws five placeholder rows, each a 52 dp circle beside two bars at 48% and 28% of the remaining
 * width. Every block shares the one brush built here.
 */
@Composable
fun ConsumerProfileBrandsInitialSkeleton() {
    val brush = ltkSkeletonBrush("consumer_profile_brands_initial_skeleton")
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        repeat(5) {
            Row(
                    Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
            ) {
                LtkSkeletonCircle(brush, Modifier.height(52.dp).aspectRatio(1f))
                Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    LtkSkeletonBlock(brush, Modifier.fillMaxWidth(0.48f).height(14.dp))
                    LtkSkeletonBlock(brush, Modifier.fillMaxWidth(0.28f).height(10.dp))
                }
            }
        }
    }
}

/**
 * A full-width secondary button that opens the all-brands screen, tagged for tracking.
 */
@Composable
fun ConsumerProfileFindMoreBrandsButton() {
    LTKButton(
            text = stringResource(R.string.consumer_profile_brands_find_more),
            onClick = { ScreenNavigation.showAllBrands() },
            modifier =
                    Modifier.fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 12.dp)
                            .UiTracking(
                                    testTag = "ConsumerProfileBrandsFindMore",
                                    trackingAttrs = mapOf("componentType" to "Button", "itemName" to "Button", "screenName" to "ConsumerProfileScreen"),
                            ),
            style = LTKButtonStyle.Secondary,
            size = LTKButtonSize.Large,
    )
}

/**
 * One followed brand: avatar, bold single-line name and an optional overflow menu. Tapping the row
 * or the menu's view item opens the brand page. The unfollow item shows a confirmation alert.
 */
@Composable
private fun ConsumerProfileFollowedBrandListRow(
        brand: Brand,
        showOverflowMenu: Boolean,
        onRemoveFromList: () -> Unit,
) {
    val ctx = LocalContext.current
    val compScope = rememberCoroutineScope()
    // A null id or name becomes an empty string, so the view models below always get non-null
    // values.
    val brandId = brand.id.orEmpty()
    val brandName = brand.brandName.orEmpty()

    // Keyed on brandId, so a row that is reused for a different brand gets a new BrandProfileVM,
    // not the previous brand's.
    val brandProfileVm = remember(brandId) { BrandProfileVM(mutableStateOf(brandId)) }
    var menuExpanded by remember { mutableStateOf(false) }
    val showUnfollow = remember { mutableStateOf(false) }
    // Rebuilt only when the id or name changes. Until then it keeps the onRemoveFromList captured
    // when it was built. It shares the showUnfollow state object that this row reads to decide
    // whether to show the alert.
    val unfollowAlertVM =
            remember(brandId, brandName) {
                UnfollowAlertVM(
                        compScope,
                        brandName,
                        showUnfollow,
                        brandId,
                        FollowingFollowerType.BRAND,
                        onUnfollowCompleted = onRemoveFromList,
                )
            }
    // ShowAvatar receives state holders. Keying on the source value makes a changed logo URL or
    // name produce a fresh holder instead of a stale one.
    val logoImageUrl = remember(brand.logoImageUrl) { mutableStateOf(brand.logoImageUrl) }
    // Passes the full brand name, not initials. Null becomes "", as ShowAvatar takes a non-null name.
    val initials = remember(brand.brandName) { mutableStateOf(brand.brandName.orEmpty()) }

    // The alert is composed only while showUnfollow is true. The menu's unfollow item sets it.
    if (showUnfollow.value) {
        UnfollowAlertComposable(state = unfollowAlertVM)
    }

    Row(
            modifier =
                    Modifier.fillMaxWidth()
                            .clickable {
                                // Hides the keyboard before navigating, so it does not stay open
                                // over the brand page.
                                UIUtilities.hideSoftInputForView(ctx)
                                openBrandPage(brandProfileVm, brand)
                            }
                            .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
    ) {
        ShowAvatar(
                avatarUrl = logoImageUrl,
                displayName = initials,
                size = 48.dp,
        )
        Text(
                text = brandName,
                modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
                style = ltkThemeTypography.bodyMedium.mergeFontFamily(boldFontFamily).mergeFontSize(defaultTextSize).mergeColor(TextColors.stronger),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
        )
        // The caller passes false for peers reached from followed-by, so those rows have no menu
        // at all.
        if (showOverflowMenu) {
            // The Box anchors the DropdownMenu to the icon button's position.
            Box {
                IconButton(
                        onClick = { menuExpanded = true },
                        modifier = Modifier.padding(end = 4.dp),
                ) { Icon(ImageVector.vectorResource(R.drawable.ic_menu_more_vert_24dp), null) }
                // Each item closes the menu before acting, and tapping outside also closes it.
                DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                    DropdownMenuItem(
                            text = { Text(stringResource(R.string.unfollow_alert_unfollow_title)) },
                            onClick = {
                                menuExpanded = false
                                showUnfollow.value = true
                            },
                    )
                    DropdownMenuItem(
                            text = { Text(stringResource(R.string.consumer_profile_brand_menu_view_brand_page)) },
                            onClick = {
                                menuExpanded = false
                                UIUtilities.hideSoftInputForView(ctx)
                                openBrandPage(brandProfileVm, brand)
                            },
                    )
                }
            }
        }
    }
}

/**
 * The peer's name is substituted into the formatted body string under a fixed heading, both
 * centred on a white background.
 */
@Composable
private fun PeerConsumerProfileEmptyBrands(peerName: String) {
    Column(
            modifier =
                    Modifier
                            .fillMaxWidth()
                            .background(RunwayColors.baseWhite)
                            .padding(horizontal = 24.dp, vertical = 32.dp),
    ) {
        Text(
                text = stringResource(R.string.consumer_profile_peer_empty_brands_title),
                modifier = Modifier.fillMaxWidth(),
                color = TextColors.stronger,
                textAlign = TextAlign.Center,
                style = RunwayTypography.heading4,
        )
        Text(
                text = stringResource(R.string.consumer_profile_peer_empty_brands, peerName),
                modifier = Modifier.padding(top = 16.dp).fillMaxWidth(),
                color = TextColors.stronger,
                textAlign = TextAlign.Center,
                style = RunwayTypography.body2,
        )
    }
}

/**
 * Stacks two layers in a centred Box: an optional faded card grid behind, and the title, subtitle
 * and button in front.
 */
@Composable
fun ConsumerProfileSelfEmptyState(
        title: String,
        subtitle: String,
        buttonText: String,
        onButtonClick: () -> Unit,
        showBackgroundCards: Boolean = true,
) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        if (showBackgroundCards) {
            Column(
                    modifier =
                            Modifier.fillMaxWidth().padding(16.dp).drawWithContent {
                                // Draws the cards first and the gradient on top, so the cards fade
                                // toward white going down. With a 400 px tall column, the gradient
                                // reaches solid white at 380 px and stays white below that.
                                drawContent()
                                drawRect(
                                        brush =
                                                Brush.verticalGradient(
                                                        colors = listOf(Color.Transparent, Color.White),
                                                        startY = 0f,
                                                        endY = size.height * 0.95f,
                                                )
                                )
                            },

                    verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Draws a 2 by 2 grid of blank cards spaced 16 dp apart.
                repeat(2) {
                    Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.Top,
                    ) {
                        repeat(2) {
                            // An aspect ratio of 0.8 makes each card taller than wide, for example
                            // 160 dp wide and 200 dp tall. The alpha comes before the background
                            // in the chain, so the fill is drawn at 15% opacity.
                            Box(
                                    modifier =
                                            Modifier.weight(1f)
                                                    .aspectRatio(0.8f)
                                                    .alpha(0.15f)
                                                    .background(TextColors.weak, RoundedCornerShape(12.dp)),
                            )
                        }
                    }
                }
            }
        }

        Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                    text = title,
                    modifier = Modifier.fillMaxWidth(),
                    color = TextColors.stronger,
                    textAlign = TextAlign.Center,
                    style = RunwayTypography.heading4,
            )
            Text(
                    text = subtitle,
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                    color = TextColors.weak,
                    textAlign = TextAlign.Center,
                    style = RunwayTypography.body2,
            )
            // Runs whatever action the caller supplies. The brands tab passes navigation to all
            // brands.
            LTKButton(
                    text = buttonText,
                    onClick = onButtonClick,
                    modifier =
                            Modifier.padding(top = 24.dp)
                                    .UiTracking(
                                            testTag = "ConsumerProfileSelfEmptyStateCta",
                                            trackingAttrs = mapOf("componentType" to "Button", "itemName" to "Button", "screenName" to "ConsumerProfileScreen"),
                                    ),
                    style = LTKButtonStyle.Primary,
                    size = LTKButtonSize.Medium,
            )
        }
    }
}
