/*
 * Converts a V3 posts response into the legacy gift-guide payloads. toGiftGuidesReturn turns each
 * post with a non-blank id into a GiftGuide, resolving cover photos, media objects and profiles
 * through id maps built once per call. toGiftGuideProductReturn orders the response products by
 * the first post's product id list and pairs each product with a detail record, found directly or
 * through product references. Lookups skip blank ids and fall back in a fixed order, so missing
 * entries yield empty lists, nulls or id-only records rather than failures. The object keeps no
 * state between calls.
 */
package common.api.giftguides

import models.CoverPhoto
import models.GiftGuide
import models.GiftGuideMeta
import models.GiftGuideProduct
import models.GiftGuideProductDetails
import models.GiftGuideProductReturn
import models.GiftGuidesReturn
import models.MediaObject
import models.PostV3
import models.PostsV3Response
import models.ProductDetail
import models.ProductReference
import models.ProductV3

/**
 * Maps V3 post responses to the legacy v1 gift guide payload shapes.
 */
internal object GiftGuidesV3Mapper {
    /**
     * legacySubtype compares these against lowercased post and query types, so they must stay
     * lowercase to match.
     */
    const val V3_TYPE_GIFT_GUIDE = "gift_guide"
    const val V3_TYPE_PRODUCT_SET = "product_set"

    private const val LEGACY_SUBTYPE_GIFT_GUIDE = "GIFT_GUIDE"
    private const val LEGACY_SUBTYPE_PRODUCT_SET = "PRODUCT_SET"

    fun toGiftGuidesReturn(
        response: PostsV3Response,
        queriedV3PostType: String,
    ): GiftGuidesReturn {
        // Posts with a blank id are dropped, but response.profiles is still passed through
        // unchanged in the result.
        val posts = (response.posts ?: emptyList()).filter { it.id.isNotBlank() }
        val coverById = indexCoverPhotos(response.coverPhotos)
        val mediaById = indexMediaObjects(response.mediaObjects)
        val profiles = response.profiles ?: emptyList()
        // associateBy keeps the last profile when ids repeat.
        val profileById = profiles.associateBy { it.id }

        val giftGuides =
            posts.map { post ->
                val productsCount = post.postProductCount?.toLong() ?: post.postProductIds?.size?.toLong() ?: 0L
                // productsCount prefers postProductCount, then the size of postProductIds, then 0.
                // For example, a null count with three ids gives 3.
                val guide =
                    GiftGuide(
                        collectionId = post.id,
                        profileId = post.profileId,
                        title = post.title,
                        description = post.caption,
                        subtype = legacySubtype(post.type, queriedV3PostType),
                        coverPhotoUrls = coverPhotoUrlsFor(post, coverById, mediaById),
                        productsCount = productsCount,
                    )
                // The profile is set only when one matches; otherwise the GiftGuide keeps whatever
                // its constructor sets.
                guide.apply { profileById[post.profileId]?.let { profile = it } }
            }
        return GiftGuidesReturn(
            giftGuides = giftGuides,
            profiles = response.profiles,
            meta = GiftGuideMeta(next = response.meta?.next),
        )
    }

    fun toGiftGuideProductReturn(response: PostsV3Response): GiftGuideProductReturn {
        val products = orderedPostProducts(response)
        val detailsById = indexProductDetails(response.productDetails)
        val detailIdByRefId = indexProductDetailIdsByReference(response.productReferences)
        val mediaById = indexMediaObjects(response.mediaObjects)

        val legacyProducts = mutableListOf<GiftGuideProduct>()
        val legacyProductDetails = mutableListOf<GiftGuideProductDetails>()

        products.forEach { ltk ->
            val legacyProductId = legacyProductReferenceId(ltk)

            // The detail is resolved once and feeds both the image fallback and the details entry.
            val detail = resolveProductDetail(ltk, detailsById, detailIdByRefId)
            legacyProducts.add(
                GiftGuideProduct(
                    shopProductId = legacyShopProductId(ltk, legacyProductId),
                    productReferenceId = legacyProductId,
                    linkUrl = ltk.linkUrl,
                    imageUrl = legacyProductImageUrl(ltk, mediaById, detail),
                ),
            )
            // Exactly one details entry is added per product, so products and productDetails line
            // up by index. Without a detail, the entry carries only the id.
            legacyProductDetails.add(detail?.toGiftGuideProductDetails(legacyProductId) ?: GiftGuideProductDetails(id = legacyProductId))
        }

        return GiftGuideProductReturn(
            products = legacyProducts,
            productDetails = legacyProductDetails,
            meta = GiftGuideMeta(next = response.meta?.next),
        )
    }

    /**
     * Uses the first post's postProductIds, or the first ltk's when posts is null or empty. For
     * ids [b, x, a] and products a and b, the result is [b, a], with x skipped. If no id matches,
     * or no ids are given, the response order is kept.
     */
    private fun orderedPostProducts(response: PostsV3Response): List<ProductV3> {
        val products = response.products ?: emptyList()
        if (products.isEmpty()) return emptyList()

        val ordered =
            (response.posts?.firstOrNull() ?: response.ltks?.firstOrNull())
                ?.postProductIds
                .orEmpty()
                .filter { it.isNotBlank() }

        if (ordered.isEmpty()) {
            return products
        }

        val productById = products.associateBy { it.id }
        return ordered.mapNotNull { id -> productById[id] }.ifEmpty { products }
    }

    /**
     * Falls back to the V3 id when productRefId is null or blank.
     */
    private fun legacyProductReferenceId(product: ProductV3): String = product.productRefId?.takeIf { it.isNotBlank() } ?: product.id

    /**
     * Returns the first non-blank value among the shop id and the legacy reference id, and
     * otherwise returns the raw V3 id.
     */
    private fun legacyShopProductId(
        product: ProductV3,
        legacyProductId: String,
    ): String =
        product.shopProductId
            ?.takeIf { it.isNotBlank() }
            ?: legacyProductId.takeIf { it.isNotBlank() }
            ?: product.id

    /**
     * Tries the first non-blank imageUrl entry, then the CDN URL of the first media id that
     * resolves, then the detail image. A blank URL from that first resolved media object falls
     * through to the detail image without trying later media ids.
     */
    private fun legacyProductImageUrl(
        product: ProductV3,
        mediaById: Map<String, MediaObject>,
        detail: ProductDetail?,
    ): String? =
        product.imageUrl?.firstOrNull { it.isNotBlank() }
            ?: product.mediaObjectIds.orEmpty().firstNotNullOfOrNull { id ->
                id?.takeIf { it.isNotBlank() }?.let { mediaId ->
                    mediaById[mediaId]?.let { it.mediaCdnUrl }
                }
            }?.takeIf { it.isNotBlank() }
            ?: detail?.imageUrl?.takeIf { it.isNotBlank() }

    /**
     * A non-blank productDetailsId on the product wins; only without one is the reference map
     * consulted via productRefId.
     */
    private fun resolveProductDetail(
        product: ProductV3,
        detailsByProductDetailId: Map<String, ProductDetail>,
        productDetailIdByRefId: Map<String, String>,
    ): ProductDetail? {
        val productRefId = product.productRefId?.takeIf { it.isNotBlank() }

        val productDetailsId =
            product.productDetailsId
                ?.takeIf { it.isNotBlank() }
                ?: productRefId?.let { productDetailIdByRefId[it] }
        return productDetailsId?.let { detailsByProductDetailId[it] }
    }

    /**
     * Null or blank ids are skipped, and toMap keeps the last entry for a repeated id; the other
     * index builders below behave the same way.
     */
    private fun indexProductDetails(productDetails: List<ProductDetail>?): Map<String, ProductDetail> =
        (productDetails ?: emptyList()).mapNotNull { detail ->
            detail.id?.takeIf { it.isNotBlank() }?.let { it to detail }
        }.toMap()

    private fun indexProductDetailIdsByReference(productReferences: List<ProductReference>?): Map<String, String> =
        (productReferences ?: emptyList()).mapNotNull { reference ->
            val referenceId = reference.id?.takeIf { it.isNotBlank() }
            val detailId = reference.productDetailId?.takeIf { it.isNotBlank() }
            // A reference is indexed only when both its id and its detail id are non-blank.
            if (referenceId != null && detailId != null) {
                referenceId to detailId
            } else {
                null
            }
        }.toMap()

    private fun indexCoverPhotos(coverPhotos: List<CoverPhoto>?): Map<String, CoverPhoto> =
        (coverPhotos ?: emptyList()).mapNotNull { photo ->
            photo.id?.takeIf { it.isNotBlank() }?.let { it to photo }
        }.toMap()

    private fun indexMediaObjects(mediaObjects: List<MediaObject>?): Map<String, MediaObject> =
        (mediaObjects ?: emptyList()).mapNotNull { media ->
            media.id?.takeIf { it.isNotBlank() }?.let { it to media }
        }.toMap()

    /**
     * A recognised post type decides the subtype; otherwise the queried type does. For example, a
     * null post type queried as "Product_Set" gives PRODUCT_SET, and a query of "story" gives
     * "STORY".
     */
    private fun legacySubtype(
        postType: String?,
        queriedV3PostType: String,
    ): String {
        val normalized = postType?.lowercase()?.trim()
        return when (normalized) {
            V3_TYPE_GIFT_GUIDE, "gift_guide", "gift-guide" -> LEGACY_SUBTYPE_GIFT_GUIDE
            V3_TYPE_PRODUCT_SET, "product_set", "product-set", "productset" -> LEGACY_SUBTYPE_PRODUCT_SET
            else -> {
                when (queriedV3PostType.lowercase()) {
                    V3_TYPE_GIFT_GUIDE -> LEGACY_SUBTYPE_GIFT_GUIDE
                    V3_TYPE_PRODUCT_SET -> LEGACY_SUBTYPE_PRODUCT_SET
                    else -> queriedV3PostType.uppercase()
                }
            }
        }
    }

    /**
     * Cover photo URLs come first, and media object URLs are used only when no cover URL resolved.
     * The hero image is appended when it is absent, and distinct removes repeats, so covers [u1,
     * u1] with hero u1 give [u1].
     */
    private fun coverPhotoUrlsFor(
        post: PostV3,
        coverById: Map<String, CoverPhoto>,
        mediaById: Map<String, MediaObject>,
    ): List<String> {
        val urls = mutableListOf<String>()
        post.coverPhotoIds.orEmpty().forEach { id ->
            id?.takeIf { it.isNotBlank() }?.let { coverById[it]?.mediaCdnUrl }
                ?.takeIf { it.isNotBlank() }
                ?.let { urls.add(it) }
        }
        if (urls.isEmpty()) {
            post.mediaObjectIds.orEmpty().forEach { id ->
                id?.takeIf { it.isNotBlank() }?.let { mediaById[it]?.mediaCdnUrl }
                    ?.takeIf { it.isNotBlank() }
                    ?.let { urls.add(it) }
            }
        }
        post.heroImage?.takeIf { it.isNotBlank() }?.let { hero ->
            if (urls.isEmpty() || !urls.contains(hero)) {
                urls.add(hero)
            }
        }
        return urls.distinct()
    }

    /**
     * The id is the legacy reference id, not the detail's own id. Both price fields come from the
     * same price, which becomes 0.0 when null.
     */
    private fun ProductDetail.toGiftGuideProductDetails(legacyProductId: String): GiftGuideProductDetails =
        GiftGuideProductDetails(
            id = legacyProductId,
            name = name,
            advertiserName = advertiserName,
            advertiserParentId = advertiserParentId,
            price = price?.toDouble() ?: 0.0,
            localPrice = price?.toDouble() ?: 0.0,
        )
}
