/*
 * Renders the shopping-carts screen with Jetpack Compose, reading everything from an
 * LTKShoppingCartDataVM. CartsComposable draws the header, runs a refresh effect keyed on the view
 * model's refreshKey, and picks RenderCarts or RenderEmptyCarts by whether availableCarts is
 * empty. RenderCarts wraps a pull-to-refresh lazy list of ShowCart cards. Each card builds its
 * view by joining the cart, its items, product details and retailer from cartsResponse by id. The
 * view-cart and delete actions first write the tapped cart into vm.selectedCart, then call a
 * view-model handler or post a bus event, so selectedCart is shared state between the cards and
 * those handlers.
 */
package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.cart.data.Cart
import com.cyrorio.liketoknowit.compose.navigation.NavStateCache
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.pulltorefresh.PullToRefreshComposable
import com.cyrorio.liketoknowit.compose.pulltorefresh.PullToRefreshVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.colorDark
import com.cyrorio.liketoknowit.compose.theme.colorInverse
import com.cyrorio.liketoknowit.compose.theme.colorProductBorder
import com.cyrorio.liketoknowit.compose.theme.colorSearchBorder
import com.cyrorio.liketoknowit.compose.theme.colorText_Default
import com.cyrorio.liketoknowit.compose.theme.tabPillTextUnSelected
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.editTextSize
import com.cyrorio.liketoknowit.compose.theme.largeTitleSize
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.StringUtils
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import common.extensions.KotlinExtensions
import java.util.Locale

/**
 * Screen entry point, composed with the cart view model; the list body switches on availableCarts
 * while the header and divider are always drawn.
 */
@Composable
fun CartsComposable(state: LTKShoppingCartDataVM) {
    // This scope is tied to this composable's place in composition, so coroutines launched in it
    // through refreshCartsEffect are cancelled when the screen leaves composition.
    val anchorScope = rememberCoroutineScope()
    LtkTheme(false) {
        // relaunch the effect whenever the refresh key changes
        val refreshKey = state.refreshKey.value
        // The effect also runs once on first composition. Reading refreshKey.value above
        // subscribes this scope, so a new key cancels the running refresh coroutine and starts a
        // fresh one.
        LaunchedEffect(refreshKey) {
            refreshCartsEffect(state, anchorScope)
        }
        Box(modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(color = colorInverse)
            .UiTracking("main_carts_page")) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
                    .height(32.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // The back arrow pops the app backstack directly. The small end padding nudges
                    // the drawable inside its 18dp circular clip.
                    Image(
                        painter = painterResource(id = R.drawable.ic_left_arrow_deal),
                        contentDescription = "creators_thumbnail_image",
                        modifier = Modifier
                            .UiTracking("leftArrowButtonImage")
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(colorInverse)
                            .padding(end = 1.dp)
                            .align(Alignment.CenterVertically)
                            .clickable { Backstack.onAppBack() }
                    )
                    Text(
                        text = stringResource(R.string.my_carts),
                        modifier = Modifier
                            .UiTracking("my_carts_txt")
                            .padding(start = 8.dp)
                            .align(Alignment.CenterVertically),
                        style = ltkThemeTypography.bodyMedium
                            .mergeFontFamily(appFontFamily)
                            .mergeFontWeight(FontWeight.Bold)
                            .mergeFontSize(editTextSize)
                            .mergeColor(tabPillTextUnSelected)
                    )
                }
                Divider(thickness = 1.dp, color = colorProductBorder)
                // Decides between the list and the empty state from availableCarts only, not from
                // cartsResponse.carts.
                if (state.availableCarts.value.isNotEmpty()) {
                    RenderCarts(state)
                } else {
                    RenderEmptyCarts(state)
                }
                // The view-cart click flag is a one-shot signal: it is cleared as soon as it is
                // seen, so later recompositions do not send the tracking event again.
                if (NavStateCache.cartDataState.isClickViewCart.value) {
                    NavStateCache.cartDataState.isClickViewCart.value = false
                    // track ltk my cart viewed
                    val cartsCount = state.availableCarts.value.count()
                    val retailerNames: MutableList<String> = mutableListOf()
                    for (retailers in state.cartsResponse.value.retailers) {
                        // A retailer with no display name is recorded as an empty string, which
                        // keeps the name list the same length as the retailers list.
                        retailerNames.add(retailers.displayName ?: "")
                    }
                    EventTrackingManager.viewedMyCartPage(
                        "/viewed-my-cart_page",
                        cartsCount,
                        retailerNames
                    )
                }
            }
        }
    }
}

/**
 * Empty-state view: a fixed-height skeleton image with the message and a start-shopping button
 * laid over it.
 */
@Composable
fun RenderEmptyCarts(state: LTKShoppingCartDataVM) {
    // The scope is handed to handleStartShoppingClick so any work the handler launches is bound to
    // this view's lifetime.
    val anchorScope = rememberCoroutineScope()
    Box(modifier = Modifier
        .fillMaxWidth()
        .fillMaxHeight()
        .padding(top = 20.dp)) {
        // The vertical gradient uses the same colour at both stops, so it paints a solid
        // colorInverse background behind the skeleton drawable.
        Image(
            painter = painterResource(id = R.drawable.ic_carts_empty_skeleton),
            contentDescription = "skeleton_image",
            modifier = Modifier.UiTracking(state.testTag + "_skeleton_image").fillMaxWidth().height(464.dp)
                .background(Brush.verticalGradient(listOf(colorInverse, colorInverse)))
        )

        // The 115dp top padding places the text block over the 464dp skeleton image instead of
        // below it, since both are children of the same Box.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 55.dp,
                    end = 55.dp,
                    top = 115.dp
                )
                .UiTracking("empty_cart_text")
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.your_cart_is_empty),
                modifier = Modifier
                    .fillMaxWidth(),
                style = ltkThemeTypography.bodyLarge
                    .mergeFontFamily(appFontFamily)
                    .mergeFontSize(largeTitleSize)
                    .mergeFontWeight(FontWeight.Bold)
                    .mergeColor(colorText_Default)
                    .mergeTextAlign(TextAlign.Center)
            )
            // The sentence is two string resources with an inline icon between them. The
            // surrounding spaces keep the icon from touching either word.
            val text = buildAnnotatedString {
                val cartEmptyText = stringResource(R.string.carts_empty_state)
                append("$cartEmptyText ")
                // The id "inlineContent" must match the key in inLineContent below, or the icon
                // slot renders nothing. The second argument is the alternate text used where
                // inline content cannot be shown.
                appendInlineContent("inlineContent", "cardiconreplace")
                append(" " + stringResource(R.string.carts_empty_state_two))
            }
            // The placeholder reserves an 18sp by 18sp box aligned to the text bottom. Because it
            // is in sp, the icon scales with the user's font size like the text around it.
            val inLineContent = mapOf(
                Pair(
                    "inlineContent",
                    InlineTextContent(
                        Placeholder(
                            width = 18.sp,
                            height = 18.sp,
                            placeholderVerticalAlign = PlaceholderVerticalAlign.TextBottom
                        )
                    ) {
                        emptyStateInlineContent()
                    }
                )
            )
            Text(
                text, modifier = Modifier
                    .fillMaxWidth(),
                inlineContent = inLineContent,
                style = ltkThemeTypography.bodyLarge
                    .mergeFontFamily(appFontFamily)
                    .mergeFontSize(editTextSize)
                    .mergeColor(colorDark)
                    .mergeTextAlign(TextAlign.Center)
            )
            Row(
                modifier = Modifier.padding(top = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Uppercasing with Locale.ROOT keeps the label the same under every device locale,
                // so rules such as Turkish dotted and dotless i are not applied.
                LTKButton(
                    stringResource(R.string.start_shopping).uppercase(Locale.ROOT),
                    { state.handleStartShoppingClick(anchorScope) },
                    modifier = Modifier.UiTracking("btn_nav_back_arrow")
                        .fillMaxWidth()
                        .align(alignment = Alignment.CenterVertically),
                    style = LTKButtonStyle.Primary,
                    size = LTKButtonSize.Medium
                )
            }
        }
    }
}

/**
 * Full-width button at the bottom of each cart card that opens that cart.
 */
@Composable
private fun ShowViewCartButton(vm: LTKShoppingCartDataVM, cart: Cart?) {
    val anchorScope = rememberCoroutineScope()
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        LTKButton(
            stringResource(R.string.view_cart),
            {
                // A missing cart is replaced with an empty Cart() so selectedCart never holds
                // null. The selection is written before handleViewCartsClick runs.
                vm.selectedCart.value = cart ?: Cart()
                vm.handleViewCartsClick(anchorScope)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
                .UiTracking("btn_view_cart_click")
                .align(alignment = Alignment.CenterVertically),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Large
        )
    }
}

/**
 * One cart card. The index comes from the LazyColumn in RenderCarts and is used to read
 * cartsResponse.carts.
 */
@Composable
fun ShowCart(state: LTKShoppingCartDataVM, index: Int) {
    // Looks the cart up again by the id found at the index, which returns the first cart with that
    // id. It is the same entry as carts[index] unless ids repeat.
    val cart =
        state.cartsResponse.value.carts.find { it.id == state.cartsResponse.value.carts[index].id }
    // Keeps only items whose id is in the cart's cartItemIds. A null cart or null id list compares
    // as not true, giving an empty list.
    val cartItems =
        state.cartsResponse.value.cartItems.filter { cart?.cartItemIds?.contains(it.id) == true }
    // Keeps product details referenced by at least one of this cart's items. The subtotal below
    // uses the first of these for its currency.
    val productDetails =
        state.cartsResponse.value.productDetails.filter { productDetails -> cartItems.any { it.productDetailsId == productDetails.id } }
    // A retailer that is not found stays null. The avatar then gets an empty URL and the name
    // shows as empty text.
    val retailers =
        state.cartsResponse.value.retailers.find { it.id == cart?.retailerId }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(160.dp)
            .padding(start = 20.dp, top = 20.dp, end = 20.dp)
            .border(1.dp, color = colorSearchBorder, shape = RoundedCornerShape(6.dp))
            .clip(RoundedCornerShape(6.dp))
    ) {
        Column {
            Row {
                // Box layout: the avatar, the name column and the delete icon all align to the
                // same 68dp row and overlap by padding rather than by a Row.
                Box(
                    modifier = Modifier
                        .height(68.dp)
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp)
                        .UiTracking("cart_item_box"),
                ) {
                    // show retailer image
                    Row(
                        modifier = Modifier.UiTracking("cart_item_row")
                            .align(alignment = Alignment.CenterStart),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The image URL is sized to the avatar's real pixel width. At a density of
                        // 2.75, 48dp becomes 132 pixels, and toInt truncates any fraction.
                        Image(
                            painter = rememberAsyncImagePainter(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(
                                        NetworkImageHelper.getSizedImageUrl(
                                            retailers?.imageUrl
                                                ?: "", LocalDensity.current.run { 48.dp.toPx() }.toInt()
                                        )
                                    ).build(),
                            ),
                            contentDescription = "retailer_thumbnail_image",
                            modifier = Modifier
                                .UiTracking(state.testTag + "_retailer_avatar")
                                .size(48.dp)
                                .clip(CircleShape)
                                .border(1.dp, colorSearchBorder, CircleShape)
                                .background(colorInverse)
                        )
                    }

                    // The 68dp start padding is the 48dp avatar plus a 20dp gap, which keeps the
                    // text clear of the image inside the shared Box.
                    Column(
                        modifier = Modifier
                            .UiTracking("lbl_cart_disabled_text")
                            .padding(start = 68.dp)
                            .align(alignment = Alignment.CenterStart),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The 30dp end padding and the single-line ellipsis keep a long retailer
                        // name from running under the delete icon.
                        Text(
                            retailers?.displayName ?: "",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(end = 30.dp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = ltkThemeTypography.titleMedium
                                .mergeFontFamily(boldFontFamily)
                                .mergeFontSize(editTextSize)
                                .mergeColor(colorDark)
                        )
                        Row(
                            modifier = Modifier.height(20.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        )
                        {
                            // show quantity
                            var quantityCount = 0
                            // A null quantity counts as one item. Quantities 2, null and 3 show as
                            // "6 items".
                            for (items in cartItems) {
                                quantityCount += items.quantity ?: 1
                            }
                            Text(
                                "$quantityCount items",
                                style = ltkThemeTypography.bodySmall
                                    .mergeFontFamily(appFontFamily)
                                    .mergeFontSize(smallTextSize)
                                    .mergeColor(colorDark)
                            )
                            // dot
                            Text(
                                " . ",
                                modifier = Modifier.width(18.dp).height(20.dp),
                                style = ltkThemeTypography.bodySmall
                                    .mergeFontFamily(boldFontFamily)
                                    .mergeFontSize(smallTextSize)
                                    .mergeColor(colorDark)
                                    .mergeTextAlign(TextAlign.Center)
                            )
                            // show subtotal
                            if (productDetails.isNotEmpty()) {
                                // The subtotal string is parsed here, and a missing or unparsable
                                // value becomes 0.0 instead of failing.
                                val price = KotlinExtensions.toDoubleOrZero(cart?.cartSubtotal)
                                // Currency comes from the first matching product detail,
                                // defaulting to "USD". If formatting returns null, the text is
                                // empty. The subtotal line is skipped entirely when the cart has
                                // no product details.
                                Text(
                                    StringUtils.formatCurrency(price, productDetails[0].currency ?: "USD") ?: "",
                                    style = ltkThemeTypography.bodySmall
                                        .mergeFontFamily(boldFontFamily)
                                        .mergeFontSize(smallTextSize)
                                        .mergeColor(colorDark)
                                )
                            }
                        }
                    }
                    Row(
                        modifier = Modifier
                            .align(alignment = Alignment.CenterEnd),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_delete_cart),
                            contentDescription = "delete_btn",
                            modifier = Modifier
                                .UiTracking("btn_delete")
                                .size(30.dp)
                                .background(colorInverse)
                                .clickable {
                                    // The tapped cart is stored before the event is posted, so
                                    // selectedCart already names this cart by the time subscribers
                                    // of CartDeleteConfirmationEvent receive it.
                                    state.selectedCart.value = cart ?: Cart()
                                    MainBus.sBus.post(CartDeleteConfirmationEvent())
                                }
                        )
                    }
                }
            }
            Row {
                ShowViewCartButton(state, cart)
            }
        }
    }
}

/**
 * List view for non-empty carts: a scaffold holding a pull-to-refresh wrapper around a lazy list
 * of ShowCart cards.
 */
@Composable
fun RenderCarts(vm: LTKShoppingCartDataVM) {
    LtkAppVM.LtkScaffold(
        modifier = Modifier
            .UiTracking("cartsListViewer")
            .fillMaxWidth()
            .fillMaxHeight()
    ) {
        Box {
            // The pull-to-refresh view model is built in the composition body, and its states are
            // copied from vm on every recomposition. The values shown always follow
            // vm.isPullToRefreshActive and vm.isRefresh.
            val pullToRefreshVM = PullToRefreshVM()
            // A pull gesture delegates to vm.refreshData().
            pullToRefreshVM.onPullToRefreshRequested = {
                vm.refreshData()
            }
            pullToRefreshVM.setPullToRefreshActiveState(vm.isPullToRefreshActive.value)
            pullToRefreshVM.setRefreshState(vm.isRefresh.value)
            PullToRefreshComposable(state = pullToRefreshVM) {
                // Remembered so the same connection object is kept across recompositions rather
                // than rebuilt each time.
                val nestedScrollConnection = remember {
                    CartsNestedScrollConnection(vm)
                }
                // The list state is kept on the view model instead of being remembered here, so
                // the scroll position lives as long as vm does.
                LazyColumn(
                    modifier = Modifier
                        .nestedScroll(nestedScrollConnection)
                        .background(color = colorInverse)
                        .animateContentSize()
                        .UiTracking(vm.testTag),
                    state = vm.mainLazyListState,
                    flingBehavior = maxScrollFlingBehavior()
                ) {
                    // The item count is taken from availableCarts, and each index is passed to
                    // ShowCart, which reads cartsResponse.carts at that index.
                    items(vm.availableCarts.value.size) { index ->
                        ShowCart(vm, index)
                    }
                }
            }
        }
    }
}
