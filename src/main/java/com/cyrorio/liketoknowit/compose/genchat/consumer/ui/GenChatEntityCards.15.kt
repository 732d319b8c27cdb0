package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.Repo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.compose.currentKoinScope
import repo.ProductRepo
import timber.log.Timber

// Product carousel for a list of product ids: starts from the cached snapshot when there is one,
// otherwise loads the products, their details and their LTKs in the background.
@Composable
fun GenChatProductsCarousel(productIds: List<String>) {
    val scope = currentKoinScope()
    val repo: Repo = remember(scope) { scope.get<Repo>() }
    val productRepo = repo.productRepo
    val ltksRepo = remember(scope) { scope.get<LtksRepository>() }
    val cache = remember(scope) { scope.get<GenChatEntityCache>() }
    // Seeding from the cached snapshot shows known products on the first frame instead of the
    // progress indicator.
    val initial = cache.getProductsSnapshot(productIds)?.let { it.products to it.ltkById } ?: (emptyList<Product>() to emptyMap<String, LtkWithPublisher>())
    // Keyed on productIds, so a new id list cancels the running load and starts again from the
    // current initial value.
    val (products, ltkById) = produceState(initial, productIds) {
        if (productIds.isEmpty()) {
            value = emptyList<Product>() to emptyMap<String, LtkWithPublisher>()
            return@produceState
        }
        // A cached snapshot was already used as initial, so nothing is fetched again.
        if (cache.getProductsSnapshot(productIds) != null) {
            return@produceState
        }
        val fetched = withContext(Dispatchers.IO) {
            fetchedProducts(productRepo, productIds)
        }
        cache.hydrateProductSavedState(fetched)
        // Products are shown before their LTKs load; until then each card is paired with a fake
        // LTK.
        value = fetched to emptyMap<String, LtkWithPublisher>()

        // Details load in parallel with the LTK lookup and are awaited before the final value is
        // set.
        val detailsJob = launch(Dispatchers.IO) {
            detailsJob(fetched)
        }

        // Blank and repeated LTK ids are dropped, so each LTK is requested once.
        val ltkIds = fetched.mapNotNull { it.ltkId }.filter { id -> id.isNotBlank() }.distinct()
        Timber.tag("GenChatProductDetailsTrace")
            .d(
                "GenChatProductsCarousel inputIds=%d fetchedProducts=%d fetchedWithDetailsId=%d ltkIds=%d",
                productIds.size,
                fetched.size,
                fetched.count { p -> !p.productDetailsId.isNullOrBlank() },
                ltkIds.size,
            )
        val map = if (ltkIds.isEmpty()) {
            emptyMap<String, LtkWithPublisher>()
        } else {
            withContext(Dispatchers.IO) {
                ltkById(ltksRepo, ltkIds)
            }
        }
        // The snapshot is written only after the details job has finished.
        detailsJob.join()
        value = fetched to map
        // Once stored, a later composition with the same ids skips all fetching.
        cache.putProductsSnapshot(
            productIds,
            GenChatEntityCache.ProductsSnapshot(
                products = fetched,
                ltkById = map,
            ),
        )
    }.value
    if (products.isNotEmpty()) {
        // A product with no ltkId, or one missing from the map, gets a fake LTK, so every item is
        // an LtkWithProduct.
        val allProducts = products.map { product ->
            val ltkWithPublisher = product.ltkId?.let { ltkById[it] }
                ?: LtkWithPublisher.createFakeLtkWithPublisher()
            LtkWithProduct(ltkWithPublisher = ltkWithPublisher, product = product)
        }
        val carouselPayload = GenChatCarouselOpenPayload(
            products = products,
            allProducts = allProducts,
        )

        // The scroll position comes from the cache per id list, so it is restored when the
        // carousel is composed again.
        val carouselListState = remember(productIds) {
            cache.scrollStateFor(GenChatEntityCache.CarouselKind.Products, productIds)
        }
        LazyRow(
            modifier = Modifier
                .fillMaxWidth(),
            state = carouselListState,
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Null or blank ids fall back to fixed markers, e.g. product "p1" with no LTK gets the
            // key "p1|__null_ltk__".
            items(
                items = carouselPayload.allProducts,
                key = { item ->
                    val productId = item.product?.id?.takeIf { it.isNotBlank() } ?: "__null_product__"
                    val ltkId = item.ltkWithPublisher?.ltk?.id?.takeIf { it.isNotBlank() } ?: "__null_ltk__"
                    "$productId|$ltkId"
                },
            ) { item ->
                var selectedProduct by remember { mutableStateOf<LtkWithProduct?>(null) }
                // Each item keeps its own selection; setting it opens the modal and dismissing
                // clears it.
                SelectedProductModal(
                    item = selectedProduct,
                    onDismiss = {selectedProduct = null},
                    onDetailsClicked = { item ->
                        selectedProduct = item
                        Timber
                            .tag("GenChatCarouselFlow")
                            .d(
                                "products_carousel_item_tap productId=%s productSource=%s ltkId=%s ltkSource=%s",
                                item.product?.id,
                                item.product?.saveSource ?: "null",
                                item.ltkWithPublisher?.ltk?.id,
                                item.ltkWithPublisher?.ltk?.saveSource ?: "null",
                            )
                    }
                )
                ProductCard(
                    product = item.product!!,
                    cardWidth = 140.dp,
                    imageHeight = 160.dp,
                    onClick = {
                        selectedProduct = item
                    },
                )
            }
        }
    } else {
        // Placeholder shown while the product list is empty.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }
}
