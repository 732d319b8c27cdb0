/*
 * Renders a search screen: a top bar with a text field and optional controls, and below it at most
 * a few content panels, each chosen from flow-backed state. Five flows from `state.searchFlow` are
 * collected as Compose state. Those values and a local `hasFocus` flag feed the private `show…`
 * predicates, which decide which of the no-posts, refinements, recent-searches, suggestions and
 * posts panels appear. Typing goes through `state.updateSearchText` and schedules
 * `state.incrementalChange` after a 1000 ms delay. Pressing the IME search action or a hardware
 * Enter key calls `fetchData`, which clears focus and asks `SearchFlow` for results. Gaining focus
 * shows the keyboard, fetches suggestions, and fetches posts when none are loaded yet.
 */
package com.cyrorio.liketoknowit.compose.search

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.navigation.NavStateCache
import com.cyrorio.liketoknowit.compose.recentsearches.RecentSearchesComposable
import com.cyrorio.liketoknowit.compose.recentsearches.viewmodels.RecentSearchesVM
import com.cyrorio.liketoknowit.compose.refinements.RefinementsComposable
import com.cyrorio.liketoknowit.compose.refinements.viewmodels.RefinementsVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.NoSearchPostsVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.SearchPostsVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.SearchVM
import com.cyrorio.liketoknowit.compose.suggestions.SuggestionsComposable
import com.cyrorio.liketoknowit.compose.suggestions.viewmodels.SuggestionsVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.color_coral_redC
import com.cyrorio.liketoknowit.compose.theme.color_gray_search_border
import com.cyrorio.liketoknowit.compose.theme.profileMenuIconTintColor
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.sofiaProSemiBoldFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import models.flows.searchflow.SearchFlow
import models.flows.searchuiflow.SearchUiElements
import models.refinements.Refinement
import models.suggestions.Suggestion

@Composable
fun SearchComposable(state: SearchVM) {
    // Each of these five collected values recomposes the screen when its flow emits. The
    // predicates at the bottom of the file read them to pick which panels are shown, and
    // collection stops while the lifecycle is below started.
    val totalPostsCount = state.searchFlow.searchPostsListFlow.totalItemsCount.collectAsStateWithLifecycle()
    val suggestions = state.searchFlow.suggestionsListFlow.dataStateFlow.collectAsStateWithLifecycle()
    val refinements = state.searchFlow.refinementsListFlow.dataStateFlow.collectAsStateWithLifecycle()
    val searchText = state.searchFlow.searchUiFlow.searchText.collectAsStateWithLifecycle()
    val updatingSearchData = state.searchFlow.updatingDataFlow.collectAsStateWithLifecycle()

    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val interactionSource = remember { MutableInteractionSource() }
    // The remembered state object comes from the view model's `hasFocus`. It is written only by
    // `onFocusChanged` below and read by the clear icon, the cancel/cart/menu conditions and every
    // panel predicate.
    val hasFocus: MutableState<Boolean> = rememberSaveable { state.hasFocus }
    val requestFocus: MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
    // A new `SearchPostsVM` wraps `state.searchFlow` on each composition. Its `posts` list is
    // checked when the field gains focus, and the same instance is handed to the posts panel at
    // the bottom.
    val searchPostsVM = SearchPostsVM(state.searchFlow)
    // Holds the delayed incremental-change job started from `onValueChange`, so that job can be
    // cancelled before another one is launched.
    var throttleFetchJob: Job? = null

    LtkTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(color = Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The top bar has a fixed height of 55 dp with 10 dp padding. The back arrow, logo,
            // cart, menu, debug, filter and sort items each appear only when `searchUiFlow`
            // reports that element visible, or when the extra focus and text conditions below
            // hold.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp)
                    .padding(10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back Arrow
                if (state.searchFlow.searchUiFlow.isUiElementVisible(SearchUiElements.BACK_BUTTON)) {
                    Image(painter = painterResource(id = R.drawable.ic_left_arrow_deal),
                        contentDescription = "",
                        modifier = Modifier
                            .UiTracking(
                                testTag = "img_nav_back_arrow",
                                trackingAttrs = mapOf("role" to "ClickableImage", "action" to "Clickable", "identifierText" to "SearchBar"),
                            )
                            .height(35.dp)
                            .padding(start = 5.dp, end = 10.dp)
                            .clickable {
                                // The back press is sent to the `SearchFlow` object itself rather
                                // than to `state.searchFlow`.
                                SearchFlow.backButtonPressed()
                            }
                    )
                }

                // LTK logo
                if (state.searchFlow.searchUiFlow.isUiElementVisible(SearchUiElements.LOGO)) {
                    Image(painter = painterResource(id = R.drawable.ic_ltk_logo_new),
                        contentDescription = "",
                        modifier = Modifier
                            .UiTracking(
                                testTag = "img_new_ltk_logo",
                            )
                            .height(35.dp)
                            .padding(start = 5.dp, end = 10.dp)
                    )
                }

                // Search Text Box
                Surface(
                    modifier = Modifier
                        .weight(1.0F)
                        .padding(end = 5.dp),
                    shape = RoundedCornerShape(30.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, color_gray_search_border),
                ) {
                    // Lays out the search icon, the text field and, when allowed, the clear icon,
                    // in one row inside the rounded bordered surface. The text field takes all the
                    // width left over through `weight(1.0F)`.
                    Row(
                        modifier = Modifier
                            .fillMaxSize(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A decorative search glyph; a null `contentDescription` keeps it out of
                        // accessibility announcements.
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = null,
                            modifier = Modifier.padding(start = 10.dp, end = 10.dp)
                        )
                        // The field's value always comes from the collected `searchText` flow.
                        // Edits are pushed through `state.updateSearchText`, so the displayed text
                        // is whatever that flow emits back, not the raw keystroke.
                        BasicTextField(
                            value = searchText.value,
                            singleLine = true,
                            maxLines = 1,
                            onValueChange = { newValue ->
                                state.updateSearchText(newValue)
                                if (!SearchFlow.searchUiFlow.ignoreChange) {
                                    // Runs only when `SearchFlow.searchUiFlow.ignoreChange` is
                                    // false; otherwise the text is still stored, but no
                                    // incremental change is scheduled. The job currently held in
                                    // `throttleFetchJob` is cancelled before a new one is created.
                                    throttleFetchJob?.cancel()
                                    // The job runs in a standalone scope on the default
                                    // dispatcher, so its lifetime is not bound to this composable.
                                    // It waits 1000 ms, then passes the value captured at this
                                    // keystroke to `state.incrementalChange`.
                                    throttleFetchJob = CoroutineScope(Dispatchers.Default).launch {
                                        delay(1000)
                                        state.incrementalChange(newValue)
                                    }
                                }
                            },
                            keyboardActions = KeyboardActions(
                                onSearch = {
                                    fetchData(focusManager, searchText)
                                }
                            ),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            modifier = Modifier
                                .padding(0.dp)
                                .weight(1.0F)
                                .onFocusChanged { focusState ->
                                    hasFocus.value = focusState.isFocused
                                    // When no software keyboard controller is available, only
                                    // `hasFocus` is updated. The keyboard show/hide, the tracking
                                    // event and both fetches below are then all skipped.
                                    if (keyboardController != null) {
                                        when (focusState.isFocused) {
                                            true -> {
                                                // On focus gain, the keyboard is shown, a global
                                                // search-begin event is recorded, and suggestions
                                                // are requested for the text already in the field.
                                                keyboardController.show()
                                                EventTrackingManager.globalSearchBegin()
                                                state.searchFlow.fetchSuggestions(searchText.value)
                                                // Posts are fetched on focus only when none are
                                                // loaded. `isIgnoreChange = true` stops `fetchData`
                                                // from clearing focus, which would otherwise undo
                                                // the focus that was just gained and fire this
                                                // callback again with `false`.
                                                if (searchPostsVM.posts.value.isEmpty()) {
                                                    fetchData(focusManager, searchText, true)
                                                }
                                            }

                                            // Losing focus, including through `fetchData` or the
                                            // cancel button, hides the keyboard.
                                            false -> keyboardController.hide()
                                        }
                                    }
                                }.onKeyEvent {
                                    // A hardware Enter key triggers the same fetch as the IME
                                    // search action: focus is cleared and `SearchFlow.fetchData`
                                    // runs with the current text.
                                    if (it.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
                                        fetchData(focusManager, searchText)
                                    }
                                    // Returning `false` leaves the key event unconsumed, so it
                                    // continues to any other handlers.
                                    false
                                },
                            decorationBox = { innerTextField ->
                                TextFieldDefaults.TextFieldDecorationBox(
                                    value = searchText.value,
                                    innerTextField = innerTextField,
                                    enabled = true,
                                    singleLine = true,
                                    visualTransformation = VisualTransformation.None,
                                    interactionSource = interactionSource,
                                    placeholder = {
                                        Text(
                                            text = "Search LTK for anything",
                                            color = Color.Gray,
                                            fontSize = 14.sp
                                        )
                                    },
                                    isError = false,
                                    contentPadding = PaddingValues(0.dp),
                                )
                            }
                        )
                        // The clear icon needs both focus and non-empty text. Because `isNotEmpty`
                        // is used here, whitespace-only text such as "  " still shows it, while
                        // the cancel button below tests `isNotBlank`.
                        if (hasFocus.value && searchText.value.isNotEmpty()) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = null,
                                modifier = Modifier
                                    .UiTracking(
                                        testTag = "img_nav_close",
                                        trackingAttrs = mapOf("role" to "ClickableImage", "action" to "Clickable", "identifierText" to "SearchBar"),
                                    )
                                    .padding(start = 5.dp, end = 5.dp)
                                    .size(18.dp)
                                    .clickable {
                                        // The text is emptied first, then `state.clear()` runs;
                                        // focus is left as it is, so the field stays active for
                                        // new input.
                                        state.updateSearchText("")
                                        state.clear()
                                    }
                            )
                        }
                    }
                }

                // Cancel Button / Shopping Cart Icon
                if (hasFocus.value || searchText.value.isNotBlank()) {
                    // Cancel appears when the field is focused or holds non-blank text. This is
                    // the exact negation of the last two clauses of the cart and menu conditions,
                    // so cancel never shows alongside either of them.
                    Text(
                        stringResource(R.string.cancel),
                        modifier = Modifier
                            .UiTracking(
                                testTag = "img_cancel",
                                trackingAttrs = mapOf("role" to "ClickableText", "action" to "Clickable", "identifierText" to "SearchBar"),
                            )
                            .wrapContentSize()
                            .clickable{
                                // `clearFocus(true)` forces focus off the field, which fires
                                // `onFocusChanged(false)` and hides the keyboard. After that, the
                                // search state is cleared and the cancel click is reported to the
                                // view model.
                                focusManager.clearFocus(true)
                                state.clear()
                                state.clickCancel()
                            }.padding(start = 10.dp)
                            .align(Alignment.CenterVertically)
                    )
                }
                // The cart needs the Shopify cart feature flag, a visible `CART` element, no focus
                // and blank text. For example, a focused field, or one with "shoes" typed in it,
                // hides the cart even when the flag is on.
                val shouldShowCartNumber = IsFeatureFlag.showCartShopify()
                    && state.searchFlow.searchUiFlow.isUiElementVisible(SearchUiElements.CART)
                    && !hasFocus.value
                    && searchText.value.isBlank()
                if (shouldShowCartNumber) {
                    // The cart icon and its badge share one `Box`, so the badge can be aligned
                    // over the icon's top-start corner.
                    Box(
                        modifier = Modifier
                            .UiTracking(
                                testTag = "img_ltk_shopping_cart_badge",
                            )
                            .height(25.dp)
                            .align(Alignment.CenterVertically)
                            .padding(start = 8.dp)
                            .clickable {
                                // Tapping the cart only dismisses the add-to-cart toast when it is
                                // currently showing; nothing else happens on this click.
                                if (NavStateCache.cartDataState.showAddToCartToast.value) {
                                    NavStateCache.cartDataState.showAddToCartToast.value = false
                                }
                            }
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_ltk_shopping_cart),
                            contentDescription = "",
                            modifier = Modifier
                                .UiTracking(
                                    testTag = "img_ltk_shopping_cart",
                                )
                                .padding(top = 2.dp),
                            contentScale = ContentScale.Inside,
                            colorFilter = ColorFilter.tint(Color.Black)
                        )
                        // The badge circle is drawn only for a positive count in
                        // `NavStateCache.cartDataState.badgeSize`; zero or a negative count shows
                        // the bare cart icon.
                        if (NavStateCache.cartDataState.badgeSize.value > 0) {
                            Box(
                                modifier = Modifier
                                    .UiTracking(
                                        testTag = "img_ltk_shopping_badge_box",
                                    )
                                    .align(Alignment.TopStart)
                                    .padding(start = 15.dp)
                                    .width(19.dp)
                                    .height(19.dp)
                                    .clip(CircleShape)
                                    .background(color = Color.Red, shape = CircleShape),
                                contentAlignment = Alignment.TopStart
                            ) {
                                val cartBadgeCount = NavStateCache.cartDataState.badgeSize.value
                                // Counts above 9 are capped so the text fits the 19 dp circle: 12
                                // shows "9+", 9 shows "9", and 3 shows "3".
                                val text = if (cartBadgeCount > 9) "9+" else cartBadgeCount.toString()
                                Text(
                                    text = text,
                                    modifier = Modifier
                                        .UiTracking(
                                            testTag = "img_ltk_shopping_badge_text",
                                        )
                                        .align(Alignment.Center),
                                    textAlign = TextAlign.Center,
                                    style = TextStyle(
                                        color = RunwayColors.baseWhite,
                                        fontSize = smallTextSize,
                                        fontFamily = sofiaProSemiBoldFontFamily,
                                    ),
                                )
                            }
                        }
                    }
                }

                // Profile Menu Icon
                if (state.searchFlow.searchUiFlow.isUiElementVisible(SearchUiElements.MENU) && !hasFocus.value && searchText.value.isBlank()) {
                    // Uses the same unfocused, blank-text rule as the cart, so the menu icon
                    // disappears once the user starts searching.
                    Image(painter = painterResource(id = R.drawable.profile_menu_icon),
                        contentDescription = "",
                        modifier = Modifier
                            .UiTracking(
                                testTag = "img_profile_menu",
                            )
                            .height(35.dp)
                            .padding(start = 10.dp),
                        colorFilter = ColorFilter.tint(profileMenuIconTintColor())
                    )
                }

                // Debug Label
                if (state.searchFlow.searchUiFlow.isUiElementVisible(SearchUiElements.DEBUG_BUTTON)) {
                    Text(
                        "DEBUG",
                        modifier = Modifier
                            .UiTracking(
                                testTag = "btn_txt_debug",
                            )
                            .wrapContentSize()
                            .clickable {
                                // Clicked
                            }
                            .padding(start = 10.dp)
                            .align(Alignment.CenterVertically),
                        color = color_coral_redC
                    )
                }

                // Filter Button
                if (state.searchFlow.searchUiFlow.isUiElementVisible(SearchUiElements.FILTER)) {
                    Image(painter = painterResource(id = R.drawable.ic_new_filter),
                        contentDescription = "",
                        modifier = Modifier
                            .UiTracking(
                                testTag = "btn_img_filter_by_button",
                                trackingAttrs = mapOf("role" to "ClickableImage", "action" to "Clickable", "identifierText" to "SearchBar"),
                            )
                            .wrapContentWidth()
                            .clickable {
                                // Clicked
                            }
                            .align(Alignment.CenterVertically)
                            .padding(start = 10.dp)
                    )
                }

                // Sort By Button
                if (state.searchFlow.searchUiFlow.isUiElementVisible(SearchUiElements.SORT)) {
                    Image(painter = painterResource(id = R.drawable.ic_button_sort_by),
                        contentDescription = "",
                        modifier = Modifier
                            .UiTracking(
                                testTag = "btn_img_sort_by_button",
                                trackingAttrs = mapOf("role" to "ClickableImage", "action" to "Clickable", "identifierText" to "SearchBar"),
                            )
                            .wrapContentWidth()
                            .clickable {
                                // Clicked
                            }
                            .align(Alignment.CenterVertically)
                            .padding(start = 10.dp)
                    )
                }
            }

            // The no-posts panel needs all four conditions from `showNoPosts`: non-blank text, a
            // zero post count, no focus, and no update in progress. For example, "xyz" submitted
            // with 0 results and the load finished shows it.
            if (showNoPosts(hasFocus, searchText, totalPostsCount, updatingSearchData)) {
                val noPostsVm = NoSearchPostsVM(state.searchFlow)
                NoSearchPostsComposable(vm = noPostsVm)
            }

            // Refinement Bar
            if (showRefinements(hasFocus, searchText, refinements)) {
                // The refinements view model is built on every composition. Its second argument is
                // `true` only when at least one post has been counted, and `false` for a count of
                // 0.
                val refinementsVm: RefinementsVM
                if (totalPostsCount.value > 0) {
                    refinementsVm = RefinementsVM(state.searchFlow, true)
                    RefinementsComposable(state = refinementsVm)
                } else {
                    refinementsVm = RefinementsVM(state.searchFlow, false)
                    RefinementsComposable(state = refinementsVm)
                }
            }

            // Recent Searches
            if (showRecentSearches(hasFocus, searchText, totalPostsCount, suggestions)) {
                // Show recent searches
                val recentSearchesVM = RecentSearchesVM(
                    SearchFlow.recentSearchesFlow,
                    state.searchFlow,
                    showNoPosts(hasFocus, searchText, totalPostsCount, updatingSearchData)
                )

                // Recent searches are shown per `showRecentSearches`. Their view model also
                // receives the current `showNoPosts` result, so it knows whether the no-posts
                // panel is above it.
                RecentSearchesComposable(state = recentSearchesVM)
            }

            // Suggestions
            if (showSuggestions(hasFocus, searchText, refinements, totalPostsCount, suggestions)) {
                // Show Suggestions
                val suggestionsVM = SuggestionsVM(
                    searchText.value,
                    state.searchFlow,
                    showNoPosts(hasFocus, searchText, totalPostsCount, updatingSearchData)
                )
                // Suggestions are built from the current text, and also receive the `showNoPosts`
                // result. `showSuggestions` already guarantees they never appear together with
                // recent searches.
                SuggestionsComposable(state = suggestionsVM)
            }

            // Posts
            if (updatingSearchData.value || (totalPostsCount.value > 0)
                && searchText.value.isNotBlank()) {
                // Kotlin binds `&&` tighter than `||`, so the posts list shows whenever an update
                // is in progress, whatever the text. Otherwise it needs a post count above 0 and
                // non-blank text, for example 0 posts while updating still shows it.
                SearchPostsComposable(searchPostsVM)
            }
        }
    }
}

/**
 * True when the field is focused with blank text, or when there are no posts and no suggestions.
 * For example, focused with "" gives true, and unfocused with "boots", 0 posts and an empty
 * suggestions list also gives true.
 */
private fun showRecentSearches(
    hasFocus: MutableState<Boolean>,
    searchText: State<String>,
    totalPostsCount: State<Int>,
    suggestions: State<List<Suggestion>>
) = (searchText.value.isBlank() && hasFocus.value)
        || (totalPostsCount.value == 0 && suggestions.value.isEmpty())

/**
 * True for focused non-blank text with exactly one refinement, or for zero posts with some
 * suggestions, but never while recent searches are shown. For example, focused "red" with 1
 * refinement and 0 posts but no suggestions yields false, because recent searches take over.
 */
private fun showSuggestions(
    hasFocus: MutableState<Boolean>,
    searchText: State<String>,
    refinements: State<List<Refinement>>,
    totalPostsCount: State<Int>,
    suggestions: State<List<Suggestion>>
) = ((searchText.value.isNotBlank()
        && refinements.value.size == 1 && hasFocus.value)
        || (totalPostsCount.value == 0 && suggestions.value.isNotEmpty()))
        && !showRecentSearches(hasFocus, searchText, totalPostsCount, suggestions)

/**
 * Refinements show only for non-blank text, at least one refinement, and no focus. They are
 * therefore hidden while the user is typing and appear after a search clears focus.
 */
private fun showRefinements(
    hasFocus: MutableState<Boolean>,
    searchText: State<String>,
    refinements: State<List<Refinement>>
) = searchText.value.isNotBlank()
        && refinements.value.isNotEmpty() && !hasFocus.value
        && refinements.value.isNotEmpty()

/**
 * The four conditions must all hold. While `updatingSearchData` is true, or while the field is
 * focused, the no-posts panel stays hidden even with a count of 0.
 */
private fun showNoPosts(
    hasFocus: MutableState<Boolean>,
    searchText: State<String>,
    totalPostsCount: State<Int>,
    updatingSearchData: State<Boolean>
) = searchText.value.isNotBlank()
        && totalPostsCount.value == 0 && !hasFocus.value
        && !updatingSearchData.value

/**
 * With the default `isIgnoreChange = false`, focus is cleared first, which through
 * `onFocusChanged` hides the keyboard and sets `hasFocus` to false. The panel predicates then
 * switch to the post-search layout before `SearchFlow.fetchData` runs with the current text.
 */
private fun fetchData(focusManager: FocusManager, searchText: State<String>, isIgnoreChange: Boolean = false) {
    if (!isIgnoreChange) {
        focusManager.clearFocus()
    }
    SearchFlow.fetchData(searchText.value)
}

/**
 * The preview builds a `SearchVM` around the `SearchFlow` object itself, so the rendered bar
 * reflects whatever state that object holds.
 */
@Preview
@Composable
fun SearchComposablePreview() {
    SearchComposable(SearchVM(SearchFlow))
}
