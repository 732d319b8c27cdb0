/*
 * Attaches products to wishes in the wish collection viewer. The first function loads a list's
 * wishes and builds its card through fetchAndProcessProducts. The other two fill in products
 * later, either one wish at a time from the product repository or for all preview wishes of a card
 * from products already loaded. Both then call buildWishItemContent so the card shows the
 * products.
 */
package com.cyrorio.liketoknowit.compose.wishcollection.viewmodels

import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import common.extensions.KotlinExtensions.nullIfBlank

/**
 * Loads the first [WishCollectionViewerVM.NUMBER_OF_WISHES] wishes of the list named by
 * [WishCollectionRepository.WishWishList.wishList] (a [WishCollection] or its id) with their
 * products, and hands the built list card to [runWhenDone] exactly once.
 */
internal suspend fun WishCollectionViewerVM.loadWishesInWishCollection(
    wishWishList: WishCollectionRepository.WishWishList,
    runWhenDone: (WishCollectionViewerItemContent) -> Unit
) {
    // wishList may hold a WishCollection, which is converted with toKtor, or an id string, which
    // is wrapped in a bare models.WishCollection. Anything else leaves the id null.
    val wishCollection = (wishWishList.wishList as? WishCollection)?.toKtor()
        ?: models.WishCollection(id = wishWishList.wishList as? String)
    // A null or blank id skips the fetch and yields an empty wish list. The card is still built
    // and runWhenDone still runs.
    val wishes = wishCollection.id?.nullIfBlank()?.let { id ->
        repo.wishListRepo.fetchWishesInWishList(
            wishListId = id,
            useCacheFeatureFlag = true,
            limit = WishCollectionViewerVM.NUMBER_OF_WISHES
        ).data?.wishes
    }.orEmpty().map { Wish().fromKtor(it) }
    runWhenDone(fetchAndProcessProducts(wishCollection, wishes, wishes.map { it.productId }))
}

/**
 * Loads the product of a wish that came without one, then rebuilds the list cards that show it.
 */
internal suspend fun fetchWishProduct(wishCollectionsViewerVM: WishCollectionViewerVM, wish: Wish) {
    // A blank product id, or no matching product in the response, returns without touching the
    // wish or the grid.
    val productId = wish.productId.nullIfBlank() ?: return
    val productKtor = wishCollectionsViewerVM.repo.productRepo.fetchProducts(listOf(productId), false)
        .data?.products?.find { it.id.eq(productId) } ?: return
    wish.product = Product().fromKtor(productKtor)
    // The wish's ltk is rebuilt from the new product and then given that product as its only one.
    wish.ltkWithPublisher = wish.toLtkWithProduct().ltk
    wish.ltkWithPublisher?.products = wish.product?.let { listOf(it) }
    // Only cards whose preview wishes contain a wish with this id are rebuilt.
    wishCollectionsViewerVM.gridVM.items.forEach { item ->
        (item as? WishCollectionViewerItemContent)
            ?.takeIf { card -> card.topWishes.any { it.id.eq(wish.id) } }
            ?.buildWishItemContent()
    }
}

/**
 * Gives each preview wish of [wishCollectionItem] its product from the products loaded together
 * into [ltkWithPublisher], then rebuilds the card. Wishes with no loaded product keep theirs.
 */
internal fun fetchProductsForWishesItem(
    wishCollectionsViewerVM: WishCollectionViewerVM,
    wishCollectionItem: WishCollectionViewerItemContent,
    ltkWithPublisher: LtkWithPublisher
) {
    // Products are matched by product id. For example, with three preview wishes and products
    // loaded for two, the third wish keeps its product, and the card is rebuilt once after the
    // loop.
    val products = ltkWithPublisher.products.orEmpty()
    wishCollectionItem.topWishes.forEach { wish ->
        products.find { it.id.eq(wish.productId) }?.let { product ->
            wish.product = product
            wish.ltkWithPublisher = wish.toLtkWithProduct().ltk
            wish.ltkWithPublisher?.products = listOf(product)
        }
    }
    wishCollectionItem.buildWishItemContent()
}
