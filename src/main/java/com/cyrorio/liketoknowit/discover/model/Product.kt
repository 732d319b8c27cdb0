/*
 * Models a shoppable product as the app holds it, whether it comes from Gson parsing, the network
 * models, a post, a search hit or a gift guide, and converts back to the network model through
 * toKtor. The wish and loaded details sit in Compose state so that screens reading them recompose
 * when they change. getProductDetails and fetchProductDetails load details in batches and store
 * the first match on the product. The top-level extensions choose and merge display images and
 * shop links between two copies of a product; they read details without snapshot observation so
 * that callers outside composition do not subscribe.
 */
package com.cyrorio.liketoknowit.discover.model

import androidx.compose.runtime.mutableStateOf
import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.ltkviewer.ProductReviews
import com.cyrorio.liketoknowit.productcard.model.ProductDetailsList
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import common.extensions.KotlinExtensions.getString
import common.extensions.KotlinExtensions.toDoubleOrZero
import common.getFormat
import java.io.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import models.GiftGuide
import models.GiftGuideProductDetails
import models.GiftGuideProductPriceHistory
import models.PostProduct
import models.ProductDetail
import models.ProductDetails
import models.ResponseMediaObject
import models.searchservice.product.SearchProduct
import androidx.compose.runtime.snapshots.Snapshot

/**
 * Every constructor parameter defaults, so Product() builds an empty instance, which
 * fromGiftGuideProduct and the fromKtor mappers then fill in; id defaults to an empty string
 * rather than null.
 */
data class Product(
    @SerializedName("id")
    var id: String = "",

    @SerializedName("image_url")
    var _imageUrl: String? = null,

    @SerializedName(value = "hyperlink", alternate = ["link_url"])
    var hyperlink: String? = null,

    @SerializedName("links")
    var links: Links? = null,

    @SerializedName("ltk_id")
    var ltkId: String? = null,

    @SerializedName("product_details_id")
    var productDetailsId: String? = null,

    @SerializedName("product_reference_id")
    var productReferenceId: String? = null,

    @SerializedName("media_object_ids")
    var mediaObjectIds: ArrayList<String> = ArrayList(),

    @SerializedName("catalog_retailer_product_id")
    var catalogRetailerProductId: String = "",

    @SerializedName("content_source_id")
    var contentSourceId: String? = null
) : Serializable, Comparable<Product> {

    /**
     * retailerId, retailerDisplayName and matching live in the class body, so the data-class copy,
     * toString and componentN functions ignore them, although Gson still fills them from JSON.
     */
    @SerializedName("retailer_id")
    var retailerId: String? = null

    @SerializedName("retailer_display_name")
    var retailerDisplayName: String? = null

    @SerializedName("matching")
    var matching: String? = null

    // Wish and ProductDetails use Compose state so that the UI recomposes
    // when they change.
    // Accessing productDetails inside a @Composable or remember {} read-registers
    // the observer automatically, so no extra observeAsState needed.
    @Transient
    private val wishState = mutableStateOf<Wish?>(null)
    /**
     * Reads and writes go through wishState, so a composable that reads wish recomposes whenever
     * it is replaced; the field is transient, so Gson and Java serialization skip it.
     */
    var wish: Wish?
        get() = wishState.value
        set(value) { wishState.value = value }

    /**
     * A wish marked removed counts as not wished, so a product keeps its Wish object after removal
     * but reports false here.
     */
    val isWishedFor: Boolean
        get() = wish != null && !wish!!.removed

    /** The same as [isWishedFor]; callers use both forms. */
    @JvmName("isWishedForNow")
    fun isWishedFor(): Boolean = isWishedFor

    @Transient
    private val productDetailsState = mutableStateOf<ProductDetails?>(null)
    /**
     * Backed by productDetailsState in the same way as wish; the extensions below read it through
     * readProductDetailsSafe when no recomposition should be triggered.
     */
    var productDetails: ProductDetails?
        get() = productDetailsState.value
        set(value) { productDetailsState.value = value }

    var productReviews: ProductReviews? = null

    var isGiftGuideProduct : Boolean = false

    /**
     * Alias over _imageUrl, the field Gson fills from "image_url"; the extensions below compare
     * and rewrite this value.
     */
    var imageUrl: String?
        get() = _imageUrl
        set(value) { _imageUrl = value }

    /**
     * A product as a deal shows it: its [imageUrl], the post it was shared in ([contentId], the
     * LTK's id) and its details' id.
     */
    constructor(id: String, imageUrl: String?, contentId: String?, productDetailsId: String?) :
        this(id = id, _imageUrl = imageUrl, ltkId = contentId, productDetailsId = productDetailsId)

    /**
     * Mutates this instance in place and returns it for chaining; a null source leaves every field
     * untouched. A wish is copied only when it is not removed and has a non-blank productId,
     * otherwise wish becomes null.
     */
    fun fromKtor(from: models.Product?): Product {
        from?.let {

            this.id = it.id ?: ""
            this.imageUrl = it.imageUrl
            this.hyperlink = it.hyperlink
            this.links = Links.fromKtor(it.links)
            this.ltkId = it.ltkId
            this.productReferenceId = it.productRefId
            this.productDetailsId = it.productDetailsId
            this.retailerId = it.retailerId
            this.retailerDisplayName = it.retailerDisplayName
            this.matching = it.matching
            this.wish = it.wish?.takeIf { w -> !w.removed && w.productId.isNotBlank() }?.let { w ->
                Wish().apply {
                    id = w.id
                    ltkId = w.ltkId
                    productId = w.productId
                    productDetailsId = w.productDetailsId
                    retailerId = w.retailerId
                    pricePercentChange = w.pricePercentChange
                    currency = w.currency
                    currentPrice = w.currentPrice
                    previousPrice = w.previousPrice
                    dateWishedFor = w.dateWishedFor
                    dateWishUpdated = w.dateWishUpdated
                    removed = w.removed
                }
            }
        }
        return this
    }

    /**
     * Builds a product from a post entry: the image comes from the media object whose id matches
     * the post's first media id, and the details id comes from the separate details argument.
     * links and wish are not touched, and a null post leaves this instance unchanged.
     */
    fun fromKtor(from: PostProduct?, productDetails : ProductDetail?, mediaObjects : List<ResponseMediaObject>?): Product {
        from?.let {

            // Only index 0 of mediaObjectIds is compared, so a post with no media ids gives a null
            // image.
            val listOfMedia = mediaObjects?.find { mediaObject ->
                mediaObject.id.eq(from.mediaObjectIds?.getOrNull(0), false)
            }
            this.id = it.id ?: ""
            this.imageUrl = listOfMedia?.mediaCdnUrl
            this.hyperlink = it.linkUrl
            this.ltkId = it.postId
            this.productDetailsId = productDetails?.id
            this.retailerId = it.retailerId
            this.retailerDisplayName = it.retailerDisplayName
            this.matching = it.matchType
        }
        return this
    }

    /**
     * Inverse of the first fromKtor, but the wish is copied whatever its removed flag is, so a
     * removed wish survives the round trip.
     */
    fun toKtor(): models.Product {
        return models.Product(
            id = id,
            imageUrl = imageUrl,
            hyperlink = hyperlink,
            links = links?.let {
                models.Links(
                    gsAnonWeb = it.gsAnonWeb,
                    gsEmail = it.gsEmail,
                    gsWeb = it.gsWeb,
                    ltkEmail = it.ltkEmail,
                    ltkWeb = it.ltkWeb,
                    tailoredEmail = it.tailoredEmail,
                    androidConsumerApp = it.androidConsumerApp,
                    androidConsumerAppScreenshots = it.androidConsumerAppScreenshots
                )
            },
            ltkId = ltkId,
            productRefId = productReferenceId,
            productDetailsId = productDetailsId,
            retailerId = retailerId,
            retailerDisplayName = retailerDisplayName,
            matching = matching,
        )
            .apply { this.wish = this@Product.wish?.let { w->
                models.Wish(
                    id = w.id,
                    ltkId = w.ltkId,
                    productId = w.productId,
                    productDetailsId = w.productDetailsId,
                    retailerId = w.retailerId,
                    pricePercentChange = w.pricePercentChange,
                    currency = w.currency,
                    currentPrice = w.currentPrice,
                    previousPrice = w.previousPrice,
                    dateWishedFor = w.dateWishedFor,
                    dateWishUpdated = w.dateWishUpdated,
                    removed = w.removed
                )
            } }
    }

    companion object {
        /**
         * Parses a JSON object holding a "product_details" array and an optional "price_histories"
         * array, pairing each details entry with the history of the same id. For example, details
         * id "a" with histories for "a" and "b" gets history "a"; a details entry with no matching
         * history gets an empty object. Returns an empty list when the key is absent; a root or
         * element that is not the expected object or array type makes the cast throw.
         */
        fun processProductDetails(detailsString: String): List<ProductDetails> {
            val list = ArrayList<ProductDetails>()
            val json = getFormat().parseToJsonElement(detailsString) as JsonObject
            if (json.containsKey("product_details")) {
                (json["product_details"] as JsonArray).forEach { element ->
                    val details = element as JsonObject
                    val detailsId = details.getString("id")
                    var priceHistory = getFormat().parseToJsonElement("{}") as JsonObject
                    if (json.containsKey("price_histories")) {
                        // Match the price history entry with the same id
                        (json["price_histories"] as JsonArray).find { history ->
                            (history as JsonObject).getString("id") == detailsId
                        }?.let { history ->
                            priceHistory = history as JsonObject
                        }
                    }
                    list.add(ProductDetails.fromJsonObject(details, priceHistory))
                }
            }
            return list
        }

        /**
         * Builds a product from a search hit, with an empty id when the hit is null. With
         * getDetails set, the details are fetched with force, so the call suspends until the
         * network request finishes.
         */
        suspend fun fromKtor(from: SearchProduct?, getDetails: Boolean = false): Product {
            val product =  Product(
                id = from?.id ?: "",
                _imageUrl = from?.imageUrl,
                ltkId = from?.ltkId,
                productDetailsId = from?.productDetailsId,
            )
            if (getDetails) {
                product.getProductDetails(true)
            }
            return product
        }
    }

    /**
     * Fetches details for the given ids in sequential requests of at most 50 ids and passes all
     * results to runWhenDone once at the end. For example, 120 ids make three requests of 50, 50
     * and 20. An empty list calls back at once with an empty list, and no request is made.
     */
    suspend fun fetchProductDetails(productDetailsIds: List<String>, runWhenDone: (List<ProductDetails>) -> Unit){
        if (productDetailsIds.isEmpty()) {
            runWhenDone(listOf())
            return
        }
        val newProductDetails = ArrayList<ProductDetails>()

        // Fetch in chunks of 50 ids
        val idsToFetch = productDetailsIds.chunked(50).toMutableList()
        while(idsToFetch.isNotEmpty()){
            // The request uses idsToFetch[0], and removeFirst below advances the loop, so each
            // chunk is requested exactly once in order.
            val responseString = common.api.Product().fetchProductDetails(idsToFetch[0], IsFeatureFlag.useNetworkCache())
            // A chunk whose response fails to parse adds nothing, while the other chunks still
            // contribute; an exception thrown by the request itself is not caught here and reaches
            // the caller.
            val responseClass = try {
                GsonRs.gsonRs.fromJson(responseString, ProductDetailsList::class.java)
            } catch (e: Exception) {
                // An unparseable response is skipped.
                null
            }
            responseClass?.mergePriceHistory()
            responseClass?.productDetails?.forEach { details ->
                newProductDetails.add(details.toNewProductDetails())
            }
            idsToFetch.removeFirst()
        }
        runWhenDone(newProductDetails)
    }

    /**
     * Returns without calling whenDone when there is no details id. When details are already
     * loaded and force is false, it calls whenDone without fetching. Otherwise it fetches the
     * single id and then calls whenDone, also after an exception.
     */
    suspend fun getProductDetails(force : Boolean = false, whenDone: (() -> Unit)? = null) {
        val detailsId = this.productDetailsId ?: return
        if (this.productDetails != null && !force) {
            whenDone?.invoke()
            return
        }
        try {
            // runWhenDone runs inside fetchProductDetails before it returns, so productDetails and
            // imageUrl are set before whenDone is invoked; imageUrl is replaced with the details'
            // image, which is null when no details came back.
            fetchProductDetails(listOf(detailsId)) { newDetails ->
                this.productDetails = newDetails.firstOrNull()
                this.imageUrl = this.productDetails?.imageUrl
            }
            whenDone?.invoke()
        } catch (e: Exception) {
            // Do nothing.
            // We will technically not know which IDs were bad.
            whenDone?.invoke()
        }
    }

    /**
     * Compares the identifying strings, the loaded details id, the wish state and the reviews id
     * with eq; anything other than a Product gives false. equals delegates here.
     */
    fun deepEquals(other: Any?) : Boolean {
        val copy = if (other is Product) other
        else return false
        return this.id.eq(copy.id, true) &&
                this.imageUrl.eq(copy.imageUrl, true) &&
                this.hyperlink.eq(copy.hyperlink, true) &&
                this.ltkId.eq(copy.ltkId, true) &&
                this.productDetailsId.eq(copy.productDetailsId, true) &&
                this.productDetails?.id.eq(copy.productDetails?.id, true) &&
                this.isWishedFor == copy.isWishedFor &&
                this.productReviews?.id.eq(copy.productReviews?.id, true)
    }

    /**
     * Combines the gift guide's parallel lists at one index into a product. An out-of-range index
     * on products, or any other exception, gives null. Missing details fall back to an empty
     * GiftGuideProductDetails.
     */
    fun fromGiftGuideProduct(giftGuide: GiftGuide, index : Int) : Product? {
        return try {
            val giftGuideProduct = giftGuide.products[index]

            val productDetails = try {
                giftGuide.productDetails[index]
            } catch (e: Exception) {
                GiftGuideProductDetails()
            }

            val priceHistory = try {
                // A price history whose currentPrice is -1.0, or one missing at this index, is
                // replaced by one whose current and previous prices both equal the details price.
                if (giftGuide.productPriceHistory[index].currentPrice != -1.0) {
                    giftGuide.productPriceHistory[index]
                } else {
                    GiftGuideProductPriceHistory().apply {
                        currentPrice = productDetails.price
                        previousPrice = productDetails.price
                    }
                }
            } catch (e: Exception) {
                GiftGuideProductPriceHistory().apply {
                    currentPrice = productDetails.price
                    previousPrice = productDetails.price
                }
            }

            Product().apply {
                // For example, a blank shopProductId with productReferenceId "r1" gives id "r1";
                // when both are blank or null, the id is empty.
                id = giftGuideProduct.shopProductId?.takeIf { it.isNotBlank() }
                    ?: giftGuideProduct.productReferenceId?.takeIf { it.isNotBlank() }
                            ?: ""
                // The catalog retailer entry at the same index supplies the image only when the
                // product's own imageUrl is blank; if neither has an image, imageUrl stays null.
                imageUrl = giftGuideProduct.imageUrl?.takeIf { it.isNotBlank() }
                    ?: giftGuide.catalogRetailer.getOrNull(index)?.imageUrl?.takeIf { it.isNotBlank() }
                hyperlink = giftGuideProduct.linkUrl
                links = Links()
                ltkId =  giftGuide.collectionId
                productDetailsId = productDetails.id
                this.productDetails =
                    ProductDetails.fromGiftGuide(productDetails, priceHistory)
                isGiftGuideProduct = true
            }
        } catch (e: Exception) {
            null
        }
    }

    // hasDetails reports whether the loaded details have a name and a positive price;
    // detailsDebugSummary describes the ids and loaded price fields.
    fun hasDetails(): Boolean {
        // Needs a non-blank name and at least one positive price among six fields, with null or
        // unparseable values counted as zero. For example, a price of 0.0 with a minSalePrice of
        // "12.5" returns true.
        val pd = productDetails ?: return false
        if (pd.name.isNullOrBlank()) return false
        if ((pd.price ?: 0.0) > 0.0) return true
        if ((pd.localPrice ?: 0.0) > 0.0) return true
        if (pd.minPrice.toDoubleOrZero() > 0.0) return true
        if (pd.minSalePrice.toDoubleOrZero() > 0.0) return true
        if ((pd.currentPrice ?: 0.0) > 0.0) return true
        if ((pd.previousPrice ?: 0.0) > 0.0) return true
        return false
    }

    /**
     * The details fields are appended only when details are loaded; otherwise the string ends
     * after hasDetailsObj=false.
     */
    fun detailsDebugSummary(): String {
        val pd = productDetails
        return "id=$id, detailsId=$productDetailsId, referenceId=$productReferenceId, " +
                "hasDetailsObj=${pd != null}" +
                (if (pd != null)
                    ", name=${pd.name}, price=${pd.price}, localPrice=${pd.localPrice}, " +
                            "minPrice=${pd.minPrice}, minSalePrice=${pd.minSalePrice}, " +
                            "currentPrice=${pd.currentPrice}, previousPrice=${pd.previousPrice}, " +
                            "pricePercentChange=${pd.pricePercentChange}"
                else "")
    }

    /**
     * Only two wished products are ordered, by their wishes; any pair where either is not wished
     * compares as 0, so a sort keeps such items in their existing order.
     */
    override operator fun compareTo(other: Product): Int =
        if (other.isWishedFor && this.isWishedFor) this.wish!!.compareTo(other.wish!!)
        else 0

    override fun equals(other: Any?): Boolean =
        (other is Product && this.deepEquals(other))

    /**
     * Each string is lowercased before hashing, so values that differ only in case hash alike;
     * reviews are not part of the hash.
     */
    override fun hashCode(): Int {
        var result = isWishedFor.hashCode()
        result = 31 * result + (productDetails?.id?.lowercase()?.hashCode() ?: 0)
        result = 31 * result + id.lowercase().hashCode()
        result = 31 * result + (imageUrl?.lowercase()?.hashCode() ?: 0)
        result = 31 * result + (hyperlink?.lowercase()?.hashCode() ?: 0)
        result = 31 * result + (ltkId?.lowercase()?.hashCode() ?: 0)
        result = 31 * result + (productDetailsId?.lowercase()?.hashCode() ?: 0)
        return result
    }

    /** The shop link that already carries the creator's commission, when the server sends one. */
    @SerializedName("commissioned_url")
    var commissionedUrl: String? = null

    /** The retailer link a commission can still be applied to, when the server sends one. */
    @SerializedName("commissionable_url")
    var commissionableUrl: String? = null

}

/**
 * Prefix that catalogProductImageUrl joins with a details id to form a catalog thumbnail URL.
 */
private const val CATALOG_PRODUCT_IMAGE_URL_PREFIX = "https://images.catalog.example/img?v=1&p="

/** Reads [productDetails] without snapshot read observation; null when the read is not allowed. */
fun Product.readProductDetailsSafe(): ProductDetails? {
    return try {
        // Reading without observation keeps a composable or snapshot observer calling this from
        // subscribing to productDetails changes.
        Snapshot.withoutReadObservation {
            productDetails
        }
    } catch (_: IllegalStateException) {
        null
    }
}

/** Catalog thumbnail URL built from the product details id. */
fun Product.catalogProductImageUrl(): String? =
    productDetailsId?.takeIf { it.isNotBlank() }
        ?.let { "$CATALOG_PRODUCT_IMAGE_URL_PREFIX$it" }
        ?: readProductDetailsSafe()?.id
            ?.takeIf { it.isNotBlank() }
            ?.let { "$CATALOG_PRODUCT_IMAGE_URL_PREFIX$it" }

/**
 * Prefer real product photo: API [imageUrl], then [ProductDetails.imageUrl], then catalog thumb.
 */
fun Product.effectiveDisplayImageUrl(): String? {
    val top = imageUrl?.trim()?.takeIf { it.isNotEmpty() }
    val detailsPhoto = readProductDetailsSafe()?.imageUrl?.trim()?.takeIf { it.isNotEmpty() }
    return when {
        // The details photo is preferred when the top image is missing or is only the catalog
        // thumb. For example, with imageUrl equal to the thumb and a details image "d", the result
        // is "d"; with no details image, the thumb itself is kept. With no top image and no
        // details photo, a thumb is built from the id.
        top == null || isUsingCatalogProductImageFallback() -> detailsPhoto ?: top ?: catalogProductImageUrl()
        else -> top
    }
}

/** True when [imageUrl] is the catalog thumb for this product. */
fun Product.isUsingCatalogProductImageFallback(): Boolean {
    // A missing or blank imageUrl is never treated as the fallback; otherwise the trimmed value
    // must equal the thumb built from productDetailsId, or from the loaded details id.
    val raw = imageUrl?.trim()?.takeIf { it.isNotEmpty() } ?: return false
    return raw == catalogProductImageUrl()
}

/** True when the product has a details id but no real product photo yet. */
fun Product.needsRealProductImageHydration(): Boolean {
    // Without a details id, no better image can be loaded, so the answer is false even when no
    // image exists.
    if (productDetailsId.isNullOrBlank()) return false
    val backendPhoto = readProductDetailsSafe()?.imageUrl?.isNotBlank() == true
    val topReal = imageUrl?.isNotBlank() == true && !isUsingCatalogProductImageFallback()
    return !(backendPhoto || topReal)
}

/** Sets [imageUrl] to the effective display image when it is missing or only the catalog thumb. */
fun Product.ensureDisplayImageUrlFromDetails() {
    // Leaves imageUrl alone when it already holds a real, non-thumb image, or when no candidate
    // image exists at all.
    val eff = effectiveDisplayImageUrl() ?: return
    val currentTop = imageUrl?.takeIf { it.isNotBlank() }
    if (currentTop != null && !isUsingCatalogProductImageFallback()) return
    imageUrl = eff
}

/**
 * Fills in missing image URL, details and details id from [source].
 */
fun Product.mergeDisplayVisualsFrom(source: Product) {
    if (imageUrl.isNullOrBlank() && !source.imageUrl.isNullOrBlank()) {
        imageUrl = source.imageUrl
    }
    val sourceDetails = source.readProductDetailsSafe()
    val targetDetails = readProductDetailsSafe()
    when {
        // When this product has no details, it takes the source's details object itself, so later
        // changes to it are seen by both products.
        targetDetails == null && sourceDetails != null -> productDetails = sourceDetails
        sourceDetails != null -> {
            // When both have details, only a missing details image is copied into this product's
            // existing details object.
            if (targetDetails?.imageUrl.isNullOrBlank() && !sourceDetails.imageUrl.isNullOrBlank()) {
                targetDetails?.imageUrl = sourceDetails.imageUrl
            }
        }
    }
    // The details id is merged before ensureDisplayImageUrlFromDetails runs, so the thumb
    // comparison and any fallback thumb use the merged id.
    if (productDetailsId.isNullOrBlank() && !source.productDetailsId.isNullOrBlank()) {
        productDetailsId = source.productDetailsId
    }
    ensureDisplayImageUrlFromDetails()
}

/** Whether the product carries any shop URL. */
fun Product.hasConsumerShopLink(): Boolean =
    !hyperlink.isNullOrBlank() || !links?.androidConsumerApp.isNullOrBlank() ||
        !links?.ltkWeb.isNullOrBlank()

/**
 * Fills in missing consumer-shop fields and links from [source].
 */
fun Product.mergeConsumerShopFieldsFrom(source: Product) {
    if (hyperlink.isNullOrBlank() && !source.hyperlink.isNullOrBlank()) {
        hyperlink = source.hyperlink
    }
    if (ltkId.isNullOrBlank() && !source.ltkId.isNullOrBlank()) {
        ltkId = source.ltkId
    }
    if (retailerId.isNullOrBlank() && !source.retailerId.isNullOrBlank()) {
        retailerId = source.retailerId
    }
    if (retailerDisplayName.isNullOrBlank() && !source.retailerDisplayName.isNullOrBlank()) {
        retailerDisplayName = source.retailerDisplayName
    }
    if (matching.isNullOrBlank() && !source.matching.isNullOrBlank()) {
        matching = source.matching
    }
    // Scalar fields are merged before this point, so they are filled in even when the source has
    // no links.
    val srcLinks = source.links ?: return
    val tgtLinks = links
    if (tgtLinks == null) {
        // A target without links takes the source's Links object itself, so both products then
        // share it.
        links = srcLinks
        return
    }
    // When both have links, only the Android app link and the web link are filled in; the other
    // link fields of the target stay as they are.
    if (tgtLinks.androidConsumerApp.isNullOrBlank() && !srcLinks.androidConsumerApp.isNullOrBlank()) {
        tgtLinks.androidConsumerApp = srcLinks.androidConsumerApp
    }
    if (tgtLinks.ltkWeb.isNullOrBlank() && !srcLinks.ltkWeb.isNullOrBlank()) {
        tgtLinks.ltkWeb = srcLinks.ltkWeb
    }
}
