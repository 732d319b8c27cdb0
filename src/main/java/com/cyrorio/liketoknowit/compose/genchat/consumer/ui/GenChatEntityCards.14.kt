package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.discover.LtksRepository
import common.Repo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.compose.currentKoinScope
import timber.log.Timber

// Product card that looks up a product and its LTK data, caches them, and shows a
// loading indicator while the product is pending.
@Composable
fun GenChatProductCard(productId: String) {
    val scope = currentKoinScope()
    val repo = remember(scope) { scope.get<Repo>() }
    val productRepo = repo.productRepo
    val ltksRepository = remember(scope) { scope.get<LtksRepository>() }
    val entityCache = remember(scope) { scope.get<GenChatEntityCache>() }
    val cached = entityCache.getProduct(productId)
    // Starts from the cached product when there is one, so a cached card draws without a fetch.
    // The state restarts when productId changes, and only the first element of the pair is read.
    val productState = produceState(cached?.product?.let { it to 2 } ?: (null to 0), productId) {
        // A cached product is already the initial value, so there is nothing to fetch.
        if (entityCache.getProduct(productId) != null) return@produceState
        val product = withContext(Dispatchers.IO) { fetchProduct(productRepo, productId) }
        // Saved state is hydrated before the product is published, so the first layout already
        // reflects it.
        if (product != null) entityCache.hydrateProductSavedState(listOf(product))
        value = product to 1
        Timber.tag("GenChatProductDetailsTrace").d(
            "GenChatProductCard productId=%s ltkId=%s productDetailsId=%s hasDetails=%s",
            productId,
            product?.ltkId,
            product?.productDetailsId,
            product?.hasDetails()
        )
        if (product != null) {
            // Runs in the producer scope, so it is cancelled when productId changes or the card
            // leaves composition.
            launch(Dispatchers.IO) {
                loadProductDetails(product, this@produceState)
            }
        }
    }.value.first
    if (productState != null) {
        val ltkId = productState.ltkId
        val ltkState = produceState(cached?.ltkWithPublisher, ltkId) {
            // No LTK id means the card shows without LTK data.
            if (ltkId == null) {
                value = null
                return@produceState
            }
            if (cached?.ltkWithPublisher != null) return@produceState
            value = withContext(Dispatchers.IO) { fetchLtk(ltksRepository, ltkId) }
        }

        LaunchedEffect(productState, ltkState.value) {
            // Only the first snapshot is stored. An LTK that arrives after a snapshot was written
            // with a null LTK does not replace it.
            if (entityCache.getProduct(productId) == null) {
                entityCache.putProduct(
                    productId,
                    GenChatEntityCache.ProductSnapshot(
                        product = productState,
                        ltkWithPublisher = ltkState.value
                    )
                )
            }
        }

        GenChatProductCardLayout(productState, ltkState.value)
    } else {
        // Also stays up when the fetch returns null, since a null product keeps this branch.
        Box(
            modifier = Modifier.size(180.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    }
}
