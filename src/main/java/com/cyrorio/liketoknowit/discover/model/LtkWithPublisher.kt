/*
 * Pairs a post (Ltk) with its publisher and the media, product and mention lists that go with it,
 * and converts between this shape and PostV3, search hits and gift guides. Like state lives in the
 * private _like field and is read and written through the like delegate. Product loading starts at
 * getProducts, which uses needsProducts and needsProductDetails to choose fetchProducts or
 * fetchProductDetails. Each fetch fills products in its callback and refreshes the sale banner. On
 * a first try that leaves gaps, it calls its isMissingDetails lambda so one more details fetch can
 * run. Sale lookup tries fakeSale first, then AvailableSale keyed by product retailer ids, and
 * feeds both the TextView banner and SaleBannerComposable.
 */
package com.cyrorio.liketoknowit.discover.model

import android.graphics.Color
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.MirrorAsState
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.api.model.CoverPhotoLite
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.ltkviewer.LtkViewerViewModel
import com.cyrorio.liketoknowit.patcher.AvailableSale
import com.cyrorio.liketoknowit.productcard.model.ProductDetailsList
import com.cyrorio.liketoknowit.promotion.effectiveRetailerId
import com.cyrorio.liketoknowit.promotion.saleBadgeLabelOr
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.GsonRs
import common.Sales
import common.extensions.KotlinExtensions.getStrippedLegacyId
import common.extensions.KotlinExtensions.nullIfBlank
import common.extensions.KotlinExtensions.nullIfEmpty
import java.io.Serializable
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import models.Attributes
import models.GiftGuide
import models.PostMention
import models.PostV3
import models.ProductDetails
import models.searchservice.posts.SearchPostsHit
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import applicationstorage.ApplicationStorage
import org.koin.core.component.inject
import timber.log.Timber

class LtkWithPublisher(
    var ltk: Ltk = Ltk(),
    var publisher: Publisher? = null
) : Serializable, KoinComponent {
    /**
     * Backing store for like. unlike() clears its ltkId instead of nulling it, so the same Like
     * object can be reused by a later like().
     */
    private var _like: Like? = null
    var isFromSearch = false
    var clickPosition = 0
    var mediaObjects: List<MediaObject>? = null
    var coverPhotos: List<CoverPhotoLite>? = null
    var products: List<Product>? = null
    var mentions: List<PostMention>? = null
    var rstyleLink: String? = null
    /**
     * Set by fromSearchPost and fromGiftGuide from their position argument.
     */
    var algoliaPosition = 0
    /**
     * Stays 0 unless built by fromGiftGuide, the only path here that sets it to 1.
     */
    var contentSource = 0
    var searchQuery = ""

    @delegate:Transient
    val ltkViewerViewModel: LtkViewerViewModel by inject()

    @delegate:Transient
    var like: Like? by MirrorAsState({ _like }, { _like = it })

    companion object {
        // Any exception while mapping yields null instead of propagating, so callers must handle a
        // null result. The hero image is the first media object of type "picture", and its width
        // and height fall back to 0 when absent. The video id comes from the first "video" object,
        // with a blank id turned into null.
        fun fromPostV3(post: PostV3): LtkWithPublisher? {
            try {
                val heroMediaObject = post.mediaObjects.firstOrNull { it.type == "picture" }
                val heroImageUrl = heroMediaObject?.mediaCdnUrl
                val ltk = Ltk(
                    id = post.id,
                    publisherId = post.profileId,
                    caption = post.caption,
                    title = post.title,
                    _heroImage = heroImageUrl,
                    heroImageHeight = heroMediaObject?.typeProperties?.height ?: 0,
                    heroImageWidth = heroMediaObject?.typeProperties?.width ?: 0,
                    datePublished = post.publishedAt,
                    productIds = post.postProductIds,
                    videoMediaId = post.mediaObjects.firstOrNull { it.type == "video" }?.id?.nullIfBlank(),
                    shareUrl = post.shareUrl
                )
                ltk.locationDisplayName = post.location
                val publisher = LtkWithPublisher(
                    ltk = ltk,
                    Publisher(post.profile?.let { ProfileLegacy.fromNewProfile(it) } ?: ProfileLegacy())
                )
                publisher.mediaObjects = post.mediaObjects.map { MediaObject.fromNewMediaObject(it) }
                // Prefers post.mentions, then mentionsPayload, then null. For example, empty
                // mentions and a null payload give listOf(), which ifEmpty turns into null.
                publisher.mentions = post.mentions.toList()
                    .ifEmpty { post.mentionsPayload ?: listOf() }
                    .ifEmpty { null }
                publisher.products = post.products.map { Product().fromKtor(it) }
                return publisher
            } catch (e: Exception) {
                return null
            }
        }

        // Reverse of fromPostV3. Media objects are converted with the ltk's hero width and height,
        // and a missing publisher leaves profile null.
        fun toPostV3(ltkWithPublisher: LtkWithPublisher): PostV3 {
            val ltk = ltkWithPublisher.ltk
            val post = PostV3(
                caption = ltk.caption,
                id = ltk.id,
                postProductIds = ltk.productIds?.toMutableList(),
                publishedAt = ltk.datePublished,
                shareUrl = ltk.shareUrl,
                title = ltk.title,
                heroImage = ltk.heroImage,
            ).apply {
                // A location becomes Attributes only when it is non-null and non-blank; otherwise
                // attributes is null.
                attributes = ltk.locationDisplayName
                    ?.nullIfBlank()
                    ?.let { location ->
                        Attributes(locationDisplayName = location)
                    }
            }
            post.profile = ltkWithPublisher.publisher?.profile?.toNewProfile()
            post.mediaObjects.addAll(
                ltkWithPublisher.mediaObjects?.map { it.toKtor(ltk.heroImageWidth, ltk.heroImageHeight) } ?: listOf()
            )
            post.mentionIds = ltk.mentionIds?.toMutableList()
            // Uses this instance's mentions unless they are null or empty, then falls back to
            // ltk.mentions, then to nothing.
            post.mentions.addAll((ltkWithPublisher.mentions ?: listOf()).ifEmpty { ltk.mentions ?: listOf() })
            return post
        }

        // Drops everything up to the first '#', so "#ff0000" and "ff0000" parse alike. A null or
        // blank value becomes "000000", opaque black. Other text that is not a valid hex color
        // makes parseColor throw.
        fun getColorAsColor(colorString: String?): ComposeColor =
            ComposeColor(Color.parseColor("#" + (colorString?.substringAfter("#") ?: "").ifBlank { "000000" }))

        // Removes every '#' and prefixes exactly one. A null input gives a fully transparent color
        // instead of throwing.
        fun getColor(colorHex: String?): Int {
            return colorHex?.let {
                "#${colorHex.replace("#", "")}"
            }?.let { Color.parseColor(it) } ?: Color.parseColor("#00000000")
        }

        // Placeholder with a random UUID id, the caption "<fake>", an empty hero image and an
        // empty profile.
        fun createFakeLtkWithPublisher(): LtkWithPublisher {
            val fakeLtk = Ltk(
                UUID.randomUUID().toString(),
                "<fake>",
                _heroImage = "",
            )
            val fakePublisher = Publisher(ProfileLegacy())
            return LtkWithPublisher(fakeLtk, fakePublisher)
        }

        fun fromSearchPost(hit: SearchPostsHit, algoliaPosition: Int, contentSource: Boolean): LtkWithPublisher {
            val ltkWithPublisher = LtkWithPublisher()
            val products: ArrayList<Product> = arrayListOf()

            val productIds = hit.productIds()

            runBlocking(Dispatchers.IO) {
            }
            // The object id is stringified, and missing hero dimensions default to 0, as in
            // fromPostV3.
            val ltk = Ltk(
                id = hit.objectId.toString(),
                publisherId = hit.postProfileId,
                caption = hit.caption,
                _heroImage = hit.imageLink,
                heroImageHeight = hit.heroImageHeight ?: 0,
                heroImageWidth = hit.heroImageWidth ?: 0,
                productIds = productIds
            )
            ltkWithPublisher.ltk = ltk
            ltkWithPublisher.products = products
            ltkWithPublisher.algoliaPosition = algoliaPosition
            return ltkWithPublisher
        }
    }

    /**
     * Each gift-guide product gets a non-blank shopProductId, else a non-blank productReferenceId.
     * Products with neither are skipped, but details are still matched by the original index.
     * Example: A(shop "s1"), B(both blank), C(ref "r3") give ids ["s1","r3"], and C takes
     * productDetails[2].
     */
    fun fromGiftGuide(giftGuide: GiftGuide, publisher: Publisher? = null, position: Int): LtkWithPublisher {
        val ltkWithPublisher = LtkWithPublisher(Ltk())
        val products = mutableListOf<Product>()
        val productIds = mutableListOf<String>()

        giftGuide.products.forEachIndexed { index, product ->
            val productId = product.shopProductId?.takeIf { it.isNotBlank() } ?: product.productReferenceId?.takeIf { it.isNotBlank() }
            if (productId != null) {
                val productDetails = giftGuide.productDetails.getOrNull(index)
                productIds.add(productId)
                products.add(
                    Product(
                        id = productId,
                        _imageUrl = product.imageUrl,
                        hyperlink = product.linkUrl,
                        links = Links(),
                        ltkId = giftGuide.collectionId ?: "",
                        productDetailsId = productDetails?.id,
                    )
                )
            }
        }

        // Fills in and hands over this instance's ltk
        val ltk = ltk.apply {
            id = giftGuide.collectionId ?: ""
            caption = giftGuide.description
            publisherId = giftGuide.profileId
            title = giftGuide.title
            id = giftGuide.collectionId ?: ""
            this.productIds = productIds
            // Only the first cover URL is used as the hero image; a null or empty list leaves
            // heroImage unchanged.
            giftGuide.coverPhotoUrls?.let { urls ->
                if (urls.isNotEmpty() && urls.size > 0) {
                    heroImage = urls[0]
                }
            }
        }

        ltkWithPublisher.ltk = ltk
        ltkWithPublisher.publisher = publisher
        ltkWithPublisher.products = products
        ltkWithPublisher.algoliaPosition = position
        ltkWithPublisher.contentSource = 1
        return ltkWithPublisher
    }

    /**
     * Stricter than equals. It compares the ltk deeply, the publisher, and the ids of products,
     * product details and media objects through their list string forms. Example: products null on
     * one side and empty on the other give sizes null and 0, so the result is false.
     */
    fun isTheSameAs(other: LtkWithPublisher?): Boolean {
        if (other == null) {
            return false
        }
        if (!ltk.deepEquals(other.ltk) ||
            publisher != other.publisher ||
            products?.size != other.products?.size ||
            products?.map { it.id }.toString() != other.products?.map { it.id }.toString() ||
            products?.map { it.productDetails?.id }.toString() != other.products?.map { it.productDetails?.id }.toString() ||
            mediaObjects?.map { it.id }.toString() != other.mediaObjects?.map { it.id }.toString()
            )
            return false
        return true
    }

    val needsProducts: Boolean
        get() {
            // True when the product count differs from ltk.productIds (a null list counts as 0),
            // or when any product lacks a productDetailsId. Example: 3 ids and 2 products give
            // true.
            return products?.size ?: 0 != ltk.productIds?.size ?: 0 ||
                    products?.any { it.productDetailsId.isNullOrBlank() } ?: false
        }

    val needsProductDetails: Boolean
        get() {
            // A null list means nothing has been loaded yet, so the result is true. An empty list
            // needs nothing, and a non-empty list needs details when any product's hasDetails() is
            // false.
            return products?.let { products ->
                if (products.isEmpty()) {
                    false
                } else {
                    products.any { !it.hasDetails() }
                }
            } ?: true
        }

    fun getProductDetailsIdsForProductsWithNullDetails() : List<String> {
        // Only products whose details are still null count, and those without a productDetailsId
        // are dropped from the result.
        return products?.let { products ->
            products
                .filter { it.productDetails == null }
                .mapNotNull { it.productDetailsId }
        } ?: emptyList()
    }

    /**
     * unlike() clears ltkId, so this turns false while the Like object stays in place.
     */
    fun isLiked(): Boolean = (like?.ltkId ?: "").isNotEmpty()

    /** The same as [isLiked]; callers read it in both forms. */
    val isLiked: Boolean
        /**
         * Without a distinct JVM name, this getter and the isLiked() function would both compile
         * to isLiked() and clash.
         */
        @JvmName("isLikedNow") get() = isLiked()

    /**
     * Keys for the AvailableSale lookup; products with no effective retailer id add nothing.
     */
    private val productRetailerIds: List<String>
        get() {
            return products.orEmpty()
                .mapNotNull { it.effectiveRetailerId() }
        }

    /**
     * Reuses the existing Like or builds one from the ltk, then stamps the current ltk id.
     * Assigning it back goes through the delegate setter, so _like is written even when the object
     * was reused.
     */
    fun like() {
        val ltk = ltk
        val like = this.like ?: Like(ltk)
        like.ltkId = ltk.id
        this.like = like
    }

    /**
     * Local state changes before the delegate is told, so the delegate already sees isLiked as
     * true. A null delegate means only the local change happens.
     */
    fun like(likeLtkDelegate: LikeLtkDelegate?, likedSource: LikedSource, isDoubleTap: Boolean) {
        like()
        likeLtkDelegate?.likeLtk(this, likedSource, isDoubleTap)
    }

    /**
     * Does nothing when there is no Like.
     */
    fun unlike() {
        val like = like
        like?.ltkId = ""
    }

    fun unlike(likeLtkDelegate: LikeLtkDelegate?) {
        unlike()
        likeLtkDelegate?.unlikeLtk(this)
    }

    /**
     * Copies by writing this instance to JSON with the shared Gson and reading a new instance
     * back.
     */
    fun cp(): LtkWithPublisher = GsonRs.gsonRs.fromJson(GsonRs.gsonRs.toJson(this), LtkWithPublisher::class.java)

    /**
     * Equality and hashCode both look only at ltk, so equal instances always hash alike.
     */
    override fun equals(other: Any?): Boolean =
        other is LtkWithPublisher && ltk == other.ltk

    override fun hashCode(): Int {
        return ltk.hashCode()
    }

    /**
     * Three paths. If products are missing, fetchProducts runs, followed by at most one more
     * details pass. If only details are missing, fetchProductDetails runs, but only when
     * alsoGetProductDetails is set. If nothing is missing, the banner is set and onSuccess is
     * called at once.
     */
    fun getProducts(
        owner: LifecycleOwner,
        saleBanner: TextView?,
        alsoGetProductDetails: Boolean = true,
        callback: GetProductsCallback? = null
    ) {
        if (needsProducts) {
            Timber.d("missingDetails: needsProducts, calling fetchProducts()")
            // The lambda gets true only from a first try that still has products without details.
            fetchProducts(saleBanner, callback, true, alsoGetProductDetails, owner) {
                if (it && alsoGetProductDetails) {
                    Timber.d("missingDetails: fetchProducts() -> fetchProductDetails()")
                    // firstTry is false here, so this pass never calls its lambda and always ends
                    // in onSuccess; retries are bounded at one.
                    fetchProductDetails(owner, saleBanner, callback, false) { }
                } else {
                    setSaleBanner(saleBanner, owner)
                    callback?.onSuccess()
                }
            }
        } else if (needsProductDetails) {
            Timber.d("missingDetails: needsProductDetails, calling fetchProductDetails()")
            if (alsoGetProductDetails) {
                fetchProductDetails(owner, saleBanner, callback, true) {
                    if (it && alsoGetProductDetails) {
                        Timber.d("missingDetails: fetchProducts() -> fetchProductDetails()")
                        fetchProductDetails(owner, saleBanner, callback, false) { }
                    }
                }
            } else {
                setSaleBanner(saleBanner, owner)
                callback?.onSuccess()
            }
        } else {
            setSaleBanner(saleBanner, owner)
            callback?.onSuccess()
        }
    }

    private fun fetchProducts(
        saleBanner: TextView?,
        callback: GetProductsCallback? = null,
        firstTry: Boolean,
        alsoGetProductDetails: Boolean = true,
        owner: LifecycleOwner,
        isMissingDetails: (Boolean) -> Unit
    ) {
        // Starts true and is cleared when any product is left without details after matching.
        var allFetched = true
        // A null result becomes a null resource and takes the onFailure branch.
        ltkViewerViewModel.fetchProductsAndDetailsForLtkRx(this, alsoGetProductDetails) { data: ProductDetailsList? ->
            val resource: ApiResponse<ProductDetailsList>? = if (data != null) {
                ApiResponse(ApiResponse.Status.SUCCESS, data)
            } else {
                null
            }
            // Only IllegalStateException is caught; it is logged and reported as onFailure.
            try {
                (resource?.data)?.let { res ->
                    products = res.productList
                    // products has already been replaced by the response list. Each product takes
                    // the first detail whose id matches after getStrippedLegacyId on both sides.
                    if (alsoGetProductDetails) {
                        res.productList?.forEach { product ->
                            res.productDetails?.firstOrNull {
                                it.id.getStrippedLegacyId().eq(product.productDetailsId.getStrippedLegacyId())
                            }?.let { pd ->
                                product.productDetails = productDetails(pd)
                            }
                            // An unmatched product marks the set incomplete, and a matched price
                            // of 0.0 is replaced by localPrice.
                            if (product.productDetails == null) {
                                allFetched = false
                            } else if (product.productDetails?.price == 0.0) {
                                product.productDetails?.price = product.productDetails?.localPrice
                            }
                        }
                    } else {
                        // With no details requested, the fetch counts as complete, so the lambda
                        // is not called.
                        allFetched = true
                    }
                    setSaleBanner(saleBanner, owner)
                    // Only a first try with gaps hands off to the lambda; later tries report
                    // success even with gaps.
                    if (firstTry && !allFetched) {
                        isMissingDetails(true)
                    } else {
                        callback?.onSuccess()
                    }
                } ?: {
                    callback?.onFailure()
                }.invoke()
            } catch (e: IllegalStateException) {
                Timber.e(e, "noproducts: fetchProducts(): unable to observe on fragment.lifeCycleDelegate")
                callback?.onFailure()
            }
        }
    }

    /**
     * Fetches on IO within the owner's lifecycleScope, then observes the result with owner as the
     * lifecycle owner. Every emission re-runs the matching and the success or retry decision.
     */
    private fun fetchProductDetails(
        owner: LifecycleOwner,
        saleBanner: TextView?,
        callback: GetProductsCallback? = null,
        firstTry: Boolean,
        isMissingDetails: (Boolean) -> Unit
    ) {
        val ltkViewerViewModel: LtkViewerViewModel by inject()
        var haveAllDetails = true
        val scope = owner.lifecycleScope
        scope.launch(Dispatchers.IO) {
            val data = ltkViewerViewModel.fetchProductDetailsForLtk(this@LtkWithPublisher, scope)
            // Switches to Main before observing, updating products and touching the banner.
            scope.launch(Dispatchers.Main) {
                // The fetched details are set on this instance's products, as fetchProducts does.
                data.observe(owner) { response ->
                    response?.data?.productDetails?.forEach { pd ->
                        products?.filter { it.productDetailsId.getStrippedLegacyId().eq(pd.id.getStrippedLegacyId()) }
                            ?.forEach { it.productDetails = productDetails(pd) }
                    }
                    // A null product list counts as complete. Several products sharing a details
                    // id all receive the same converted details.
                    haveAllDetails = products?.all { it.productDetails != null } ?: true
                    setSaleBanner(saleBanner, owner)
                    if (firstTry && !haveAllDetails) {
                        isMissingDetails(true)
                    } else {
                        callback?.onSuccess()
                    }
                }
            }
        }
    }

    /**
     * Converts the wishcollection details model into the models.ProductDetails type that Product
     * holds.
     */
    internal fun productDetails(pd1: com.cyrorio.liketoknowit.wishcollection.model.ProductDetails): ProductDetails {
        return pd1.toNewProductDetails()
    }

    /**
     * A fake sale always wins. Otherwise, with at least one retailer id, the result is the first
     * sale AvailableSale returns for those ids; with no ids it is null.
     */
    fun getSaleForProducts(): Sales? {
        return fakeSale() ?: productRetailerIds.nullIfEmpty()?.let {
            AvailableSale.getInstance().get(it).firstOrNull()
        }
    }

    fun getSaleForProducts(productRetailerId: String): Sales? {
        // A blank retailer id gives null unless a fake sale exists.
        return fakeSale() ?: productRetailerId.nullIfBlank()?.let {
            AvailableSale.getInstance().get(it).firstOrNull()
        }
    }

    private fun fakeSale(): Sales? {
        // Built only when the debug config returns a non-blank override. That string fills two of
        // the Sales fields, and the random id makes every call return a distinct Sales.
        return get<ApplicationStorage>().debugConfig.getOverrideDateIfEnabled()?.nullIfBlank()?.let {
            Sales(
                UUID.randomUUID().toString(),
                "fake",
                "#000000",
                "#000000",
                "#000000",
                "fake",
                "#000000",
                "fake",
                "fake",
                it,
                it,
                "fake",
                emptyList(),
                "01-01-1970",
                "12-31-2070"
            )
        }
    }

    fun getSaleInfo(
        saleBanner: TextView,
        owner: LifecycleOwner,
        saleCallback: (Sales) -> Unit = {}
    ) {
        // Hidden first; this method only sets the banner's text, through getProducts.
        saleBanner.isVisible = false
        owner.lifecycleScope.launch(Dispatchers.IO) {
            val fakeSale = fakeSale()
            (fakeSale ?: AvailableSale.getInstance().firstSale)?.let {
                getProducts(owner, saleBanner, callback = object : GetProductsCallback {
                    override fun onSuccess() {
                        // The sale lookup and the caller's callback run on Main, since getProducts
                        // was started from IO.
                        owner.lifecycleScope.launch(Dispatchers.Main) {
                            getSaleForProducts()?.let { saleCallback(it) }
                        }
                    }

                    override fun onFailure() {

                    }
                })
            }
        }
    }

    /**
     * Does nothing without a banner or a matching sale. The text is the sale's badge label or the
     * default string, and it is written on Main because callers such as getSaleInfo can reach here
     * from IO.
     */
    internal fun setSaleBanner(saleBanner: TextView?, owner: LifecycleOwner) {
        saleBanner?.let {
            getSaleForProducts()?.let { sale ->
                val text = sale.badgeText.saleBadgeLabelOr(saleBanner.context.getString(R.string.sale_badge_default))
                owner.lifecycleScope.launch(Dispatchers.Main) {
                    saleBanner.text = text
                }
            }
        }
    }


    private fun parseColor(hex: String): Int {
        return Color.parseColor("#${hex.replace("#", "")}")
    }

    /**
     * Draws nothing for a null sale. The ABTest flag chooses between the icon badge and the plain
     * colored label. Colors go through getColorAsColor, so missing values fall back to black.
     */
    @Composable
    fun SaleBannerComposable(availableSale: Sales?) {

        if (availableSale == null) {
            return
        }
        val text = availableSale.badgeText.saleBadgeLabelOr(stringResource(id = R.string.sale_badge_default))
        if (ABTest.showNewSalePostBadgeTreatment) {
            val modifier = Modifier
                .height(25.dp)
                .widthIn(64.dp, 128.dp)

            val backgroundRes = painterResource(id = R.drawable.new_sale_badge_ltk_bg)
            // paint comes before padding, so the tinted background fills the whole 25dp-tall, 64
            // to 128dp-wide box while the content is inset by 8dp at the start and 14dp at the
            // end.
            modifier
                .paint(
                    painter = backgroundRes,
                    contentScale = ContentScale.FillBounds,
                    alignment = Alignment.TopStart,
                    colorFilter = ColorFilter.tint(RunwayColors.app.saleOrangeBadge)
                )
                .padding(start = 8.dp, end = 14.dp)
                .let { mod ->
                    Row(
                        modifier = mod,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val salesIcon = painterResource(id = R.drawable.ic_deal_sale_badge)
                        Image(
                            painter = salesIcon,
                            contentDescription = null,
                            modifier = Modifier
                                .UiTracking("img_new_sale_badge")
                                .size(15.dp, 16.dp)
                        )

                        // Capped at 86dp and one line, with overflow ellipsized, so long labels
                        // stay inside the 128dp maximum.
                        Text(
                            text = text,
                            modifier = Modifier
                                .UiTracking("lbl_new_sale_badge_text")
                                .padding(start = 5.dp)
                                .widthIn(max = 86.dp)
                            ,
                            color = RunwayColors.baseWhite,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
        } else {
            val modifier = Modifier
                .UiTracking("lbl_sale_badge_text")
                .offset(0.dp, 10.dp)
            // The background takes promoColor with a 1dp corner radius and the text takes
            // badgeTextColor; the 10dp offset moves the drawing without changing the measured
            // size.
            Text(
                text = text,
                modifier = modifier
                    .background(getColorAsColor(availableSale.promoColor), RoundedCornerShape(CornerSize(1.dp)))
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                color = getColorAsColor(availableSale.badgeTextColor),
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
    }

    @Suppress("unused")
    suspend fun fetchPublisherFollows() {
        publisher?.profile?.id?.let { id ->
            common.CoroutineScope.ioScope.launch {
                Timber.d("fetchPublisherFollows: $id")
            }
        }
    }

    /** The sale of this post's product retailers, the same as [getSaleForProducts]. */
    val saleForProducts: Sales?
        @JvmName("saleForProducts") get() = getSaleForProducts()
}
