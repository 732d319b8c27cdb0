/*
 * Models a gift guide collection that is decoded from JSON and then filled with products fetched
 * from the API. Building an instance, or a call to onConfigTableData, looks up the audience and
 * occasion keys in ConfigSettings' category lists. fetchProducts requests pages of products and
 * keeps four lists in step, so that products[i], productDetails[i], productPriceHistory[i] and
 * catalogRetailer[i] all belong to the same product. In skinny mode, products are built only from
 * the cover photo URLs.
 */
package models

import common.ConfigSettings
import common.Localize
import common.Repo
import common.api.Api
import common.api.GiftGuides
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.json.JsonNames
import memorycache.MemoryCache
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import repo.IOnConfigTableData

@kotlinx.serialization.Serializable
class GiftGuide(@SerialName("collection_id")
                var collectionId: String? = "",
                @SerialName("profile_id")
                var profileId: String? = "",
                var title: String? = "",
                var description: String? = "",
                var subtype: String? = "",
                var attributes: GiftGuideAttributes? = GiftGuideAttributes(),
                @SerialName("cover_photo_urls")
                var coverPhotoUrls: List<String>? = listOf(),
                @SerialName("product_count")
                @JsonNames("products_count")
                var productsCount: Long? = 0,
                @SerialName("icon_text")
                var giftGuideIconText : String? = ""): IOnConfigTableData, KoinComponent {

  /**
   * Koin's inject() is lazy, so repo and api are only resolved when fetchProducts first uses them.
   */
  private val repo: Repo by inject()
  private val api: Api by inject()

  var audience: GiftGuideCategory = GiftGuideCategory()
  var occasion: GiftGuideCategory = GiftGuideCategory()
  var products: MutableList<GiftGuideProduct> = mutableListOf()
  var productDetails: MutableList<GiftGuideProductDetails> = mutableListOf()
  var productPriceHistory: MutableList<GiftGuideProductPriceHistory> = mutableListOf()
  var catalogRetailer: MutableList<GiftGuideProductCatalogRetailer> = mutableListOf()
  var profile: Profile = Profile()
  var productNext:String = ""
  var memoryCacheExpire: Long = 0L

  override fun onConfigTableData() {
    init()
  }

  /**
   * For example, a null giftGuideIconText with an audience key of "MOM" returns the displayText of
   * the recipient category whose key matches "mom".
   */
  fun getGiftGuideIconText(prefix:String = "") : String {
    // A null or blank giftGuideIconText falls back to the recipient category. The prefix parameter
    // is not used.
    return if(!giftGuideIconText.isNullOrBlank()){
      giftGuideIconText.toString()
    }
    else{
      getCategoryObject(type = "recipient").displayText.toString()
    }
  }

  fun toJsonString(): String {
    return format.encodeToString(serializer(), this)
  }

  /**
   * Only the constructor fields are copied. audience and occasion keep their previous values until
   * setAttributesCategories runs again.
   */
  fun fromJsonString(jsonString : String){
    val giftGuide : GiftGuide = format.decodeFromString(serializer(), jsonString)
    this.collectionId = giftGuide.collectionId
    this.profileId = giftGuide.profileId
    this.title = giftGuide.title
    this.description = giftGuide.description
    this.subtype = giftGuide.subtype
    this.attributes = giftGuide.attributes
    this.coverPhotoUrls = giftGuide.coverPhotoUrls
    this.productsCount = giftGuide.productsCount
    this.giftGuideIconText = giftGuide.giftGuideIconText
  }

  /**
   * Nothing is resolved while collectionId is null. A null audience or occasion key leaves that
   * category unchanged.
   */
  fun setAttributesCategories(){
    collectionId?.let {
      attributes?.let { attributes ->
        attributes.audience?.let { audience = getCategoryObject(it, "recipient") }
        attributes.occasion?.let { occasion = getCategoryObject(it, "occasion") }
      }
    }
  }


  suspend fun fetchProducts(isSkinny: Boolean, useCacheFeatureFlag: Boolean, forceRefresh: Boolean = false) {
    if (isSkinny) {
      fetchSkinnyProducts()
      return
    }

    val collectionId = this.collectionId ?: return

    // The lists are cleared before the first page so that their indexes stay aligned from zero.
    products.clear()
    productDetails.clear()
    productPriceHistory.clear()
    catalogRetailer.clear()

    // The ref type is the first non-blank value among the subtype field, the cached guide's
    // subtype and "GIFT_GUIDE". A blank subtype with no cached guide gives "GIFT_GUIDE".
    val skinnyRefType = subtype?.takeIf { it.isNotBlank() }
      ?: MemoryCache.generalMemoryCache.fetchGiftGuide(collectionId)?.subtype?.takeIf { it.isNotBlank() }
      ?: "GIFT_GUIDE"

    // "a" stands for the first page, which is requested with an empty cursor.
    var next = "a"
    var pageCount = 0

    // The post-increment lets pageCount values 0 through 49 pass, so at most 50 requests are made.
    // An empty cursor from the API ends the loop.
    while (next.isNotBlank() && pageCount++ < 50) {
      if (next == "a") next = ""
      val giftGuideProducts = api.giftGuides.fetchGiftGuidesProducts(
        collectionId,
        "",
        next,
        skinnyRefType,
        profileId.orEmpty(),
        forceRefresh,
        useCacheFeatureFlag
      )

      // A failed page stops paging, and the products from earlier pages are kept.
      if (!GiftGuides.hasSuccessfulPostProductsPage(giftGuideProducts, next)) {
        repo.onConsoleLog.invoke(
          "GiftGuide",
          "fetchProducts pagination stopped early collectionId=$collectionId requestNext=$next" +
            " loadedProducts=${products.size}"
        )
        break
      }

      next = if (!isSkinny) giftGuideProducts.meta.nextPageToken() else next

      // Each product is matched to its details and price history by productReferenceId,
      // and to its retailer through the details' retailerId.
      val pageProducts = giftGuideProducts.products.orEmpty()
      products.addAll(pageProducts)
      repo.onConsoleLog.invoke(
        "GiftGuide",
        "fetchProducts collectionId=$collectionId profileId=${profileId.orEmpty()}" +
          " pageProducts=${pageProducts.size} totalProducts=${products.size}"
      )

      // A product with no matching details, price history or retailer gets an empty placeholder,
      // so each list grows by exactly one entry per product. When several entries share an id, the
      // first one wins.
      for (product in pageProducts) {
        val details = (giftGuideProducts.productDetails ?: emptyList())
          .firstOrNull { it.id == product.productReferenceId }
          ?: GiftGuideProductDetails()
        productDetails.add(details)

        val priceHistory = (giftGuideProducts.productPriceHistory ?: emptyList())
          .firstOrNull { it.id == product.productReferenceId }
          ?: GiftGuideProductPriceHistory()
        productPriceHistory.add(priceHistory)

        val retailer = (giftGuideProducts.catalogRetailer ?: emptyList())
          .firstOrNull { details.retailerId == it.retailerId }
          ?: GiftGuideProductCatalogRetailer()
        catalogRetailer.add(retailer)

        // A retailer image is only filled in when the product has no image of its own.
        if (product.imageUrl.isNullOrBlank() && !retailer.imageUrl.isNullOrBlank()) {
          product.imageUrl = retailer.imageUrl
        }
      }
    }
    // Any cursor still set after the loop is logged as a capped pagination.
    if (next.isNotBlank()) {
      repo.onConsoleLog.invoke(
        "GiftGuide",
        "fetchProducts pagination capped collectionId=$collectionId maxPages=50 loadedProducts=${products.size}"
      )
    }
  }

  /**
   * This takes up to the first four cover URLs. An index past the end throws and is caught, so two
   * URLs give two products. A null coverPhotoUrls gives an empty list. The products list is
   * replaced, not cleared.
   */
  fun fetchSkinnyProducts() {
    val skinnyProducts = mutableListOf<GiftGuideProduct>()
    coverPhotoUrls?.let {
      for (i in 0..3) {
        try {
          skinnyProducts.add(GiftGuideProduct(imageUrl = it[i]))
        } catch (e: Exception) {
          println("Note: empty catch block: ${e.message ?: ""}")
        }
      }
    }
    products = skinnyProducts
  }


  /**
   * Keys are compared case-insensitively. A blank key, an unknown type or no match returns an
   * empty GiftGuideCategory. The default key is read from attributes.audience at each call.
   */
  fun getCategoryObject(categoryKey: String = attributes?.audience ?: "", type: String = "recipient"): GiftGuideCategory {
    if (categoryKey.isBlank()) return GiftGuideCategory()
    val categoryKeyLower = categoryKey.lowercase()
    val categoryList = when (type) {
      "recipient" -> ConfigSettings.giftGuideCategories.recipients
      "occasion" -> ConfigSettings.giftGuideCategories.occasions
      else -> null
    }
    val category = categoryList?.firstOrNull { it.key.toString().lowercase() == categoryKeyLower }
    return category ?: GiftGuideCategory()
  }

  /**
   * Matching is exact, so "pt-BR" or "en-GB" falls through to "en-US".
   */
  fun giftGuideLocale(locale: String = Localize.locale): String {
    return when (locale) {
      "en-US" -> "en-US"
      "da" -> "da-DK"
      "de" -> "de-DE"
      "es" -> "es-ES"
      "fr" -> "fr-FR"
      "it" -> "it-IT"
      "ja" -> "ja-JP"
      "ko" -> "ko-KR"
      "nl" -> "nl-NL"
      "ru" -> "ru-RU"
      "sv" -> "sv-SE"
      "pt-br" -> "pt-BR"
      "zh-hans" -> "zh-Hans"
      "zh-hant" -> "zh-Hant"
      "lt" -> "en-US"
      else -> "en-US"
    }
  }

  private fun init(){
    setAttributesCategories()
  }

  /**
   * This runs on every construction, including decoding. If the category lists are not loaded yet,
   * the lookups return empty categories until onConfigTableData runs the resolution again.
   */
  init {
    init()
  }
}
