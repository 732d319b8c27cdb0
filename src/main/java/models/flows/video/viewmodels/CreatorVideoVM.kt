/*
 * Holds the state of one creator video: the serializable post, profile and optional media object,
 * plus observable flows for playback, products, wishes, carousel visibility, product details,
 * subtitle and repost info. Each flow is changed only through its update or set method and is
 * exposed read-only. updateWishes links wishes only to products already held, so call
 * updateProducts first.
 */
package models.flows.video.viewmodels

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import models.MediaObject
import models.PostV3
import models.Product
import models.ProductDetails
import models.Profile
import models.Wish

@Serializable
class CreatorVideoVM(
    val post: PostV3 = PostV3(),
    val profile: Profile = Profile(),
    val mediaObject: MediaObject? = null
) {
    /**
     * Transient flows are left out of serialization, so a decoded instance starts with these
     * defaults.
     */
    @Transient private val _isPlaying = MutableStateFlow(false)
    @Transient val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    @Transient private val _products = MutableStateFlow<List<Product>>(emptyList())
    @Transient val products: StateFlow<List<Product>> = _products.asStateFlow()

    @Transient private val _wishes = MutableStateFlow<List<Wish>>(emptyList())
    @Transient val wishes: StateFlow<List<Wish>> = _wishes.asStateFlow()

    @Transient private val _showProductCarousel = MutableStateFlow(false)
    @Transient val showProductCarousel: StateFlow<Boolean> = _showProductCarousel.asStateFlow()

    @Transient private val _productDetailsById = MutableStateFlow<Map<String, ProductDetails>>(emptyMap())
    @Transient val productDetailsById: StateFlow<Map<String, ProductDetails>> = _productDetailsById.asStateFlow()

    @Transient private val _subtitle = MutableStateFlow("")
    @Transient val subtitle: StateFlow<String> = _subtitle.asStateFlow()

    @Transient private val _repostedBy = MutableStateFlow("")
    @Transient val repostedBy: StateFlow<String> = _repostedBy.asStateFlow()

    @Transient private val _repostedAt = MutableStateFlow("")
    @Transient val repostedAt: StateFlow<String> = _repostedAt.asStateFlow()

    /**
     * A plain var, so changing it emits nothing to observers.
     */
    var commentCount: Int? = null

    fun updateIsPlaying(value: Boolean) { _isPlaying.value = value }
    fun updateProducts(value: List<Product>) { _products.value = value }

    // Links each product to its first non-removed wish, and back.
    fun updateWishes(value: List<Wish>) {
        // Assigned before the loop so the lookup reads the new list.
        _wishes.value = value
        _products.value.forEach { product ->
            val wish = _wishes.value.firstOrNull { it.productId == product.id && !it.removed }
            // Products with no match get null, which clears any earlier link. These are in-place
            // changes, so the products flow emits nothing new.
            product.wish = wish
            wish?.product = product
        }
    }
    fun updateShowProductCarousel(value: Boolean) { _showProductCarousel.value = value }
    fun updateProductDetailsById(value: Map<String, ProductDetails>) { _productDetailsById.value = value }

    fun setSubtitle(subtitle: String) { _subtitle.value = subtitle }
    fun setRepostedBy(repostedBy: String) { _repostedBy.value = repostedBy }
    fun setRepostedAt(repostedAt: String) { _repostedAt.value = repostedAt }

    /** The post's hero image, else the video's first thumbnail; blank ones count as missing. */
    val videoThumbnailUrl: String?
        get() = post.heroImage?.takeIf { it.isNotBlank() }
            ?: mediaObject?.thumbnails?.firstOrNull()?.mediaCdnUrl?.takeIf { it.isNotBlank() }
}
