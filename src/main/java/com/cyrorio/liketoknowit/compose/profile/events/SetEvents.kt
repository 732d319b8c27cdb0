/*
 * Installs the ProfileVM's onClick handler. When search info is active, the handler refreshes it
 * first. It then posts one event on MainBus: an LTK selection for post displays, or a publisher
 * selection otherwise.
 */
package com.cyrorio.liketoknowit.compose.profile.events

import androidx.compose.runtime.Composable
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.SearchResultsInfo

@Composable
fun SetEvents(state: ProfileVM) {
    state.onClick = {
        if (SearchResultsInfo.level > -1) {
            SearchResultsInfo.updateSearch()
        }

        if (state.isPostDisplay) {
            // If wish or its ltkWithPublisher is null, a post-display click posts no event at all.
            state.wish?.ltkWithPublisher?.let { ltk ->
                // Fetch missing product details in the background
                ltk.products?.forEach { product ->
                    if (product.productDetails == null) {
                        // Each product without details gets its own coroutine on a new main scope.
                        // The event below is posted right away, without waiting for these fetches
                        // to finish.
                        MainScope().launch {
                            product.getProductDetails { }
                        }
                    }
                }

                MainBus.sBus.post(
                    LtkSelectedEvent(
                        ltkWithPublisher = ltk,
                        product = state.wish!!.product,
                    )
                )
            }

        } else {
            MainBus.sBus.post(PublisherSelectedEvent(state.followButtonVM.publisher.value))
        }
    }
}
