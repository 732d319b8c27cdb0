/*
 * Builds the app's root screen, which draws the selected tab's backstack, a bottom-aligned
 * product-card overlay, modal layers, a centered loader and a bottom tab bar. The top key of
 * `TabScreen.tabBackstack` drives everything else: system UI visibility, the background colour,
 * and whether the Watch layout is used. On the Watch tab, the status bar icons turn light and a
 * black tab bar is overlaid on full-bleed content, whose bar height is published through
 * `LocalLtkWatchBottomBarrierPadding`. Other tabs put a white bar in the Scaffold's bottom slot
 * and pad content by the top insets and by the Scaffold's inner padding. The tab bar shrinks all
 * labels by one shared factor until they fit. A tap either switches tabs or, on the selected tab,
 * goes back, clears its backstack, or scrolls it to top, depending on mode and depth.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.activity.ActivityBadgeComposable
import com.cyrorio.liketoknowit.compose.navigation.LocalLtkWatchBottomBarrierPadding
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.appmodes.AppMode
import com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions.PulseFavoriteAnimation
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.productcard.ProductCardComposable
import com.cyrorio.liketoknowit.compose.subscribemodal.SubscribeModalComposable
import com.cyrorio.liketoknowit.compose.subscribemodal.viewmodels.SubscribeModalVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.SoundBottomSheetComposable
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureRuntime
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import models.flows.subscripedlistflow.SubscribedListFlow
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Reads navigation and app-wide flags from `TabScreen` and `LtkAppVM`'s companion rather than from
 * `state`. `state` is only passed through to the tab bar, for the loader and the activity badge
 * flag.
 */
@Composable
fun LtkAppScreen(state: LtkAppVM){
    // Holds the colour shared by the root Box background and the Scaffold container. It starts
    // white and is overwritten from the top key in the keyed remember block below, so both
    // surfaces always change together.
    val containerColorState = remember { mutableStateOf(RunwayColors.baseWhite) }
    
    LtkTheme {

        // Every later decision in this screen keys off this value. A new top key recomposes this
        // scope and re-runs the keyed remember block.
        val topNavKey = TabScreen.tabBackstack.tosOrInitialize() // get the current topNavKey or create and add
        // The body runs during composition, on the first pass and again only when `topNavKey`
        // changes. If `hideSystemUI` or `containerColor` change on the same key, they are not
        // re-applied here until a different key comes to the top.
        val tempResult = remember(topNavKey) {
            LtkAppVM.showHideSystemUI(topNavKey.hideSystemUI.value) // set System UI appropriately
            containerColorState.value = topNavKey.containerColor.value // Store the current Container Color
            true
        }

        // Chooses between the two layouts below and also keys the status-bar effect.
        val isWatchTab = topNavKey == TabScreen.Watch
        val view = LocalView.current
        
        // Keyed on the Boolean, so the effect is set up once on entering Watch and disposed once
        // on leaving it, not on every recomposition.
        DisposableEffect(isWatchTab) {
            if (isWatchTab) {
                // When the view's context is not directly an Activity, for example a
                // ContextWrapper, the status bar is left unchanged and disposal does nothing.
                val activity = view.context as? Activity ?: return@DisposableEffect onDispose { }
                val window = activity.window
                val insetsController = WindowCompat.getInsetsController(window, view)
                
                // Save current appearance to restore later
                val previousLight = insetsController.isAppearanceLightStatusBars
                
                // Use light status bar icons while the Watch tab is shown
                insetsController.isAppearanceLightStatusBars = false
                
                // Runs when `isWatchTab` turns false or the screen leaves composition, putting
                // back whatever icon appearance was active before Watch was shown.
                onDispose {
                    insetsController.isAppearanceLightStatusBars = previousLight
                }
            } else {
                // Non-Watch tabs need no cleanup because they never touch the insets controller.
                onDispose { }
            }
        }

        // Root container. The background uses `containerColorState` too, so any area the Scaffold
        // does not paint still matches the current key's colour.
        Box(
            modifier = Modifier
                .UiTracking(trackingSection = "AppScreen",
                    trackingName = "AppScreen",
                    trackingComponent = "AppScreen",
                    testTag = "ltk_app_screen",
                )
                .fillMaxSize()
                .background(
                    containerColorState.value
                )
        ) {
            // Box draws children in declaration order, so these modal layers come before the
            // Scaffold and are placed beneath it.
            SetContainerComposables() // modal composables
            // `contentWindowInsets` of zero stops the Scaffold from adding system insets itself.
            // `innerPadding` then reflects only the bottom bar slot, and the top insets are added
            // by hand in the non-Watch branch.
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                bottomBar = {
                    if (!isWatchTab) {
                        // Only non-Watch tabs use the Scaffold slot, always in light mode. On
                        // Watch the slot stays empty so `innerPadding` has no bottom bar height.
                        ShowBottomNavBar(
                            navKey = topNavKey,
                            state = state,
                            isDarkMode = false
                        )
                    }
                },
                containerColor = containerColorState.value,
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
                content = { innerPadding: PaddingValues ->
                    val direction = LocalLayoutDirection.current
                    val density = LocalDensity.current
                    val bottomBarHeight = 56.dp + with(density) { WindowInsets.navigationBars.getBottom(density).toDp() }
                    
                    CompositionLocalProvider(
                        LocalLtkWatchBottomBarrierPadding.provides(
                            if (isWatchTab) bottomBarHeight else 0.dp
                        )
                    ) {
                        // `bottomBarHeight` is 56.dp plus the navigation-bar bottom inset; for
                        // example, a 24.dp gesture bar gives 80.dp. It is provided to Watch
                        // content only, because there the bar overlays the content instead of
                        // reserving space; other tabs receive 0.dp.
                        if (isWatchTab) {
                            // The outer Box stacks the full-size content and the bar, so the bar
                            // can be aligned to the bottom on top of the content.
                            Box(modifier = Modifier.fillMaxSize()) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                ) {
                                    // Content, overlay and loader are declared in that order, so
                                    // the product card draws over the tab and the loader draws
                                    // over both.
                                    LtkDisplay.ShowLtkTab(backstack = TabScreen.tabBackstack)
                                    ShowOverlay()
                                    // A global flag on `LtkAppVM`'s companion, centered over the
                                    // whole content area.
                                    if (LtkAppVM.showCenterAppLoader) {
                                        Box(
                                            modifier = Modifier.fillMaxSize(),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            LoaderComposable(state.loader)
                                        }
                                    }
                                }

                                // Declared after the content, so the dark bar sits over the video
                                // area. `ShowBottomNavBar` checks the same flag again and renders
                                // nothing when it is false.
                                if (topNavKey.showBottomNavBar.value) {
                                    Box(modifier = Modifier.align(Alignment.BottomCenter)) {
                                        ShowBottomNavBar(
                                            navKey = topNavKey,
                                            state = state,
                                            isDarkMode = true
                                        )
                                    }
                                }
                            }
                        } else {
                            // Non-Watch content gets the top system inset, unless hidden, and then
                            // the Scaffold padding, which supplies the bottom bar height.
                            Box(
                                modifier = Modifier
                                    .then(
                                        if (topNavKey.hideSystemUI.value) {
                                            // With system UI hidden, content is drawn edge to edge
                                            // from the top.
                                            Modifier
                                        } else {
                                            // add top inset padding if not hiding the System UI
                                            Modifier
                                                .windowInsetsPadding(
                                                    // Handles cutouts (notches) AND status bar
                                                    WindowInsets.statusBars
                                                        .union(WindowInsets.displayCutout)
                                                        .only(WindowInsetsSides.Top)
                                                )
                                        }
                                    )
                                    .padding(
                                        PaddingValues(
                                            innerPadding.calculateLeftPadding(direction),
                                            innerPadding.calculateTopPadding(),
                                            innerPadding.calculateRightPadding(direction),
                                            innerPadding.calculateBottomPadding()
                                        )
                                    ) // from scaffold
                            ) {
                                // Same stacking as the Watch branch, but inside the padded Box, so
                                // nothing runs under the status bar or the tab bar.
                                LtkDisplay.ShowLtkTab(backstack = TabScreen.tabBackstack)
                                ShowOverlay()
                                if (LtkAppVM.showCenterAppLoader) {
                                    Box(
                                        modifier = Modifier.fillMaxSize(),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        LoaderComposable(state.loader)
                                    }
                                }
                            }
                        }
                    }
                }
            )
        }
    }
}

/**
 * A full-size transparent layer whose only job is to anchor the product card at the bottom center
 * above the tab content.
 */
@Composable
private fun ShowOverlay() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.Transparent),
        contentAlignment = Alignment.BottomCenter
    ) {
        ShowProductCard()
    }
}

@Composable
private fun ShowProductCard() {
    // Reading `.value` subscribes this composable, so replacing the product card state object
    // recomposes it with the new instance.
    val productCardState = ScreenNavigation.productCardXState.value

    // The BackHandler is composed only while the card is visible, so system back hides the card
    // instead of navigating. Once it is hidden, the handler leaves composition and back reaches
    // the other handlers again.
    if (productCardState.isVisible.value) {
        BackHandler(enabled = true) {
            productCardState.hideProductCard()
        }

        ProductCardComposable(state = productCardState)
    }
}

/**
 * Shared by both layouts. `isDarkMode` selects a black bar with white content, used on Watch, or a
 * white bar with the text colours used elsewhere.
 */
@Composable
private fun ShowBottomNavBar(
    navKey: LtkNavKey,
    state: LtkAppVM,
    isDarkMode: Boolean
) {
    // When the key hides the bar, nothing is emitted and the Scaffold slot measures zero height.
    if (navKey.showBottomNavBar.value) {
        // Also used for each tab column and each icon background, so every layer of the bar
        // matches.
        val containerColor = if (isDarkMode) Color.Black else RunwayColors.baseWhite
        Surface(
            color = containerColor,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp
        ) {
            // Reading the bulk cache epoch recomposes the bar when feature flags refresh
            OpenFeatureRuntime.ofrepBulkCacheEpochState.intValue

            // Both values are read here so the LaunchedEffect keys on them. The log re-runs only
            // when the order or the selected tab changes by equality.
            val navTabsInOrder = TabScreen.navTabsInOrder
            val appTabSelected = TabScreen.appTabSelected
            LaunchedEffect(navTabsInOrder, appTabSelected) {
                logNavigationTrace("navTabsInOrder=" + navTabsInOrder.joinToString { it.name })
            }

            // Measures label widths off-screen to choose one font scale before any Text is laid
            // out.
            val textMeasurer = rememberTextMeasurer()
            val density = LocalDensity.current
            
            // Setting line height equal to font size and trimming both ends removes extra leading,
            // so each label is only as tall as its font size.
            val baseTextStyle = RunwayTypography.body2.copy(
                lineHeight = RunwayTypography.body2.fontSize,
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center,
                    trim = LineHeightStyle.Trim.Both
                )
            )

            // Used to read `maxWidth`. Height is kept between 56.dp and 80.dp whatever the label
            // size.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp, max = 80.dp)
            ) {
                // Horizontal padding of each tab container (2.dp per side)
                val horizontalPaddingTotalPx = with(density) { 2.dp.toPx() * 2 }
                // Uses the bar's full width, which the Row below splits equally with `weight(1f)`.
                val totalWidthPx = with(density) { maxWidth.toPx() }
                // Example: 1080px across 5 tabs at density 2.625 gives 216px per tab, minus 10.5px
                // of padding, so 205.5px per label. An empty tab list gives float infinity; the
                // loop then finds nothing too wide and keeps scale 1.
                val assignedTabWidthPx = (totalWidthPx / navTabsInOrder.size) - horizontalPaddingTotalPx

                // Resolves every title once so the measuring loop reuses the strings.
                val itemTitles = navTabsInOrder.map { stringResource(it.title) }

                // Shrink the text by 10% steps until every title fits on one line
                val calculatedScaleFactor = run {
                    // The scales tried are 1.0, 0.9, 0.81, 0.729, 0.656, 0.590 and 0.531. If 0.531
                    // still fails, the scale becomes about 0.478, the loop condition fails, and
                    // that value is returned even when some title is still too wide.
                    var currentScale = 1.0f
                    
                    // Stop shrinking once the scale is at or below 50% of the base size
                    while (currentScale > 0.5f) {
                        // Line height is scaled with the font size to keep the trimmed, tight
                        // layout from the base style.
                        val scaledTextStyle = baseTextStyle.copy(
                            fontSize = baseTextStyle.fontSize * currentScale,
                            lineHeight = baseTextStyle.fontSize * currentScale
                        )
                        // Reset for each candidate scale. A single title that is too wide rejects
                        // the whole scale.
                        var allFit = true
                        
                        for (itemText in itemTitles) {
                            // Measured as a single line, so the width is the full unwrapped title
                            // width in pixels.
                            val textWidthPx = textMeasurer.measure(itemText, scaledTextStyle, maxLines = 1).size.width
                            
                            // Compares pixels to pixels, so the result does not depend on density.
                            if (textWidthPx > assignedTabWidthPx) {
                                allFit = false
                                break
                            }
                        }
                        
                        // Exits the while loop with the first scale that fits all titles.
                        // Otherwise it tries the next 10% step.
                        if (allFit) {
                            break
                        } else {
                            currentScale *= 0.9f
                        }
                    }
                    
                    // The result of `run`, so the scale chosen is the one from the last loop pass.
                    currentScale
                }

                // For example, a 14sp base at scale 0.81 gives about 11.34sp, applied identically
                // to every tab.
                val adjustedFontSize = baseTextStyle.fontSize * calculatedScaleFactor

                // Every label shares this style, so all tabs show the same text size even if only
                // one title needed shrinking.
                val finalItemTextStyle = baseTextStyle.copy(
                    fontSize = adjustedFontSize,
                    lineHeight = adjustedFontSize
                )

                // `selectableGroup` marks the row as one selection group for accessibility
                // services.
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .selectableGroup(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each column takes `weight(1f)`, giving the equal share that
                    // `assignedTabWidthPx` assumed.
                    navTabsInOrder.forEach { item ->
                        val selected = item == TabScreen.appTabSelected
                        
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .semantics {
                                    // Tells accessibility services this is a tab and whether it is
                                    // the current one.
                                    role = Role.Tab
                                    this.selected = selected
                                }
                                .clickable(
                                    onClick = {
                                        val tapped = item
                                        val tappedBefore = tapped.name
                                        val selectedBefore = TabScreen.appTabSelected.name
                                        val modeBefore = LtkAppVM.appMode
                                        val backstackSizeBefore = TabScreen.tabBackstack.asList.size
                                        
                                        logNavigationTrace("tabTap start tapped=$tappedBefore selected=$selectedBefore mode=$modeBefore backstackSize=$backstackSizeBefore")

                                        LtkAppVM.appMode.onUserInteraction()

                                        if (TabScreen.appTabSelected == tapped) {
                                            // Reached only when the tapped tab is already
                                            // selected, after `onUserInteraction` has run for
                                            // every tap. In focused mode, a re-tap goes back
                                            // through the app mode instead of touching the
                                            // backstack.
                                            if (LtkAppVM.appMode == AppMode.FOCUSED) {
                                                logNavigationTrace("tabTap selectedTab in focused mode -> appMode.onBack()")
                                                LtkAppVM.appMode.onBack()
                                            } else {
                                                // Full mode: a tab with more than one key on its own
                                                // backstack is reset to its root.
                                                val backstackSize = tapped.backstack.asList.size
                                                if (backstackSize > 1) {
                                                    logNavigationTrace("tabTap selectedTab in full mode -> clearTabBackstack only")
                                                    TabScreen.clearTabBackstack(tapped)
                                                } else {
                                                    // A single-key or empty backstack is checked at its
                                                    // root. With an empty list, `currentRoot` is null,
                                                    // `atRoot` is false, and the backstack is cleared.
                                                    val currentRoot = tapped.backstack.asList.firstOrNull()
                                                    val currentRootScreen = currentRoot?.let { LtkNavKey.getTabScreenOrNull(it) }?.tabScreen
                                                    
                                                    val atRoot = (currentRootScreen == tapped)

                                                    if (atRoot) {
                                                        // At the tab's root: reset Search, otherwise reset nested stacks and scroll to top
                                                        if (tapped == TabScreen.Search) {
                                                            // Search is reset by clearing even when already at
                                                            // its root, instead of scrolling.
                                                            logNavigationTrace("tabTap selectedTab in full mode -> clearTabBackstack at root (Search reset)")
                                                            TabScreen.clearTabBackstack(tapped)
                                                        } else {
                                                            // Resets `atIndex` to 0 on every `tabStack` entry
                                                            // whose `currentTab` is the tapped tab, before
                                                            // scrolling.
                                                            TabScreen.tabStack.forEach {
                                                                if (it.currentTab == tapped) {
                                                                    it.atIndex = 0
                                                                }
                                                            }
                                                            logNavigationTrace("tabTap selectedTab in full mode -> direct scrollToTop at root")
                                                            // Scrolling happens only when the tab's state
                                                            // implements `ScrollToTopDelegate`; otherwise the
                                                            // tap has no visible effect. The completion callback
                                                            // is empty.
                                                            val delegate = tapped.state.value as? ScrollToTopDelegate
                                                            delegate?.scrollToTop {}
                                                        }
                                                    } else {
                                                        // The single root key belongs to a different screen
                                                        // than the tapped tab, so clearing brings the tab
                                                        // back to its own root.
                                                        logNavigationTrace("tabTap selectedTab in full mode -> clearTabBackstack only")
                                                        TabScreen.clearTabBackstack(tapped)
                                                    }
                                                }
                                            }
                                        } else {
                                            // A different tab was tapped, so selection changes and
                                            // the tab's own backstack is left as it is.
                                            logNavigationTrace("tabTap switching tab ${TabScreen.appTabSelected.name} -> ${item.name}")
                                            TabScreen.selectTab(item)
                                        }
                                        
                                        val tappedAfter = tapped.name
                                        val selectedAfter = TabScreen.appTabSelected.name
                                        val modeAfter = LtkAppVM.appMode
                                        val backstackSizeAfter = TabScreen.tabBackstack.asList.size
                                        logNavigationTrace("tabTap end tapped=$tappedAfter selectedNow=$selectedAfter modeNow=$modeAfter backstackSizeNow=$backstackSizeAfter")

                                    }
                                )
                                .padding(horizontal = 2.dp, vertical = 6.dp)
                                .background(containerColor),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Each tab column shows its icon, a 2.dp gap, and then the label.
                            ShowTabIcon(
                                state = state,
                                screen = item,
                                selected = selected,
                                isDarkMode = isDarkMode
                            )
                            // Fixed gap between icon and label. It is not counted in the width
                            // fitting, which only concerns label width.
                            Spacer(modifier = Modifier.height(2.dp))
                            // Gets the shared scaled style, so the per-label colour is the only
                            // styling added inside `ShowTabText`.
                            ShowTabText(
                                screen = item,
                                selected = selected,
                                textStyle = finalItemTextStyle,
                                isDarkMode = isDarkMode
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Hosts the subscribe modal and the sound bottom sheet, each shown only while its own flag is set.
 */
@Composable
private fun SetContainerComposables() {
    val soundVm by KoinJavaComponent.inject<SoundBottomSheetVM>(SoundBottomSheetVM::class.java)
    // Remembered, so the same modal view model survives recompositions for as long as this
    // composable stays in composition.
    val subscribeModalVM = remember { SubscribeModalVM() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.Transparent),
    ) {
        // Collection runs only while the lifecycle is at least STARTED, so the modal flag stops
        // updating while the screen is in the background.
        val isOpen = SubscribedListFlow.isModalOpen.collectAsStateWithLifecycle().value

        if (isOpen) {
            SubscribeModalComposable(subscribeModalVM)
        }
        // A Compose state read, so toggling the flag on the injected view model shows or removes
        // the sheet.
        if (soundVm.showSoundBottomSheet.value) {
            SoundBottomSheetComposable(soundVm)
        }
    }
}

/**
 * The Watch icon is drawn at 30.dp, other icons at 26.dp. In dark mode every icon is tinted white.
 */
@Composable
private fun ShowTabIcon(
    state: LtkAppVM,
    screen: TabScreen,
    selected: Boolean,
    isDarkMode: Boolean = false
) {
    // The `pulseHeartState` reference is captured once. `pulseHeart` is read from that same object
    // on each recomposition.
    val flm = remember { TabScreen.Favorites.pulseHeartState }
    val containerColor = if (isDarkMode) Color.Black else RunwayColors.baseWhite

    Box {
        // For Favorites, the pulse animation replaces the static icon for as long as `pulseHeart`
        // is set.
        if (screen == TabScreen.Favorites && flm.pulseHeart) {
            PulseFavoriteAnimation()
        } else {
            // The selected and unselected drawables come from the tab itself. The title doubles as
            // the content description for screen readers.
            Image(
                painter =  painterResource(id = if (selected) screen.iconSelected else screen.iconUnselected),
                contentDescription = stringResource(id = screen.title  ),
                modifier = Modifier
                .size(if (screen == TabScreen.Watch) 30.dp else 26.dp)
                .background(color = containerColor),
                colorFilter = if (isDarkMode) ColorFilter.tint(Color.White) else null
            )

        }

        // Declared after the icon inside the Box, so the badge draws on top of it.
        if (screen == TabScreen.ActivityCenter && state.showActivityBadgeCount) {
            ShowActivityBadgeCount()
        }
    }
}

/**
 * The default for `selected` compares against the live selection, but the tab bar always passes
 * `selected` explicitly.
 */
@Composable
private fun ShowTabText(
    screen: TabScreen,
    selected: Boolean = screen == TabScreen.appTabSelected,
    textStyle: TextStyle,
    isDarkMode: Boolean = false
) {
    // Dark mode uses white for the selected tab and 60% white otherwise. Light mode uses the
    // stronger and weak text colours.
    val originalColor = if (isDarkMode) {
        if (selected) Color.White else Color.White.copy(alpha = 0.6f)
    } else {
        if (selected) TextColors.stronger else TextColors.weak
    }
    
    val itemText = stringResource(id = screen.title)

    // With `softWrap` off and one line, any title still too wide at the minimum scale is cut off
    // by the default clip overflow rather than wrapped.
    Text(
        text = itemText,
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
        softWrap = false,
        maxLines = 1,
        style = textStyle.copy(color = originalColor)
    )
}

/**
 * Wraps the badge in a transparent Box aligned to top center, layered over the Activity Center
 * icon.
 */
@Composable
private fun ShowActivityBadgeCount() {
    Box(modifier = Modifier.background(color = Color.Transparent),
        contentAlignment = Alignment.TopCenter,
    ) {
        ActivityBadgeComposable()
    }
}

/**
 * Sends every tab-bar navigation trace through one fixed Timber tag at info level, so tap start
 * and end lines can be filtered together.
 */
private fun logNavigationTrace(message: String) {
    Timber.tag("ANDROID-1666").i(message)
}
