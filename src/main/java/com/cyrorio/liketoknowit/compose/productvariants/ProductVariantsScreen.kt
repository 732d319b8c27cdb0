/*
 * Shows a product's variant page. It loads the product and its policies into a ProductVariantsVM
 * and keeps a placeholder skeleton up until the content is ready. It then cross-fades to the
 * variant content, with toast and loading overlays layered on top. Loading starts in fetchData
 * each time the view model's refreshKey changes. Its callback fills product, variant, image and
 * price state and then chains getPolicies, the step that moves pageState to 2 so the content can
 * render. Reveal and toast flags are read from the view model and from NavStateCache, and timed
 * effects clear them again after fixed delays.
 */
package com.cyrorio.liketoknowit.compose.productvariants

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.System
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.cart.ShowWarningToast
import com.cyrorio.liketoknowit.compose.deals.DealNotifyDelegate
import com.cyrorio.liketoknowit.compose.loading.LoadingComposable
import com.cyrorio.liketoknowit.compose.navigation.NavStateCache
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.productcard.model.ProductReviewVariantPoliciesResponse
import com.cyrorio.liketoknowit.productcard.model.ProductReviewVariantResponse
import com.cyrorio.liketoknowit.productcard.model.RetailerProduct
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.padding as paddingAlias

/**
 * Shortest time in milliseconds that the skeleton stays up once the content reports ready; it
 * applies only while the reveal flag is still false.
 */
private const val ProductVariantsInitialRevealMinMs = 300L
/**
 * Longest time in milliseconds that the skeleton may stay up; when it runs out, the reveal is
 * forced whether or not the content is ready.
 */
private const val ProductVariantsInitialRevealMaxMs = 8_000L

/**
 * Composes the whole page from the view model's state. Children of the outer Box stack, so the
 * loading overlay, drawn after the Column, covers the page content. It is left out while the
 * skeleton shows, so the two never appear together.
 */
@Composable
fun ProductVariantsScreen(state : ProductVariantsVM)
{
    LtkTheme() {
        val context = LocalContext.current
        // The reveal is done when the flag is set and the content is ready, or when the maximum
        // wait has forced it. If the content stops being ready after a refresh, the skeleton
        // shows again even though the flag is still true.
        val initialRevealContentReady = state.isInitialProductVariantsRevealContentReady()
        // Set only by the maximum-wait effect and cleared again whenever the content becomes
        // ready, so a forced reveal gives way to the normal flag-and-ready rule.
        val initialRevealForced = remember { mutableStateOf(false) }
        val initialRevealDone =
            (state.isInitialProductVariantsRevealComplete().value && initialRevealContentReady) ||
                initialRevealForced.value
        val showInitialSkeleton = !initialRevealDone

        // Keep the skeleton visible for a short minimum once the content is ready.
        LaunchedEffect(initialRevealContentReady) {
            // The effect restarts each time readiness flips and does nothing while the content is
            // not ready.
            if (!initialRevealContentReady) return@LaunchedEffect
            initialRevealForced.value = false
            // If the flag is already true, for example on a later refresh, the content shows at
            // once with no extra delay.
            if (state.isInitialProductVariantsRevealComplete().value) return@LaunchedEffect
            delay(ProductVariantsInitialRevealMinMs)
            // Example: content is ready at t=0 with the flag false, so the skeleton stays until
            // t=300 ms, and this write then recomposes with initialRevealDone true.
            state.isInitialProductVariantsRevealComplete().value = true
        }
        // Never keep the skeleton longer than the maximum wait.
        LaunchedEffect(showInitialSkeleton) {
            // Keyed on showInitialSkeleton, so hiding the skeleton cancels the pending delay, and
            // a skeleton that shows again starts a fresh 8000 ms wait.
            if (!showInitialSkeleton) return@LaunchedEffect
            delay(ProductVariantsInitialRevealMaxMs)
            state.isInitialProductVariantsRevealComplete().value = true
            // Both writes are needed: the flag alone would not reveal content that is still not
            // ready, so forced carries the reveal until readiness arrives and the other effect
            // clears it.
            initialRevealForced.value = true
        }

        Box(modifier = Modifier
            .background(RunwayColors.baseWhite)
            .UiTracking(testTag = state.testTag)) {
            Column {

                // Runs fetchData on first composition and again on every refreshKey change;
                // fetchData is not a suspend function and its results arrive through the delegate
                // callback.
                LaunchedEffect(state.refreshKey.value) {
                    fetchData(state, context)
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                ) {
                    // When the skeleton is hidden and pageState is not 2, nothing renders in this
                    // slot; the overlay below fills that gap while isLoading is true.
                    Crossfade(
                        targetState = showInitialSkeleton,
                        animationSpec = tween(220),
                        label = "product_variants_initial_reveal",
                    ) { skeleton ->
                        if (skeleton) {
                            ProductVariantsInitialSkeleton()
                        } else if (state.pageState.value == 2) {
                            RenderVariantsDataComposable(state = state)
                            // Runs during every composition of this branch, in addition to the
                            // hideLoading call made by getPolicies.
                            ScreenNavigation.hideLoading()
                        }
                    }
                }

                // This flag is read from NavStateCache rather than the view model, so this toast
                // follows shared cart state.
                if (NavStateCache.cartDataState.showAddToCartToast.value) {
                    ShowToast()
                    // The constant key starts the effect when the toast branch enters composition
                    // and cancels it when the branch leaves. Clearing the flag after 2000 ms
                    // removes the branch, so the timer starts afresh the next time the flag is
                    // set.
                    LaunchedEffect("") {
                        delay(2000)
                        NavStateCache.cartDataState.showAddToCartToast.value = false
                    }
                }
                // Each warning toast has its own flag and its own 2000 ms timer, so several can be
                // on screen at once, stacked in the Column.
                if (state.showAddToCartWarningToast.value) {
                    ShowWarningToast(message = stringResource(id = R.string.cart_add_warning))
                    LaunchedEffect(""){
                        delay(2000)
                        state.showAddToCartWarningToast.value = false
                    }
                }
                if (state.showUpdateCartWarningToast.value) {
                    ShowWarningToast(message = stringResource(id = R.string.cart_update_warning))
                    LaunchedEffect(""){
                        delay(2000)
                        state.showUpdateCartWarningToast.value = false
                    }
                }
                if (state.showCheckoutWarningToast.value) {
                    ShowWarningToast(message = stringResource(id = R.string.cart_checkout_warning))
                    LaunchedEffect(""){
                        delay(2000)
                        state.showCheckoutWarningToast.value = false
                    }
                }

            }
            // The overlay shows only after the reveal, so a refresh dims the existing content
            // instead of replacing it with the skeleton.
            if (state.isLoading().value && !showInitialSkeleton) {
                Column() {
                    // The gradient runs from see-through at the top to white at the bottom, so the
                    // upper part of the page stays visible behind the spinner.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .background(
                                Brush.verticalGradient(
                                    listOf(
                                        Color.Transparent,
                                        RunwayColors.baseWhite
                                    )
                                )
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        LoadingComposable()
                    }

                }
            }
        }
    }
}

/**
 * Placeholder layout for the first reveal: a 300 dp block, two shorter lines at 62% and 36% width,
 * three 52 dp rows and a 48 dp block, all painted with one shared brush.
 */
@Composable
private fun ProductVariantsInitialSkeleton() {
    val brush = ltkSkeletonBrush("product_variants_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .paddingAlias(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        LtkSkeletonBlock(brush = brush, modifier = Modifier.fillMaxWidth().height(300.dp))
        LtkSkeletonBlock(brush = brush, modifier = Modifier.fillMaxWidth(0.62f).height(18.dp))
        LtkSkeletonBlock(brush = brush, modifier = Modifier.fillMaxWidth(0.36f).height(16.dp))
        repeat(3) {
            LtkSkeletonBlock(brush = brush, modifier = Modifier.fillMaxWidth().height(52.dp))
        }
        LtkSkeletonBlock(brush = brush, modifier = Modifier.fillMaxWidth().height(48.dp))
    }
}

/**
 * Confirmation banner for an added cart item, with a green check tile, a one-line message and a
 * View link. Padding comes before background and border in the modifier chain, so the 20 dp margin
 * lies outside the white box and its rounded outline.
 */
@SuppressLint("StringFormatMatches")
@Composable
fun ShowToast()
{

    Row(
        modifier= Modifier
            .fillMaxWidth()
            .padding(20.dp)
            .background(color = RunwayColors.baseWhite)
            .border(1.dp, RunwayColors.baseGreyBlue50, RoundedCornerShape(6.dp))
            .clip(RoundedCornerShape(6.dp)),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Box(
            modifier = Modifier
                .width(48.dp)
                .height(48.dp)
                .background(color = System.green500),
            contentAlignment = Alignment.Center
        ) {
            // This box draws the 24 dp circle outline; the checkmark's own align modifier centres
            // it, overriding the TopStart content alignment.
            Box(modifier = Modifier
                .width(24.dp)
                .height(24.dp)
                .border(1.dp, color = System.green700, shape = CircleShape)
                .clip(CircleShape),
                contentAlignment = Alignment.TopStart

            ) {
                Image(
                    painter = painterResource(R.drawable.ic_checkmark_confirm),
                    contentDescription = "cart_added_checkmark_confirmation",
                    modifier = Modifier
                        .UiTracking(testTag = "cart_added_checkmark_confirmation")
                        .align(Alignment.Center),

                    )
            }

        }

        Text(
            text = stringResource(id = R.string.item_was_added_to_your_cart),
            modifier = Modifier
                .padding(start = 20.dp, end = 20.dp),
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = ltkThemeTypography.bodyMedium
                .mergeFontFamily(appFontFamily)
                .mergeFontWeight(FontWeight.Bold)
                .mergeFontSize(defaultTextSize)
                .mergeColor(TextColors.stronger)
                .mergeTextAlign(TextAlign.Center)
        )

        Text(
            text = stringResource(id = R.string.view),
            modifier = Modifier
                .fillMaxWidth()
                .padding( end = 20.dp)
                .clickable {
                    // Tapping View only clears the shared toast flag, which removes the banner
                    // together with its pending timer.
                    NavStateCache.cartDataState.showAddToCartToast.value = false
                },
            style = ltkThemeTypography.bodyMedium
                .mergeFontFamily(appFontFamily)
                .mergeFontWeight(FontWeight.Bold)
                .mergeFontSize(defaultTextSize)
                .mergeColor(TextColors.Link.default)
                .mergeTextAlign(TextAlign.End),
            textAlign = TextAlign.End,
            maxLines = 1
        )
    }
}

/**
 * Sets pageState to 1 and asks the view model for the product. The callback fills the view model's
 * state, or sets pageState to 3 on null data; the screen renders content only for state 2.
 */
fun fetchData(state: ProductVariantsVM, context: Context)
{
    state.pageState.value = 1
    state.fetchData(notifyDataUpdate{ _, data ->
        if(data != null)
        {
            // A response without a product stores an empty RetailerProduct instead of null.
            state.retailerProductResponse.value = (data as ProductReviewVariantResponse).retailerProduct?: RetailerProduct()
            // Policies are requested before the remaining fields are filled, and pageState reaches
            // 2 only when that request reports back.
            getPolicies(state)

            state.variantsMap.value = (data as ProductReviewVariantResponse).retailerProduct?.variantsMap ?: JsonObject()
            state.variants.value = (data as ProductReviewVariantResponse).retailerProduct?.variants?: listOf()
            // The main image comes first, then the additional ones: imageUrl "a" with additional
            // ["b","c"] gives ["a","b","c"]. A null imageUrl still adds an empty-string entry, so
            // the list always has at least one item.
            state.images.value = mutableListOf<String>()
                .apply {
                add(data.retailerProduct?.imageUrl ?: "")
                addAll(data.retailerProduct?.additionalImageUrls ?: arrayListOf())}
            // These three run after the fields above are set, so they work from the newly stored
            // variants and variants map.
            state.updatePrice(context)
            state.updateProductOptions()
            state.updateProductAvailability(context)
        }
        else
        {
            state.pageState.value = 3
        }
    })
}

/**
 * Fetches the product's policies and stores them, then calls setPolicies when data arrives.
 */
private fun getPolicies(state: ProductVariantsVM) {
    state.fetchPolicies(notifyDataUpdate{ _, data ->
        if(data != null)
        {
            state.policies.value = (data as ProductReviewVariantPoliciesResponse).policies
            state.setPolicies()
        }
    // These steps sit outside the null check, so a null policies result still sends the event,
    // sets pageState to 2 and hides the loading indicator.
    state.sendProductDetailsEvent("/page/product-details", 0)
    state.pageState.value = 2
    ScreenNavigation.hideLoading()
    })
}

/**
 * Adapts a two-argument lambda to DealNotifyDelegate. sizeBefore and sizeAfter are dropped, so
 * callers see only the notify type and the data.
 */
fun notifyDataUpdate(runWhenDone: (NotifyType, Any?) -> Unit): DealNotifyDelegate {
    return object : DealNotifyDelegate {

        override fun notifyChange(type: NotifyType, sizeBefore: Int, sizeAfter: Int, data: Any?) {
            runWhenDone(type, data)
        }
    }
}
