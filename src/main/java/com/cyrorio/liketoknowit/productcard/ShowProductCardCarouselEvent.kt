package com.cyrorio.liketoknowit.productcard

import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * Bus event: show the product card carousel over [products], opened at [productId]. [source]
 * says which list it came from (0 a post or feed, 2 a list). For a list, [collection] is that
 * list, [isThisASharedCollection] whether another user shared it, [wishes] its wishes, and
 * [onRemoveWishFromCollection] removes a wish from it.
 */
class ShowProductCardCarouselEvent @JvmOverloads constructor(
    val products: Products,
    val productId: String,
    val ltksWithProduct: List<LtkWithProduct>,
    val source: Int = 0,
    val isThisASharedCollection: Boolean = false,
    val collection: WishCollection? = null,
    val wishes: List<Wish>? = null,
    val onRemoveWishFromCollection: ((Wish) -> Unit)? = null,
    val showComboToast: Boolean = true,
)
