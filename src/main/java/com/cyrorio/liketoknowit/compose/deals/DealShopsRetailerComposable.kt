/*
 * Shows the deals screen for one creator or one retailer and loads its products page by page. The
 * composable reads all its data from a shared DealDataVM. selectedIsCreators picks which carousel
 * fields fill the header avatar and title, while pageStateForRetailer and selectedDealProducts
 * decide whether the product list appears. fetchDealProducts asks the view model for a page and
 * passes it a delegate built by notifyDealProductsUpdate. That delegate's callback writes the
 * result back into the same state the screen draws from. The first load starts from a
 * LaunchedEffect, and later pages are requested by the list's bottom-reached callback.
 */
package com.cyrorio.liketoknowit.compose.deals

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.cart.data.ProductDetails
import com.cyrorio.liketoknowit.compose.deals.data.DealProducts
import com.cyrorio.liketoknowit.compose.deals.data.DealProductsResponse
import com.cyrorio.liketoknowit.compose.deals.data.Profiles
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.colorGrey
import com.cyrorio.liketoknowit.compose.theme.colorInverse
import com.cyrorio.liketoknowit.compose.theme.colorProductBorder
import com.cyrorio.liketoknowit.compose.theme.editTextSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.paidLinksColor
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.tabPillTextUnSelected
import com.cyrorio.liketoknowit.compose.theme.verySmallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import timber.log.Timber

/**
 * Builds the header, a notice row and the product list from state; the list is shown only after
 * fetchDealProducts has stored at least one page of products.
 */
@Composable
fun DealShopsRetailerComposable(state : DealDataVM) {
    // The scope is remembered across recompositions and is handed to fetchDealProducts both for
    // the first load and for every later page.
    val coroutineScope : CoroutineScope = rememberCoroutineScope()
    LtkTheme {
        // Runs when first composed and again each time refreshKey changes; the emptiness check
        // stops it from refetching when products are already held, so only an empty list triggers
        // the loader and a fetch.
        LaunchedEffect(state.refreshKey.value, block = {
            Timber.d("Launch effect initiated")
            if (state.selectedDealProducts.value.isEmpty()) {
                // Shown here and hidden in the fetch callback, which calls hideLoading for every
                // reply, whether it holds products or not.
                ScreenNavigation.showLoading()
                fetchDealProducts(coroutineScope,state)
            }
        })

        Box(
            (Modifier.background(color = colorInverse)).UiTracking(state.testTag),
            contentAlignment = Alignment.TopStart,
        )
        {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth()
                        .height(32.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                )
                {
                    // Back arrow; tapping it calls Backstack.onAppBack to leave the screen.
                    val icLeftArrowDeal = painterResource(id = R.drawable.ic_left_arrow_deal)
                    Image(
                        painter = icLeftArrowDeal,
                        contentDescription = "creators_thumbnail_image",
                        Modifier.UiTracking("leftArrowButtonImage")
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(color = colorInverse)
                            .padding(start = 0.dp, top = 0.dp, end = 1.dp, bottom = 0.dp)
                            .align(Alignment.CenterVertically)
                            .clickable(onClick = { Backstack.onAppBack() })
                    )
                    Box(
                        modifier = Modifier.padding(start = 8.dp).border(1.dp, color = colorProductBorder, CircleShape),
                        contentAlignment = Alignment.Center,
                    )
                    {
                        // Uses mediaUrl for a creator and retailerAvatarUrl for a retailer, with a
                        // null URL replaced by an empty string, and requests an image sized to the
                        // 30dp avatar in pixels: at a density of 3.0 that is 30 * 3 = 90 px.
                        val painter =
                            rememberAsyncImagePainter(
                                ImageRequest.Builder(LocalContext.current).data(
                                    NetworkImageHelper.getSizedImageUrl(
                                        if  (state.selectedIsCreators.value) { state.selectedDealCarousels.value.mediaUrl ?: "" } else {state.selectedDealCarousels.value.retailerAvatarUrl ?: ""},
                                        with(LocalDensity.current) { 30.dp.toPx().toInt() })
                                ).build()
                            )
                        // The tracking tag gets a _creators_avatar or _retailer_avatar suffix so
                        // the two modes can be told apart.
                        Image(painter = painter,
                            contentDescription = "creators_thumbnail_image",
                            Modifier.UiTracking(state.testTag + if  (state.selectedIsCreators.value) { "_creators_avatar" } else {"_retailer_avatar"})
                                .size(30.dp)
                                .clip(CircleShape)
                                .padding(1.dp)
                                .background(color = colorProductBorder)
                                .align(Alignment.Center),
                            contentScale = ContentScale.Crop,
                        )

                    }

                    // The title fills the deals_from string with displayName for a creator or
                    // retailerName for a retailer; the tracking suffix follows the same choice.
                    Text(
                        text = stringResource(id = R.string.deals_from, (if (state.selectedIsCreators.value) {state.selectedDealCarousels.value.displayName} else {state.selectedDealCarousels.value.retailerName} ?: "") ),
                        modifier =
                        Modifier.UiTracking(state.testTag + if  (state.selectedIsCreators.value) {"_creators_deals"} else {"_retailer_deals"})
                            .padding(start = 8.dp)
                            .align(Alignment.CenterVertically),
                        style = mergeColor(
                            mergeFontSize(
                                mergeFontWeight(
                                    mergeFontFamily(
                                        ltkThemeTypography.bodyMedium,
                                        appFontFamily
                                    ), fontWeight = FontWeight.Bold
                                ),
                                editTextSize
                            ),
                            tabPillTextUnSelected
                        )

                    )
                }
                Divider(
                    thickness = 1.dp,
                    color = colorProductBorder,
                )
                // The row is 40dp under removeMPCFromDeals so it fits the extra paid links line
                // above the sort label, and 20dp when only the sort label is shown.
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .fillMaxWidth()
                        .height( if (ABTest.removeMPCFromDeals) {40.dp} else {20.dp}),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                )
                {
                    Column(verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start) {
                        if (ABTest.removeMPCFromDeals) {
                            Text(
                                text = stringResource(id = R.string.paid_links_in_wishlist),
                                modifier = Modifier.padding(bottom = 8.dp),
                                style = mergeFontSize(
                                    mergeColor(
                                        mergeFontWeight(
                                            ltkThemeTypography.bodySmall,
                                            fontWeight = FontWeight.Light
                                        ),
                                        color = paidLinksColor
                                    ), verySmallTextSize
                                ),
                            )
                        }
                        // The sort label appears in both flag states, below the paid links notice
                        // when that is shown.
                        Text(
                            text = stringResource(id = R.string.sorted_by_most_recent_price_drop),
                            style = mergeColor(
                                mergeFontSize(
                                    mergeFontFamily(ltkThemeTypography.bodyMedium, appFontFamily),
                                    smallTextSize
                                ),
                                colorGrey
                            )
                        )
                    }
                }
                // The list is composed only after a fetch has set the page state to 2 and stored
                // at least one product; until then only the header and notice rows appear.
                if (state.pageStateForRetailer.value == 2 && state.selectedDealProducts.value.isNotEmpty())
                {
                    // Reaching the end requests more products through the same fetch path; the
                    // callback filters out products already shown, so repeated calls do not add
                    // duplicate products.
                    DealShopsRetailerProductComposable(state = state, onBottomReached = {fetchDealProducts(coroutineScope,state)})
                }
            }
        }

    }

}

/**
 * Requests a page of deal products for the current state and merges the reply into it. The
 * callback covers three outcomes. An empty first load sets page state 3 unless the type is
 * GENERIC. An empty later page leaves the state as is. A page with products sets page state 2,
 * logs a page-view event if it is the first page, and then appends.
 */
fun fetchDealProducts(coroutineScope: CoroutineScope,state : DealDataVM) {
    // The result arrives through the delegate's callback, not as a return value, so all state
    // updates happen inside the lambda below.
    state.fetchDealProducts(coroutineScope,
        notifyDealProductsUpdate { notifyType, data ->
            val dealProductsResponse = data as DealProductsResponse?
            if (dealProductsResponse == null || dealProductsResponse.dealProducts.isNullOrEmpty()) {
                // Only a first load that returns nothing moves to page state 3; an empty later
                // page, or a GENERIC notification, leaves the shown list and page state untouched.
                if (notifyType != NotifyType.GENERIC && state.selectedDealProducts.value.isEmpty()) {
                    state.pageStateForRetailer.value = 3
                }
            } else {
                state.pageStateForRetailer.value = 2
                // The list is still empty only before the first page is appended below, so the
                // page-view event is logged once per load that starts from empty, not for each
                // later page.
                if (state.selectedDealProducts.value.isEmpty()) {
                    var eventData = JSONObject()
                    if (state.selectedIsCreators.value) {
                        // This reads the profile id from the first association of the first
                        // product; the product list was just checked, and an empty association
                        // list leaves the publisher id out.
                        eventData.put("publisher-id", dealProductsResponse.dealProducts[0].contentAssociations.firstOrNull()?.profileId)
                        eventData.put("creator-name", state.selectedDealCarousels.value.displayName)
                        // Creator mode logs /page/deals-creator with the publisher id and the
                        // carousel's display name.
                        Eventing.logEvent("/page/deals-creator", eventData)
                    } else {
                        // Retailer mode logs /page/deals-retailer with only the retailer name,
                        // sent as advertiser-name.
                        eventData .put(
                            "advertiser-name",
                            state.selectedDealCarousels.value.retailerName
                        )
                        Eventing.logEvent("/page/deals-retailer", eventData )
                    }
                }
                // Only append products that are not already shown
                val dealProduct = KotlinExtensions.checkListIs<DealProducts>(dealProductsResponse.dealProducts).filter { item ->
                    state.selectedDealProducts.value.none { with(KotlinExtensions) { it.id.eq(item.id) } }
                }
                // Example: if the shown ids are a and b and the reply holds a, b and c, and eq
                // matches equal ids, the filter keeps only c and the list becomes a, b, c.
                state.selectedDealProducts.value = state.selectedDealProducts.value + dealProduct
                // Product details and profiles are appended from the reply with no id check, so
                // they grow by everything the reply carries each time.
                state.selectedDealProductDetails.value = state.selectedDealProductDetails.value + KotlinExtensions.checkListIs<ProductDetails>(dealProductsResponse.productDetails)
                state.selectedDealProfiles.value = state.selectedDealProfiles.value + KotlinExtensions.checkListIs<Profiles>(dealProductsResponse.profiles)
            }
            // Runs for every callback, empty or not, so the loader shown before the first fetch is
            // dismissed once a reply arrives; it is also called after later pages.
            ScreenNavigation.hideLoading()
        }
    )
}

/**
 * Adapts a plain lambda to the DealNotifyDelegate interface the view model expects; sizeBefore and
 * sizeAfter are dropped, so callers see only the notify type and the data.
 */
fun notifyDealProductsUpdate(runWhenDone: (NotifyType, Any?) -> Unit): DealNotifyDelegate {
    return object : DealNotifyDelegate {

        override fun notifyChange(type: NotifyType, sizeBefore: Int, sizeAfter: Int, data: Any?) {
            runWhenDone(type,data)
        }
    }
}
