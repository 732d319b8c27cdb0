/*
 * Renders the deals screen as one lazy column with two sections, creator deals followed by
 * retailer deals, all read from a shared DealDataVM. A keyed launched effect starts the first load
 * and any refresh. refreshCreatorData and refreshRetailerData mark a refresh, then call the fetch
 * functions, which give DealDataVM.fetchData a delegate built by notifyDataUpdate. When a response
 * arrives, the delegate either replaces a section's lists (first load, refresh, show less) or
 * appends a further page to them (show more). It then clears the flags that the pull-to-refresh
 * indicator, the empty message and the CTA buttons read, and each section's meta next value
 * decides which CTA is offered.
 */
package com.cyrorio.liketoknowit.compose.deals

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Divider
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.theme.colorProductBorder
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.cart.data.ProductDetails
import com.cyrorio.liketoknowit.compose.deals.data.DealCarousels
import com.cyrorio.liketoknowit.compose.deals.data.DealCarouselsResponse
import com.cyrorio.liketoknowit.compose.deals.data.DealProducts
import com.cyrorio.liketoknowit.compose.deals.data.Profiles
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.pulltorefresh.PullToRefreshComposable
import com.cyrorio.liketoknowit.compose.pulltorefresh.PullToRefreshVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.colorDark
import com.cyrorio.liketoknowit.compose.theme.colorInverse
import com.cyrorio.liketoknowit.compose.theme.colorText_Default
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.largeTitleSize
import com.cyrorio.liketoknowit.compose.theme.largerTitleSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import com.cyrorio.liketoknowit.notify.NotifyType
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Lambda for a lazy-list builder that adds a single item: a 1 dp divider in the product border
 * colour, pushed down by 24 dp of top padding.
 */
private val DefaultSpacerItem: LazyListScope.() -> Unit = {
    item {
        Divider(
            modifier = Modifier
                .padding(top = 24.dp),
            thickness = 1.dp,
            color = colorProductBorder
        )
    }
}

/**
 * Screen entry point: buttons, pulls and the launched effect only flip flags on state and start
 * fetches, and results reach the UI through recomposition of the state values read below.
 */
@Composable
fun DealShopsComposable(state: DealDataVM) {
    // Scope tied to this composition and cancelled when it leaves; every fetch started from this
    // screen receives it.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val refreshKey = state.refreshKey

    // Runs on first composition and again whenever refreshKey changes, so changing that value
    // restarts the whole load check below.
    LaunchedEffect(key1 = refreshKey.value) {
        Timber.d("Launch effect initiated")
        // The full-screen loader appears only when both sections are empty, for example on first
        // open; a refresh with data already on screen keeps the current lists visible instead.
        if (state.dealCreatorsCarousels.value.isEmpty() &&
            state.dealRetailerCarousels.value.isEmpty()
        ) {
            ScreenNavigation.showLoading()
        }

        // Each section is checked on its own: it is fetched when its list is empty or a refresh is
        // pending. Example: creators loaded, retailers empty and isRefresh false means only the
        // retailer fetch runs.
        if (state.dealCreatorsCarousels.value.isEmpty() ||
            state.isRefresh.value
        ) {
            refreshCreatorData(scope, state)
        }

        if (state.dealRetailerCarousels.value.isEmpty() ||
            state.isRefresh.value
        ) {
            refreshRetailerData(scope, state)
        }
    }

    LtkTheme {
        // Called on every recomposition inside the theme, passing the current Android context to
        // the view model.
        state.setContext(context)
        LtkAppVM.LtkScaffold(
            Modifier
                .UiTracking("dealListsViewer")
                .fillMaxWidth()
                .fillMaxHeight()
        )
        {
            Box(contentAlignment = Alignment.TopStart) {

                // Built again on each recomposition, so its active and refreshing flags always
                // copy the current isPullToRefreshActive and isRefresh values; a pull calls
                // refreshData.
                val pullToRefreshRequest = PullToRefreshVM().apply {
                    onPullToRefreshRequested = {
                        state.refreshData()
                    }
                    setPullToRefreshActiveState(state.isPullToRefreshActive.value)
                    setRefreshState(state.isRefresh.value)
                }

                PullToRefreshComposable(pullToRefreshRequest) {
                    // Remembered, so one connection object lives across recompositions.
                    val nestedScrollConnection = remember {
                        object : NestedScrollConnection {
                            /**
                             * Returning Offset.Zero consumes none of the scroll, so the list
                             * scrolls normally; the flag turns true once the first item has
                             * scrolled off, i.e. when the index is above 0.
                             */
                            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                                state.isVisibleLiveJumpToCurrentDotButton.value =
                                    (state.mainLazyListState.firstVisibleItemIndex > 0)

                                return Offset.Zero
                            }
                        }
                    }

                    // The list uses state.mainLazyListState, the same state the scroll listener
                    // above reads its first visible index from.
                    LazyColumn(
                        modifier = Modifier
                            .nestedScroll(nestedScrollConnection)
                            .background(color = colorInverse)
                            .animateContentSize()
                            .UiTracking(state.testTag),
                        state = state.mainLazyListState,
                        flingBehavior = maxScrollFlingBehavior()
                    ) {

                        // The creators header is always the first item, even when the creator
                        // section is empty.
                        item {
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                DealsFromCreatorsYouFollow(state = state)
                            }
                        }

                        item {
                            // The empty message waits until no creator refresh is running, so it
                            // does not appear while the first creator response is still pending.
                            if (state.dealCreatorsCarousels.value.isEmpty() && !state.isCreatorRefresh.value) {
                                Column(
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {

                                    val creatorsEmaptyMsgText =
                                        stringResource(id = R.string.deals_from_creators_empty_message)

                                    Text(
                                        text = creatorsEmaptyMsgText,
                                        modifier = Modifier
                                            .padding(
                                                top = 24.dp,
                                                start = 16.dp,
                                                end = 16.dp
                                            )
                                            .UiTracking(state.testTag + "_" + creatorsEmaptyMsgText),
                                        style = mergeColor(
                                            mergeFontSize(
                                                mergeFontFamily(
                                                    ltkThemeTypography.bodyMedium,
                                                    appFontFamily
                                                ), defaultTextSize
                                            ), colorDark
                                        )
                                    )
                                }
                            }
                        }

                        // Nothing to show for creators: hide the loader instead of adding items
                        if (state.dealCreatorsCarousels.value.isEmpty() && !state.isCreatorRefresh.value) {
                            ScreenNavigation.hideLoading()
                        } else {
                            // One item per creator carousel; DealsPageComposable receives only the
                            // index and the creators flag.
                            items(state.dealCreatorsCarousels.value.size)
                            { id ->
                                DealsPageComposable(
                                    state = state,
                                    isCreators = true,
                                    index = id
                                )
                            }
                        }

                        // Creators CTA: with no next page and more than 6 carousels it offers show
                        // less, and with a next page it offers show more. Example: 8 carousels and
                        // a null next gives show less; 3 carousels and an empty next gives no
                        // button.
                        item {
                            val dealSize = state.dealCreatorsCarousels.value.size
                            // A null metaCreators counts as having no next page, since
                            // isNullOrEmpty treats null and empty alike.
                            val dealNext = state.metaCreators.value?.next

                            if (dealSize > 6 && dealNext.isNullOrEmpty()) {
                                showMoreLessDealsCta(scope, state, false, true)
                            } else if (!dealNext.isNullOrEmpty()) {
                                showMoreLessDealsCta(scope, state, true, true)
                            }
                        }

                        item {
                            Spacer(modifier = Modifier.height(24.dp))
                        }

                        item {
                            // Unlike the creators header, the retailer header is hidden while the
                            // retailer list is empty.
                            if (state.dealRetailerCarousels.value.isNotEmpty()) {
                                Column(
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    DealsFromBestSellingBrands(state = state)
                                }
                            }
                        }

                        // Retailer carousels follow with the same index-based items, this time
                        // with isCreators false.
                        items(state.dealRetailerCarousels.value.size)
                        { id ->
                            DealsPageComposable(
                                state = state,
                                isCreators = false,
                                index = id
                            )
                        }

                        item {
                            val dealSize = state.dealRetailerCarousels.value.size
                            val dealNext = state.metaRetailer.value?.next

                            // Same rule as the creators CTA but with a threshold of 4 carousels: 5
                            // carousels and no next page show the show-less button, and 4 show
                            // nothing.
                            if (dealSize > 4 && dealNext.isNullOrEmpty()) {
                                showMoreLessDealsCta(scope, state, false, false)
                            } else if (!dealNext.isNullOrEmpty()) {
                                showMoreLessDealsCta(scope, state, true, false)
                            }

                        }
                    }

                }
            }
        }
    }
}

// Show more / show less button for the creators or the retailers deals list
@Composable
private fun showMoreLessDealsCta(
    scope: CoroutineScope,
    state: DealDataVM,
    isShowMoreDeals: Boolean,
    isCreators: Boolean
) {
    Row(
        modifier = Modifier
            .UiTracking(state.testTag + "_" + "show_more_less_cta")
            .padding(
                start = 16.dp,
                end = 16.dp,
                top = 24.dp,
                bottom = 6.dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {
        // The click sets isMoreLessDealCTAClicked, which disables the button until a response of
        // the matching type clears the flag; both sections read the same flag, so a click on
        // either button disables both.
        Button(
            onClick = {
                state.isMoreLessDealCTAClicked.value = true
                if (isShowMoreDeals) {
                    // Show more fetches without setting a refresh flag, so the response lands in
                    // the append branch and is added after the current carousels.
                    if (isCreators) {
                        fetchCreatorsData(scope, state)
                    } else {
                        fetchRetailerData(scope, state)
                    }
                } else {
                    // Show less goes through the refresh path, so the response replaces the
                    // section's lists instead of extending them.
                    if (isCreators) {
                        refreshCreatorData(scope, state)
                    } else {
                        refreshRetailerData(scope, state)
                    }
                }
            },
            modifier = Modifier.UiTracking(state.testTag + "_" + "show_more_less_cta_btn")
                .fillMaxWidth()
                .height(48.dp)
                .align(Alignment.CenterVertically),
            enabled = !state.isMoreLessDealCTAClicked.value,
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.buttonColors(
                disabledContentColor = colorResource(id = R.color.checkout_color_disable),
                containerColor = colorResource(id = R.color.text_default),
                contentColor = colorResource(id = R.color.checkout_color_enabled),
                disabledContainerColor = colorResource(id = R.color.button_disabled_gray)
            ),
            border = BorderStroke(
                width = 1.dp,
                color = colorResource(id = R.color.button_disabled_gray)
            ),
            contentPadding = PaddingValues(
                start = 16.dp,
                top = 10.dp,
                end = 16.dp,
                bottom = 10.dp
            )

        ) {

            // Label and arrow both follow isShowMoreDeals: show more pairs with the down arrow,
            // show less with the up arrow.
            val ShowMoreDealsLabel =
                if (isShowMoreDeals)
                    stringResource(id = R.string.show_more_deals)
                else
                    stringResource(id = R.string.show_less_deals)

            Text(
                text = ShowMoreDealsLabel,
                modifier = Modifier.UiTracking(
                    state.testTag + "_" + "show_more_less_cta_txt"
                )
                    .padding(start = 10.dp)
                    .align(Alignment.CenterVertically)

            )
            Image(
                painter =
                    if (isShowMoreDeals)
                        painterResource(id = R.drawable.ic_show_more_deals_arror_down)
                    else
                        painterResource(id = R.drawable.ic_show_less_deals_arror_up),
                contentDescription = "checkout_disabled",
                modifier = Modifier.UiTracking(
                    state.testTag + "_" + "show_more_less_cta_icon"
                )
                    .size(22.dp)
                    .padding(start = 8.dp)
                    .align(Alignment.CenterVertically)
            )
        }
    }
}

// Section :: Deals from Creators you follow
@Composable
private fun DealsFromCreatorsYouFollow(state: DealDataVM) {
    // Creators header: bold, at largerTitleSize, padded 16 dp from the start.
    val creatorsLabel = stringResource(R.string.deals_from_creators_you_follow)
            Text(
                text = creatorsLabel,
                modifier = Modifier
                    .padding(top = 24.dp, start = 16.dp)
                    .UiTracking(state.testTag + "_" + creatorsLabel),
                style = mergeColor(
                    mergeFontSize(
                        mergeFontWeight(
                            mergeFontFamily(
                                ltkThemeTypography.bodyMedium,
                                appFontFamily
                            ),
                            FontWeight.Bold
                        ), largerTitleSize
                    ), colorText_Default
                )
            )
        }

// Section :: Deals from Best Selling Brands
@Composable
private fun DealsFromBestSellingBrands(state: DealDataVM) {

        // Retailer header: same style as the creators header but at largeTitleSize and padded at
        // both ends.
        val retailerLabel = stringResource(R.string.deals_from_best_selling_brands)
            Text(
                text = retailerLabel,
                modifier = Modifier
                    .padding(top = 24.dp, start = 16.dp, end = 16.dp)
                    .UiTracking(state.testTag + "_" + retailerLabel),
                style = mergeColor(
                    mergeFontSize(
                        mergeFontWeight(
                            mergeFontFamily(
                                ltkThemeTypography.bodyMedium,
                                appFontFamily
                            ),
                            FontWeight.Bold
                        ), largeTitleSize
                    ), colorText_Default
                )
            )
        }

/**
 * Sets the creator refresh flag first, so the response takes the replace branch in
 * fetchCreatorsData rather than appending, and the empty message stays hidden until that response
 * arrives.
 */
fun refreshCreatorData(coroutineScope: CoroutineScope, state: DealDataVM) {
    state.isCreatorRefresh.value = true
    fetchCreatorsData(coroutineScope, state)
}

/**
 * Requests creator deals through fetchData tagged NotifyType.PROFILE; the callback ignores
 * notifications of any other type, so a retailer response never changes creator state.
 */
fun fetchCreatorsData(coroutineScope: CoroutineScope, state: DealDataVM) {

    state.fetchData(coroutineScope, notifyDataUpdate { type, data ->
        if (type == NotifyType.PROFILE) {
            // Re-enables the CTA on every creator response, null payloads included.
            if (state.isMoreLessDealCTAClicked.value) { state.isMoreLessDealCTAClicked.value = false }
            data?.let {
                // Append mode needs carousels already stored and no pending creator refresh; any
                // other case replaces the creator section.
                if (state.dealCreatorsCarousels.value.isNotEmpty() &&
                    !state.isCreatorRefresh.value) {

                    // Expects the payload to be a DealCarouselsResponse; any other type makes this
                    // cast throw.
                    val newData = data as DealCarouselsResponse

                    val dealCarousels = newData.dealCarousels ?: ArrayList()

                    // A page with no carousels, or a null carousel list, changes nothing, not even
                    // metaCreators, so the CTA keeps using the previous next value.
                    if (dealCarousels.isNotEmpty()) {

                        // Carousels that have no product ids are dropped, so they never get a row
                        // in the list.
                        val filteredDealCarousels = dealCarousels.filter { it.dealProductIds.isNotEmpty() }
                        val newDealCarouselsData = ArrayList<DealCarousels>()
                        // Requires the stored carousel list to be an ArrayList, since the cast
                        // fails for any other List type.
                        newDealCarouselsData.addAll(state.dealCreatorsCarousels.value as ArrayList<DealCarousels>)
                        newDealCarouselsData.addAll(filteredDealCarousels)
                        state.dealCreatorsCarousels.value = newDealCarouselsData

                        // Adds only products whose id is not already stored, compared with eq.
                        // Example: stored ids 1 and 2 plus a page with 2 and 3 adds just 3. If the
                        // all check fails, nothing is added.
                        state.dealCreatorsProducts.value =
                            state.dealCreatorsProducts.value +
                                    if (newData.dealProducts.all { it is DealProducts })
                                        newData.dealProducts.filter { newCard: DealProducts ->
                                            state.dealCreatorsProducts.value.none { existingCard: DealProducts ->
                                                existingCard.id.eq(newCard.id)
                                            }
                                        }
                                    else
                                        ArrayList()

                        // Product details and profiles are appended in full, with no id filter,
                        // unlike the products above.
                        state.dealCreatorsProductDetails.value =
                            ArrayList<ProductDetails>().apply {
                                addAll(state.dealCreatorsProductDetails.value as ArrayList<ProductDetails>)
                                addAll(newData.productDetails)
                            }

                        state.dealCreatorsProfiles.value =
                            ArrayList<Profiles>().apply {
                                addAll(state.dealCreatorsProfiles.value as ArrayList<Profiles>)
                                addAll(newData.profiles)
                            }
                        // The new meta's next value decides whether show more remains on offer
                        // after this page.
                        val newMeta = newData.meta
                        state.metaCreators.value = newMeta
                    }


                } else {
                    // isRefresh is cleared only when the retailer side is not still refreshing, so
                    // the pull-to-refresh indicator stays until both sections have answered.
                    if (state.isRefresh.value && !state.isRetailerRefresh.value) {
                        state.isRefresh.value = false
                    }
                    if (state.isCreatorRefresh.value) { state.isCreatorRefresh.value = false }

                    val newData = data as DealCarouselsResponse
                    val dealCarousels = newData.dealCarousels ?: ArrayList()
                    val filteredDealCarousels = dealCarousels.filter { it.dealProductIds.isNotEmpty() }
                    // Replace mode overwrites all four creator lists and the meta with this
                    // response, so any pages appended earlier are dropped.
                    state.dealCreatorsCarousels.value = filteredDealCarousels
                    val newDealProducts = newData.dealProducts
                    state.dealCreatorsProducts.value = newDealProducts
                    state.dealCreatorsProductDetails.value = newData.productDetails
                    state.dealCreatorsProfiles.value = newData.profiles
                    val newMeta = newData.meta
                    state.metaCreators.value = newMeta
                }
            } ?: run {
                // A null payload for the creators request leaves every creator list untouched,
                // sets pageCreatorsState to 3 and ends the pending creator refresh.
                state.pageCreatorsState.value = 3
                if (state.isRefresh.value && !state.isRetailerRefresh.value) {
                    state.isRefresh.value = false
                }
                if (state.isCreatorRefresh.value) { state.isCreatorRefresh.value = false }
            }
        }
    }, NotifyType.PROFILE)


}

/**
 * Retailer counterpart of refreshCreatorData: the flag sends the response to the replace branch of
 * fetchRetailerData.
 */
fun refreshRetailerData(coroutineScope: CoroutineScope, state: DealDataVM) {
    state.isRetailerRefresh.value = true
    fetchRetailerData(coroutineScope, state)
}

/**
 * Mirrors fetchCreatorsData for NotifyType.RETAILER, writing the retailer lists and metaRetailer
 * instead.
 */
fun fetchRetailerData(coroutineScope: CoroutineScope, state: DealDataVM) {

    state.fetchData(coroutineScope, notifyDataUpdate { type, data ->
        if (type == NotifyType.RETAILER) {
            // Re-enables the CTA on every retailer response, null payloads included.
            if (state.isMoreLessDealCTAClicked.value) { state.isMoreLessDealCTAClicked.value = false }
            data?.let {
                // Append mode here needs retailer carousels already stored and no pending retailer
                // refresh.
                if (state.dealRetailerCarousels.value.isNotEmpty() &&
                    !state.isRetailerRefresh.value) {

                    val newData = data as DealCarouselsResponse

                    val dealCarousels = newData.dealCarousels ?: ArrayList()

                    if (dealCarousels.isNotEmpty()) {

                        val filteredDealCarousels = dealCarousels.filter { it.dealProductIds.isNotEmpty() }
                        val newDealCarouselsData = ArrayList<DealCarousels>()
                        newDealCarouselsData.addAll(state.dealRetailerCarousels.value as ArrayList<DealCarousels>)
                        newDealCarouselsData.addAll(filteredDealCarousels)
                        state.dealRetailerCarousels.value = newDealCarouselsData

                        // On the retailer side, products, product details and profiles are all
                        // filtered by id with eq before appending, so a page that repeats stored
                        // ids adds only its new entries.
                        state.dealProducts.value =
                            state.dealProducts.value +
                                    if (newData.dealProducts.all { it is DealProducts })
                                        newData.dealProducts.filter { newCard: DealProducts ->
                                            state.dealProducts.value.none { existingCard: DealProducts ->
                                                existingCard.id.eq(newCard.id)
                                            }
                                        }
                                    else
                                        ArrayList()

                        // Example: stored detail ids 5 and 6 and a page with 6 and 7 leave ids 5,
                        // 6 and 7.
                        state.dealProductDetails.value =
                            state.dealProductDetails.value +
                                    if (newData.productDetails.all { it is ProductDetails })
                                        newData.productDetails.filter { newCard: ProductDetails ->
                                            state.dealProductDetails.value.none { existingCard: ProductDetails ->
                                                existingCard.id.eq(newCard.id)
                                            }
                                        }
                                    else
                                        ArrayList()


                        state.dealProfiles.value =
                            state.dealProfiles.value +
                                    if (newData.profiles.all { it is Profiles })
                                        newData.profiles.filter { newCard: Profiles ->
                                            state.dealProfiles.value.none { existingCard: Profiles ->
                                                existingCard.id.eq(newCard.id)
                                            }
                                        }
                                    else
                                        ArrayList()

                        val newMeta = newData.meta
                        state.metaRetailer.value = newMeta
                    }


                } else {
                    // As in the creator branch, isRefresh drops only once the creator side has
                    // finished too.
                    if (state.isRefresh.value && !state.isCreatorRefresh.value) {
                        state.isRefresh.value = false
                    }
                    if (state.isRetailerRefresh.value) { state.isRetailerRefresh.value = false }

                    val newData = data as DealCarouselsResponse
                    val dealCarousels = newData.dealCarousels ?: ArrayList()

                    val filteredDealCarousels = dealCarousels.filter { it.dealProductIds.isNotEmpty() }

                    // Replaces the retailer section with this response; earlier appended pages are
                    // discarded.
                    state.dealRetailerCarousels.value = filteredDealCarousels

                    val newDealProducts = newData.dealProducts
                    state.dealProducts.value = newDealProducts

                    state.dealProductDetails.value = newData.productDetails
                    state.dealProfiles.value = newData.profiles

                    val newMeta = newData.meta
                    state.metaRetailer.value = newMeta

                    // The page-load event fires only in the replace branch, that is on a first
                    // load or a refresh, and never when a show-more page is appended.
                    EventTrackingManager.onDealMainPageLoad()
                }
            } ?: run {
                // A null payload for the retailers request leaves every retailer list untouched,
                // sets pageState to 3 and ends the pending retailer refresh.
                state.pageState.value = 3
                if (state.isRefresh.value && !state.isCreatorRefresh.value) {
                    state.isRefresh.value = false
                }
                if (state.isRetailerRefresh.value) { state.isRetailerRefresh.value = false }
            }
        }
    }, NotifyType.RETAILER)

}

/**
 * Wraps a two-argument lambda as a DealNotifyDelegate; sizeBefore and sizeAfter are dropped and
 * only the type and the payload are passed on.
 */
fun notifyDataUpdate(
    runWhenDone: (data1: NotifyType, data2: Any?) -> Unit
): DealNotifyDelegate =
    object :
        DealNotifyDelegate {
        override fun notifyChange(
            type: NotifyType,
            sizeBefore: Int,
            sizeAfter: Int,
            data: Any?
        ) {
            // Called for every notification, whatever its type; the lambdas passed in by the fetch
            // functions do the type filtering.
            runWhenDone(type, data)
        }
    }
