/*
 * Resolves a wish and its wish list for the collection viewer and passes both to a callback. Each
 * part is either used as an already-loaded object or fetched by id on the IO dispatcher. The wish
 * list is resolved first, because a wish given as an object needs the list's collection to process
 * its product. The function returns only after runWhenDone has been called.
 */
package com.cyrorio.liketoknowit.compose.wishcollection.viewmodels

import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import common.extensions.KotlinExtensions.nullIfBlank
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun WishCollectionViewerVM.loadWishAndWishList(
    wishWishList: WishCollectionRepository.WishWishList,
    runWhenDone: (wish: Wish?, wishList: WishCollectionViewerItemContent?) -> Unit
) = coroutineScope {
    // The outer suspension keeps the function from returning until the launched child has called
    // runWhenDone and resumed it.
    suspendCoroutine<Unit> { overallCont ->
        launch {
            // Content already of the viewer type is used as is; any other value is treated as an
            // id to load.
            val wishList = suspendCoroutine<WishCollectionViewerItemContent?> { continuation ->
                when (val content = wishWishList.wishList) {
                    is WishCollectionViewerItemContent ->
                        continuation.resume(content)
                    else -> launch(Dispatchers.IO) {
                        // A non-String or blank value gives null, which skips the by-id fetch.
                        val wishListId = (wishWishList.wishList as? String)?.nullIfBlank()
                        if (wishListId != null) {
                            // A non-null return from fetchWishList skips the fallback, and its
                            // callback is left to resume; a null return falls through to loading
                            // the collection's wishes.
                            if (fetchWishList(wishListId) { wishList ->
                                    continuation.resume(wishList)
                                } != null) {
                                return@launch
                            }
                        }

                        // Fall back to loading the wishes of the collection.
                        fetchWishesInWishCollection(this, wishWishList) { wishList ->
                            continuation.resume(wishList)
                        }
                    }
                }
            }

            // Runs only after the wish list has resumed, so wishList is available to the object
            // branch below.
            val wish = suspendCoroutine<Wish?> { continuation ->
                val wishId = (wishWishList.wish as? String)?.nullIfBlank()
                if (wishId != null) {
                    launch(Dispatchers.IO) {
                        fetchWish(this, wishId) { wish ->
                            continuation.resume(wish)
                        }
                    }
                } else {
                    val wishFlatten = wishWishList.wish as? Wish
                    if (wishFlatten == null) {
                        // Neither an id nor a Wish object was given, so the wish resolves to null.
                        continuation.resume(null)
                    } else {
                        launch {
                            // When no collection is loaded, a default-constructed
                            // models.WishCollection() is passed instead.
                            val wishCollection = wishList?.wishCollection?.value?.toKtor()
                                ?: models.WishCollection()
                            fetchAndProcessProducts(
                                wishCollection,
                                listOf(wishFlatten),
                                listOf(wishFlatten.productId)
                            )

                            // Resumes only after fetchAndProcessProducts has returned, so the
                            // products are processed before the callback runs.
                            continuation.resume(wishFlatten)
                        }
                    }
                }
            }

            runWhenDone(wish, wishList)
            overallCont.resume(Unit)
        }
    }
}
