/*
 * Draws the creators or retailers deals list once its carousel data is non-empty, hiding the
 * loading indicator first. While the chosen list is empty, nothing is drawn.
 */
package com.cyrorio.liketoknowit.compose.deals

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation

@Composable
fun DealsPageComposable(state: DealDataVM, isCreators: Boolean = false, index: Int) {
    when (isCreators) {
        true -> {
            if (state.dealCreatorsCarousels.value.isNotEmpty()) {
                ScreenNavigation.hideLoading()

                DealsListComposable(state, isCreators, index)
            }
        }
        false -> {
            if (state.dealRetailerCarousels.value.isNotEmpty()) {
                // On the retailer side, a running creator refresh keeps the loading indicator
                // visible even though the list is drawn.
                if (!state.isCreatorRefresh.value) {
                    ScreenNavigation.hideLoading()
                }

                DealsListComposable(state, isCreators, index)
            }
        }
    }
}
