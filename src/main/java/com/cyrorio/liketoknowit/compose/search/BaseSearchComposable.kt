/*
 * Draws a search bar row from an ISearchPillVM and sends the user's actions back into that view
 * model. The composable reads the view model's visibility flags and text state to decide what the
 * row shows, from left to right: a back arrow, the logo, the text field, a cart with a count
 * badge, the profile menu, a cancel button, and filter and sort icons. Typing, focus changes,
 * submit and icon taps become SearchViewEventType events passed to onVMEvent, while back and
 * cancel go through Backstack. Cart data is shared through NavStateCache.cartDataState. Several
 * view model flags, such as isMenuVisible, searchHint and sortByVisible, are written during
 * composition, so they follow what is actually drawn.
 */
package com.cyrorio.liketoknowit.compose.search

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.Borders
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.accessibility.TapTargetSizes
import com.cyrorio.liketoknowit.compose.cart.data.CartsResponse
import com.cyrorio.liketoknowit.compose.navigation.NavStateCache
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.search.viewmodels.FavoritesSearchVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.FollowingSearchVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.profileMenuIconTintColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType.CLEAR_CLICK_EVENT
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType.FILTER_CLICK_EVENT
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType.HAS_FOCUS_EVENT
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType.LOST_FOCUS_EVENT
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType.SEARCH_CHANGED_EVENT
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType.SEARCH_SUBMIT_EVENT
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType.SORT_CLICK_EVENT
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.search.globalsearch.Mode
import kotlinx.coroutines.launch

/**
 * The composable keeps no search state of its own apart from hasFocus and the focus requester.
 * Everything else is read from or written to the passed view model, so two bars built on the same
 * view model share text and visibility.
 */
@Composable
fun BaseSearchComposable(state: ISearchPillVM) {
    val vm = state
    // This scope belongs to the composition and is used only inside the cart-reset effect below.
    val coroutineScope = rememberCoroutineScope()

    // It starts as true, so the first focus callback that reports the field as unfocused counts as
    // a change. That callback sends LOST_FOCUS_EVENT and sets hideKeyBoard.
    val hasFocus = remember { mutableStateOf(true) }
    // The requester is attached to the TextField modifier. It must stay remembered across
    // recompositions, or the requestFocus call in the launch effect would target a requester that
    // is no longer attached.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on both the lifecycle owner and the view model, so it runs again
    // whenever either changes and hands the current owner to the view model. The empty onDispose
    // undoes nothing.
    DisposableEffect(lifecycleOwner, vm) {
        vm.composeLifecycleOwner = lifecycleOwner
        if (vm is FollowingSearchVM) {
            // Only FollowingSearchVM gets this setup. Other view model types skip it.
            vm.setupSearchDelay()
        }
        onDispose { }
    }

    // The remembered value is a constant 8.dp that is used as the row's top padding.
    val topPadding = remember { 8.dp }

    val thisContext = LocalContext.current

    val localDensity = LocalDensity.current
    // The toolbar's minimum height comes from a pixel dimension resource and is converted to dp
    // with the current density. For example, 168 px at density 3.0 gives 56 dp. It is recomputed
    // only when the density or the context changes.
    val globalSearchMinHeightDp =
        remember(
            localDensity,
            thisContext,
        ) {
            with(localDensity) {
                thisContext.resources.getDimensionPixelSize(R.dimen.global_search_toolbar_min_height).toDp()
            }
        }

    // All bar content is drawn inside LtkTheme, so theme-dependent helpers such as
    // profileMenuIconTintColor resolve against it.
    LtkTheme {
        // The row aligns to the top, but each icon box sets its own CenterVertically alignment.
        // Because the height is set with requiredHeightIn, the row never shrinks below the
        // dimension-based minimum, even under a tighter parent constraint.
        Row(
            modifier = Modifier
                .UiTracking(testTag = "search_bar", trackingAttrs = mapOf("role" to "SearchBar", "type" to "SearchBar", "screen" to "SearchBar"))
                .fillMaxWidth()
                .requiredHeightIn(min = globalSearchMinHeightDp)
                .background(RunwayColors.baseWhite, RectangleShape)
                .padding(horizontal = 8.dp, vertical = 0.dp)
                .padding(top = topPadding, bottom = 2.dp)
            ,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The back arrow runs three steps in order: clear focus, empty the text, then go back
            // through Backstack. The text is changed directly instead of through onValueChange, so
            // no SEARCH_CHANGED_EVENT is sent.
            if (vm.isBackButtonVisible.value) {
                Box(
                    modifier = Modifier
                        .UiTracking(testTag = "img_left_arrow", trackingAttrs = mapOf("role" to "Clickable", "type" to "ClickableImage", "screen" to "SearchBar"))
                        .sizeIn(
                            minWidth = TapTargetSizes.minInteractiveSize,
                            minHeight = TapTargetSizes.minInteractiveSize
                        )
                        .clickable(
                            onClick = {
                                focusManager.clearFocus()
                                vm.text.value = vm.text.value.copy(text = "")
                                Backstack.onAppBack()
                            }
                        )
                        .align(Alignment.CenterVertically),
                    contentAlignment = Alignment.Center
                ) {
                    //back arrow button
                    Image(
                        painter = painterResource(id = R.drawable.ic_baseline_arrow_back_ios_24),
                        contentDescription = "",
                        modifier = Modifier
                            .size(36.dp),
                        contentScale = ContentScale.Inside,
                        colorFilter = ColorFilter.tint(TextColors.weak)
                    )
                }
            }

            // The logo also drives the menu flag. If the logo is shown and neither the menu nor
            // the back arrow is shown, the menu is switched on. If the logo is hidden and the menu
            // is on, the menu is switched off. For example, logo=true, menu=false, back=false
            // makes menu true. Logo=true with back=true leaves menu unchanged.
            if (vm.isLogoVisible.value) {
                if (!vm.isMenuVisible.value && !vm.isBackButtonVisible.value) {
                    vm.isMenuVisible.value = true
                }
                // The logo is tinted with TextColors.stronger. Its inner padding is applied after
                // the 25.dp height, so that padding sits inside the height.
                Image(
                    painter = painterResource(id = R.drawable.ic_ltk_logo_new),
                    contentDescription = "",
                    modifier = Modifier
                        .UiTracking(testTag = "img_new_ltk_logo", trackingAttrs = mapOf("type" to "Image", "screen" to "SearchBar"))
                        .height(25.dp)
                        .align(Alignment.CenterVertically)
                        .padding(horizontal = 8.dp),
                    contentScale = ContentScale.Inside,
                    colorFilter = ColorFilter.tint(TextColors.stronger)
                )
            } else if (vm.isMenuVisible.value) {
                // This write happens during composition. It changes state read further down in the
                // same row, so the cart and menu blocks see the updated value on the next
                // recomposition.
                vm.isMenuVisible.value = false
            }

            // This modifier is shared by the TextField. Its focus callback is the only place
            // hasFocus changes, and it also controls the keyboard flag and the focus events.
            val textModifier = Modifier
                .border(BorderStroke(1.dp, Borders.weak), RoundedCornerShape(22.dp))
                .onFocusChanged {
                    // The callback acts only on a real change from the last known state. Repeated
                    // callbacks with the same focus value send no duplicate HAS_FOCUS or
                    // LOST_FOCUS events.
                    if (hasFocus.value != it.isFocused) {
                        hasFocus.value = it.isFocused
                        if (it.isFocused) {
                            // When the field gains focus, the cursor moves to the end of the
                            // current text. For "dress", the selection becomes TextRange(5), so
                            // further typing appends to the text.
                            vm.text.value =
                                vm.text.value.copy(selection = TextRange(vm.text.value.text.length))
                            // hideKeyBoard is cleared before the event is sent. Otherwise the
                            // check further down would clear focus again as soon as it was gained.
                            vm.hideKeyBoard.value = false
                            vm.onVMEvent(HAS_FOCUS_EVENT)
                        } else {
                            // Setting hideKeyBoard makes each later composition call clearFocus
                            // until the field is focused again.
                            vm.hideKeyBoard.value = true
                            vm.onVMEvent(LOST_FOCUS_EVENT)
                        }
                    }
                }
                .widthIn(min = 1.dp, max = Dp.Infinity)
                .height(50.dp)
            // Edits reach the view model only when the text differs by KotlinExtensions.eq and
            // ignoreTextChange is false. A change that only moves the cursor or selection is
            // therefore dropped, and vm.text keeps its previous selection. Pressing Done switches
            // the global search mode to RESULTS before SEARCH_SUBMIT_EVENT is sent, so the submit
            // handler sees results mode. It then clears focus, which triggers LOST_FOCUS_EVENT
            // through the focus callback.
            TextField(
                value = vm.text.value,
                onValueChange = {
                    if (!KotlinExtensions.eq(vm.text.value.text, it.text) && !vm.ignoreTextChange) {
                        // The whole TextFieldValue is stored, with its selection, and then
                        // SEARCH_CHANGED_EVENT tells the view model that the query changed.
                        vm.text.value = it
                        vm.onVMEvent(SEARCH_CHANGED_EVENT)
                    }
                },
                singleLine = true,
                modifier = textModifier
                    .weight(0.8f)
                    .focusRequester(focusRequester)
                    .UiTracking(testTag = "txt_search_field", trackingAttrs = mapOf("type" to "TextField", "screen" to "SearchBar")),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(
                    onDone = {
                        vm.globalSearchViewModel.mode = Mode.RESULTS
                        vm.onVMEvent(SEARCH_SUBMIT_EVENT)
                        focusManager.clearFocus()
                    }
                ),
                textStyle = ltkThemeTypography.bodySmall.mergeFontSize(defaultTextSize),
                placeholder = {
                    if (vm.searchHint.value.isEmpty()) {
                        // An empty hint is replaced with the default string resource the first
                        // time the placeholder draws, so searchHint is no longer empty afterwards.
                        // A non-empty hint set by the view model is shown unchanged.
                        vm.searchHint.value = stringResource(R.string.search_fashion_home_and_more)
                    }
                    Text(
                        text = vm.searchHint.value.toString(),
                        modifier = Modifier
                            .UiTracking(
                                "lbl_search_hint",
                                vm.searchHint.value.toString(),
                                trackingAttrs = mapOf("type" to "Text",
                                "screen" to "SearchBar")
                            ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = ltkThemeTypography.bodyMedium
                            .mergeFontFamily(appFontFamily)
                            .mergeFontSize(defaultTextSize)
                            .mergeColor(TextColors.weak)
                    )
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Filled.Search,
                        contentDescription = ""
                    )
                },
                trailingIcon = {
                    if (hasFocus.value && vm.text.value.text.isNotEmpty()) {
                        // The clear button appears only while the field has focus and holds text.
                        // It empties the text directly and sends CLEAR_CLICK_EVENT, not
                        // SEARCH_CHANGED_EVENT.
                        IconButton(
                            onClick = {
                                vm.text.value = vm.text.value.copy(text = "")
                                vm.onVMEvent(CLEAR_CLICK_EVENT)
                            },
                            modifier = Modifier
                                .UiTracking(testTag = "btn_img_focused_text", trackingAttrs = mapOf("role" to "Clickable", "type" to "IconButton", "screen" to "SearchBar"))
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_clear_24px),
                                tint = TextColors.weak,
                                contentDescription = ""
                            )
                        }
                    }
                },
                colors = TextFieldDefaults.colors(
                    focusedTextColor = TextColors.stronger,
                    focusedContainerColor = RunwayColors.baseWhite,
                    focusedIndicatorColor = RunwayColors.baseWhite,
                    unfocusedIndicatorColor = RunwayColors.baseWhite,
                    disabledIndicatorColor = RunwayColors.baseWhite,
                    cursorColor = TextColors.Link.default
                ),
                shape = RectangleShape
            )

            // The cart is shown only when the Shopify cart feature flag is on and the menu is
            // visible. Because the logo block above can switch the menu flag, the logo indirectly
            // controls the cart too.
            if (IsFeatureFlag.showCartShopify() && vm.isMenuVisible.value) {
                // When the cached cart response has no items, all four cart state holders are set
                // to CartsResponse.success().
                if (NavStateCache.cartDataState.cartsResponse.value.cartItems.isEmpty()) {
                    // The constant key makes this effect run once each time the empty-cart branch
                    // enters composition. It does not run again on recomposition while the branch
                    // stays.
                    LaunchedEffect("") {
                        coroutineScope.launch {
                            with(NavStateCache.cartDataState) {
                                cartsState.value = CartsResponse.success()
                                cartsItemsState.value = CartsResponse.success()

                                cartsResponse.value = CartsResponse.success()
                                cartItemsResponse.value = CartsResponse.success()
                            }
                        }
                    }
                }
                // The tap handler only clears the add-to-cart toast flag, and only when that flag
                // is set.
                Box(
                    modifier = Modifier
                        .UiTracking(testTag = "img_ltk_shopping_cart_badge", trackingAttrs = mapOf("role" to "Clickable", "type" to "ClickableBox", "screen" to "SearchBar"))
                        .sizeIn(
                            minWidth = TapTargetSizes.minInteractiveSize,
                            minHeight = TapTargetSizes.minInteractiveSize
                        )
                        .align(Alignment.CenterVertically)
                        .padding(start = 8.dp)
                        .clickable(
                            onClick = {
                                if (NavStateCache.cartDataState.showAddToCartToast.value) {
                                    // The guard writes the flag only when it is true, so a tap
                                    // while no toast is showing changes no state.
                                    NavStateCache.cartDataState.showAddToCartToast.value = false
                                }
                            }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // shopping cart button
                    Image(
                        painter = painterResource(id = R.drawable.ic_ltk_shopping_cart),
                        contentDescription = "",
                        modifier = Modifier
                            .UiTracking(testTag = "img_ltk_shopping_cart", trackingAttrs = mapOf("type" to "Image", "screen" to "SearchBar"))
                            .height(25.dp)
                            .padding(top = 2.dp),
                        contentScale = ContentScale.Inside,
                        colorFilter = ColorFilter.tint(TextColors.stronger)
                    )

                    // cart item size badge

                    if (NavStateCache.cartDataState.badgeSize.value > 0) {
                        // The red badge is drawn only for a positive count. It sits at the top
                        // start of the cart box, offset 15.dp, and is clipped to a 19.dp circle.
                        Box(
                            modifier = Modifier
                                .UiTracking(
                                    testTag = "img_ltk_shopping_badge_box",
                                    trackingAttrs = mapOf("type" to "Box", "screen" to "SearchBar")
                                )
                                .align(Alignment.TopStart)
                                .padding(start = 15.dp)
                                .width(19.dp)
                                .height(19.dp)
                                .clip(CircleShape)
                                .background(
                                    com.galnerel.runway.foundations.System.red500,
                                    CircleShape
                                ),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The count is read from the cache each time the badge composes.
                            // Counts above 9 show "9+", so 12 appears as "9+" and 7 appears as
                            // "7".
                            val badgeSize = NavStateCache.cartDataState.badgeSize.value
                            val badgeText = badgeSize.toString()
                            Text(
                                text = if (badgeSize > 9) "9+" else badgeText,
                                modifier = Modifier
                                    .UiTracking(
                                        testTag = "img_ltk_shopping_badge_text",
                                        trackingAttrs = mapOf("type" to "Text", "screen" to "SearchBar")
                                    )
                                    .align(Alignment.Center),
                                textAlign = TextAlign.Center,
                                style = ltkThemeTypography.bodySmall.merge(TextStyle(color = RunwayColors.baseWhite, fontFamily = appFontFamily)),
                            )
                        }
                        // --- end badge ---
                    }
                }
            }

            // The profile menu button switches to the Menu tab. Its test tag ends with vm.source,
            // so each source gets a distinct tag.
            if (vm.isMenuVisible.value) {
                Box(
                    modifier = Modifier
                        .UiTracking(testTag = "img_profile_menu_" + vm.source, trackingAttrs = mapOf("role" to "Clickable", "type" to "ClickableImage", "screen" to "SearchBar"))
                        .sizeIn(
                            minWidth = TapTargetSizes.minInteractiveSize,
                            minHeight = TapTargetSizes.minInteractiveSize
                        )
                        .align(Alignment.CenterVertically)
                        .padding(horizontal = 4.dp)
                        .clickable(
                            onClick = {
                                TabScreen.selectTab(TabScreen.Menu)
                            }
                        ),

                    contentAlignment = Alignment.Center
                ) {
                    // menu button
                    Image(
                        painter = painterResource(id = R.drawable.profile_menu_icon),
                        contentDescription = "img_profile_menu",
                        modifier = Modifier
                            .height(25.dp),
                        contentScale = ContentScale.Inside,
                        colorFilter = ColorFilter.tint(profileMenuIconTintColor())
                    )
                }
            }

            // Favorites and product searches never take focus automatically. Other searches
            // request focus and show the keyboard once, when global launch or the product filter
            // flag is set.
            if (!vm.isFavoritesSearch && !vm.isProductSearch) {
                if (vm.isGlobalLaunched.value || vm.isProductFilterByVisible.value) {
                    // The constant key means the effect runs only when this branch enters
                    // composition. It clears shouldSearchBarHideBackButton first, then focuses the
                    // field and opens the keyboard.
                    LaunchedEffect("") {
                        vm.shouldSearchBarHideBackButton = false
                        focusRequester.requestFocus()
                        vm.keyboardController.show()
                    }
                }
            }
            // This is checked on every composition. While hideKeyBoard is true, any focus the
            // field gets is cleared straight away, until the focus callback resets the flag.
            if (vm.hideKeyBoard.value) {
                focusManager.clearFocus()
            }

            // cancel button

            if (vm.isCancelButtonVisible.value) {
                // Cancel clears focus before going back, so LOST_FOCUS_EVENT is sent before the
                // backstack pops.
                val cancelText = stringResource(id = R.string.cancel)
                LTKButton(
                    text = cancelText,
                    onClick = {
                        focusManager.clearFocus()
                        Backstack.onAppBack()
                    },
                    modifier = Modifier
                        .UiTracking(testTag = "btn_txt_cancel", trackingAttrs = mapOf("role" to "Clickable", "type" to "TextButton", "screen" to "SearchBar"))
                        .wrapContentWidth()
                        .align(Alignment.CenterVertically),
                    style = LTKButtonStyle.NeutralStrong
                )
            } else if (vm.isDebugVisible.value) {
                // no debug control is shown in the search bar
            }

            // filter by button
            if (vm.isFilterByVisible.value) {
                // The filter icon only sends FILTER_CLICK_EVENT. Any filter UI is handled by the
                // view model.
                Box(
                    modifier = Modifier
                        .UiTracking(testTag = "btn_img_filter_by_button", trackingAttrs = mapOf("role" to "Clickable", "type" to "ClickableImage", "screen" to "SearchBar"))
                        .sizeIn(
                            minWidth = TapTargetSizes.minInteractiveSize,
                            minHeight = TapTargetSizes.minInteractiveSize
                        )
                        .clickable { vm.onVMEvent(FILTER_CLICK_EVENT) }
                        .align(Alignment.CenterVertically)
                        .padding(horizontal = 5.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_new_filter),
                        contentDescription = ""
                    )
                }
            }

            // sort by button
            if (vm.isSortByVisible.value && (hasFocus.value && vm.text.value.text.isNotEmpty() || vm is FavoritesSearchVM)) {
                // The && binds tighter than the ||. The sort icon shows when isSortByVisible is
                // true and either the field is focused with text or the view model is a
                // FavoritesSearchVM. For example, a favorites view model with empty text and no
                // focus still shows the icon. sortByVisible is written to match whether the icon
                // is drawn.
                vm.sortByVisible.value = true
                Box(
                    modifier = Modifier
                        .UiTracking(testTag = "btn_img_sort_by_button", trackingAttrs = mapOf("role" to "Clickable", "type" to "ClickableImage", "screen" to "SearchBar"))
                        .sizeIn(
                            minWidth = TapTargetSizes.minInteractiveSize,
                            minHeight = TapTargetSizes.minInteractiveSize
                        )
                        .clickable { vm.onVMEvent(SORT_CLICK_EVENT) }
                        .align(Alignment.CenterVertically)
                        .padding(horizontal = 5.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_button_sort_by),
                        contentDescription = ""
                    )
                }
            } else {
                // When any part of the condition fails, sortByVisible is reset to false, so it
                // never stays true while the icon is hidden.
                vm.sortByVisible.value = false
            }
        }
        // end of Row
    }
}
