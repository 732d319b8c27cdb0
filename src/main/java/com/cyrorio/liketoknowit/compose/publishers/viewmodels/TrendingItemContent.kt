/*
 * Renders one row of a lazy list of trending entries. For each index, it finds the entry's product
 * in the shared TrendingLookups maps and builds a resolved Product copy plus an LtkWithPublisher
 * for the entry's post, caching both with remember slots so they are rebuilt only when their
 * inputs change. It passes them to RenderTrendingProduct, and renders nothing inside the group
 * when the entry's product id has no match.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publisher_flow.createpost.ProductReference
import com.cyrorio.liketoknowit.publisher_flow.createpost.ResponseMediaObject
import com.cyrorio.liketoknowit.publisher_flow.createpost.Thumbnail
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher

import models.ProductDetails

class TrendingItemContent(
    private val items: List<TrendingEntry>,
    private val lookups: TrendingLookups,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // The parameters are copied into vars because params gains change bits below before it
        // decides whether the body runs.
        var resolvedComposer = composer
        var params = changed
        androidx.compose.runtime.sourceInformation(resolvedComposer,"CN(it)214@10668L26:LazyDsl.kt#428nma")
        // When bits 0x6 are unset, the itemScope change state is unknown and is filled in: 0x4 if
        // the composer reports it changed, otherwise 0x2.
        if (params and 0x6 == 0) {
            params = params or if (resolvedComposer.changed(itemScope)) 0x4 else 0x2
        }
        // Bits 0x30 do the same for index: 0x20 if changed, 0x10 if not.
        if (params and 0x30 == 0) {
            params = params or if (resolvedComposer.changed(index)) 0x20 else 0x10
        }
        // The body runs unless the bits under mask 0x93 read exactly 0x92. Bit 0x1 is passed
        // separately to shouldExecute.
        if (resolvedComposer.shouldExecute(params and 0x93 != 0x92, params and 0x1)) {
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(2039820996, params, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            val currentIndex = index
            // get throws if index is outside items, so the list must match the item count the lazy
            // list was given.
            val currentEntry = items.get(index) as TrendingEntry
            resolvedComposer.startReplaceGroup(342960344)
            androidx.compose.runtime.sourceInformation(resolvedComposer,"CN(currentIndex,entry)*894@47837L1213,916@49087L1111:CreatorShopScreen.kt#g7qe2r")
            val currentPost = currentEntry.post
            val currentProductId = currentEntry.productId
            // A missing or unknown productId gives null here, which leads to the empty branch at
            // 103.
            val matchingProduct = lookups.getProductsById()[currentProductId] as Product?
            val currentCdnUrl = currentEntry.imageUrl
            androidx.compose.runtime.sourceInformationMarkerStart(resolvedComposer, -1928587077, "CC(remember):CreatorShopScreen.kt#9igjgp")
            // These keys cover only the product, the lookups and the image URL. The other entry
            // fields read inside the block do not invalidate the cached value.
            val productChanged = resolvedComposer.changed(matchingProduct) or resolvedComposer.changed(lookups) or resolvedComposer.changed(currentCdnUrl)
            var resolvedProduct = resolvedComposer.rememberedValue()
            // Composer.Empty marks the first composition, when nothing has been stored yet.
            if (productChanged || resolvedProduct === androidx.compose.runtime.Composer.Companion.Empty) {
                // The details chain is product → reference id → ProductReference → detail id →
                // ProductDetails. Any missing link leaves details null.
                resolvedProduct = matchingProduct?.let { product ->
                    val ref = lookups.getProductRefsById().get(product.getProductReferenceId()) as ProductReference?
                    val id = ref?.getProductDetailId()
                    val details = if (id != null) lookups.getProductDetailsById().get(id) as ProductDetails? else null
                    // The copy is modified so the Product held in the lookups map is not changed.
                    val copyResolved = product.copy()
                    copyResolved.setProductDetails(details)
                    copyResolved.setProductDetailsId(if (ref != null) ref.getProductDetailId() else null)
                    copyResolved.setImageUrl(currentEntry.imageUrl)
                    copyResolved.setWish(product.getWish())
                    copyResolved.setRetailerId(product.getRetailerId())
                    // Falls back from the product's retailer name to the advertiser name, the first retailer's name,
                    // the details' name and finally an empty string
                    val retailerDisplayName: String = product.getRetailerDisplayName()?.takeIf { name -> name.isNotBlank() }
                        ?: details?.getAdvertiserName()?.takeIf { name -> name.isNotBlank() }
                        ?: details?.getRetailers()?.firstOrNull()?.displayName
                        ?: details?.getName()?.takeIf { name -> name.isNotBlank() }
                        ?: ""
                    copyResolved.setRetailerDisplayName(retailerDisplayName)
                    copyResolved
                }
                resolvedComposer.updateRememberedValue(resolvedProduct)
            }
            val rememberedProduct = resolvedProduct as Product?
            androidx.compose.runtime.sourceInformationMarkerEnd(resolvedComposer)
            androidx.compose.runtime.sourceInformationMarkerStart(resolvedComposer, -1928547179, "CC(remember):CreatorShopScreen.kt#9igjgp")
            // The cached post object depends on the post, the matched product and the lookups. A
            // change to only the image URL keeps the previous LtkWithPublisher.
            val ltkChanged = resolvedComposer.changed(currentPost) or resolvedComposer.changed(matchingProduct) or resolvedComposer.changed(lookups)
            var currentLtkWithPublisher = resolvedComposer.rememberedValue()
            if (ltkChanged || currentLtkWithPublisher === androidx.compose.runtime.Composer.Companion.Empty) {
                // A post without a profile id, or an id absent from profilesById, leaves the
                // publisher null.
                val currentProfile = currentPost?.getProfileId()?.let { lookups.getProfilesById().get(it) } as ProfileLegacy?
                val currentMediaObject = matchingProduct?.getMediaObjectIds()?.firstOrNull()?.let { lookups.getMediaObjectsById().get(it) } as ResponseMediaObject?
                val cdnUrl: String? = currentPost?.getCoverPhotoIds()?.firstOrNull()
                    ?.let { lookups.getCoverPhotosById().get(it) as Thumbnail? }
                    ?.mediaCdnUrl
                // With no post, id falls back to an empty string and every other post-derived
                // field is null.
                val ltk = Ltk(
                    id = currentPost?.getId() ?: "",
                    profileId = currentPost?.getProfileId(),
                    caption = currentPost?.getCaption(),
                    title = currentPost?.getTitle(),
                    cdnURL = cdnUrl,
                    urlNameworkSearch = currentPost?.getShareUrl(),
                    published_at = currentPost?.getPublishedAt(),
                    postProducts = currentPost?.getPostProductIds(),
                    mediaId = if (currentMediaObject?.getType() == "video") currentPost?.getMediaObjectIds()?.firstOrNull() else null
                )
                // Publisher is built only when a profile was found.
                val profile = if (currentProfile != null) Publisher(currentProfile) else null
                currentLtkWithPublisher = LtkWithPublisher(ltk, profile)
                resolvedComposer.updateRememberedValue(currentLtkWithPublisher)
            }
            // The cast holds because the slot is filled with an LtkWithPublisher whenever it was
            // empty or its keys changed.
            val ltkWithPublisher = currentLtkWithPublisher as LtkWithPublisher
            androidx.compose.runtime.sourceInformationMarkerEnd(resolvedComposer)
            // Each branch opens its own group key, so switching between a missing and a present
            // product replaces the group's content.
            if (rememberedProduct == null) {
                resolvedComposer.startReplaceGroup(345681894)
            } else {
                resolvedComposer.startReplaceGroup(345681895)
                androidx.compose.runtime.sourceInformation(resolvedComposer,"*939@50252L57")
                // The mask passes index's change bits on as the first argument's bits. For
                // example, params 0x20 gives (0x20 shr 3) and 0xe = 0x4.
                RenderTrendingProduct(currentIndex, rememberedProduct, ltkWithPublisher, resolvedComposer, ((params and 0x7e) shr 3) and 0xe)
            }
            // This closes the branch group. The next call closes the outer group opened at 43, so
            // both must stay paired with their starts.
            resolvedComposer.endReplaceGroup()
            resolvedComposer.endReplaceGroup()
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventEnd()
            }
        } else {
            // When nothing changed, the previous content of this row is kept as is.
            resolvedComposer.skipToGroupEnd()
        }
    }
}
