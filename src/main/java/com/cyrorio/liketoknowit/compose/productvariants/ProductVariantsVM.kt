/*
 * Keeps the variants sheet's state as Compose states and turns the user's option picks into a
 * variant, a price and an availability. Once the retailer product is loaded, updateProductOptions
 * presets the picks and resolves the variant. updatePrice and updateProductAvailability then read
 * that variant, and selectOption repeats all three steps on each pick. Fetches, checkout and
 * analytics go through the shared view model and the event logger, and they read the current
 * retailer product.
 */
package com.cyrorio.liketoknowit.compose.productvariants

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.deals.DealNotifyDelegate
import com.cyrorio.liketoknowit.productcard.model.CheckoutServiceDetails
import com.cyrorio.liketoknowit.productcard.model.Options
import com.cyrorio.liketoknowit.productcard.model.Policy
import com.cyrorio.liketoknowit.productcard.model.ProductVariantsViewModel
import com.cyrorio.liketoknowit.productcard.model.RetailerProduct
import com.cyrorio.liketoknowit.productcard.model.Variants
import com.cyrorio.liketoknowit.utilities.StringUtils
import com.google.gson.JsonObject
import org.json.JSONObject

/**
 * State of the product variants sheet ([ProductVariantsScreen]): the retailer product with its
 * options, variants and policies, the option values the user picked, the variant they name, and
 * the page's loading, reveal and toast flags. Requests go through [productVariantsViewModel].
 */
class ProductVariantsVM(
    val productVariantsViewModel: ProductVariantsViewModel,
    val productId: String,
    val testTag: String = "product_variants_screen",
) {
    /** Bumping it reloads the page. */
    val refreshKey = mutableStateOf(0)

    /** 1 loading, 2 ready to render, 3 no variant response. */
    val pageState = mutableStateOf(0)

    /**
     * The loaded retailer product, which fetchPolicies, checkout, the option preset and the price
     * and availability reads take their ids, options and prices from, so it must be set before
     * they run.
     */
    val retailerProductResponse = mutableStateOf(RetailerProduct())
    val variantsMap = mutableStateOf(JsonObject())
    val variants = mutableStateOf<List<Variants>>(listOf())
    val images = mutableStateOf<List<String>>(listOf())
    val policies = mutableStateOf<List<Policy>>(listOf())
    val options = mutableStateOf<List<Options>>(listOf())

    /** Picked value per option name. */
    val selectedOptions = mutableStateOf<Map<String, String>>(mapOf())
    /**
     * Null when there are no variants or no variant matches the picks; the price then falls back
     * to the product's range, and checkout does nothing.
     */
    val selectedVariant = mutableStateOf<Variants?>(null)
    val price = mutableStateOf("")
    val isAvailable = mutableStateOf(false)
    val availabilityText = mutableStateOf("")
    /**
     * Starts at 1 and is sent as the checkout quantity.
     */
    val quantity = mutableStateOf(1)

    val showAddToCartWarningToast = mutableStateOf(false)
    val showUpdateCartWarningToast = mutableStateOf(false)
    val showCheckoutWarningToast = mutableStateOf(false)

    /**
     * A property named isLoading gets a JVM getter also named isLoading(), which would clash with
     * the function of that name below, so the getter is renamed.
     */
    @get:JvmName("getIsLoadingState")
    val isLoading = mutableStateOf(false)

    private val initialProductVariantsRevealComplete = mutableStateOf(false)

    /**
     * Returns the same state object as the property, not a copy.
     */
    fun isLoading(): MutableState<Boolean> = isLoading

    fun isInitialProductVariantsRevealComplete(): MutableState<Boolean> = initialProductVariantsRevealComplete

    /**
     * One-way: nothing here sets the flag back to false.
     */
    fun markInitialProductVariantsRevealComplete() {
        initialProductVariantsRevealComplete.value = true
    }

    /** The content can be revealed once the page is ready to render. */
    fun isInitialProductVariantsRevealContentReady(): Boolean = pageState.value == 2

    /**
     * Requests the variants for productId; notifyDelegate is passed on unchanged.
     */
    fun fetchData(notifyDelegate: DealNotifyDelegate) {
        productVariantsViewModel.fetchProductVariants(productId, notifyDelegate)
    }

    /**
     * Reads the current retailer product, so call it after that product is loaded; a null retailer
     * id or url is sent as an empty string.
     */
    fun fetchPolicies(notifyDelegate: DealNotifyDelegate) {
        val retailerProduct = retailerProductResponse.value
        productVariantsViewModel.fetchPolicies(
            retailerProduct.retailerId.orEmpty(),
            retailerProduct.retailerUrl.orEmpty(),
            notifyDelegate
        )
    }

    /** The fetched policies become the retailer product's own. */
    fun setPolicies() {
        // Copying into a new ArrayList keeps the product from holding the policies state's own
        // list object.
        retailerProductResponse.value = retailerProductResponse.value.copy(policies = ArrayList(policies.value))
    }

    /**
     * The picked variant's price, else the product's sale price (or price) range, in the
     * product's currency.
     */
    fun updatePrice(context: Context) {
        val retailerProduct = retailerProductResponse.value
        // A product without a currency is formatted in USD.
        val currency = retailerProduct.currency ?: "USD"
        // A picked variant's price wins over the range; a null formatter result shows as empty.
        val variantPrice = selectedVariant.value?.price
        price.value = if (variantPrice != null) {
            StringUtils.formatCurrency(variantPrice, currency).orEmpty()
        } else {
            // Each bound takes the sale value when present, else the regular one, and a
            // non-numeric string becomes null: salePriceMin "20", salePriceMax null and priceMax
            // "40" give the range 20 to 40.
            val min = (retailerProduct.salePriceMin ?: retailerProduct.priceMin)?.toDoubleOrNull()
            val max = (retailerProduct.salePriceMax ?: retailerProduct.priceMax)?.toDoubleOrNull()
            when {
                // Without a usable minimum the price is empty, even if a maximum exists.
                min == null -> ""
                // No maximum, or one equal to the minimum, gives a single price: min 25 and max 25
                // show just 25.
                max == null || max == min -> StringUtils.formatCurrency(min, currency).orEmpty()
                else -> context.getString(
                    R.string.product_variants_price_range,
                    StringUtils.formatCurrency(min, currency).orEmpty(),
                    StringUtils.formatCurrency(max, currency).orEmpty()
                )
            }
        }
    }

    /** The product's options, each preset to its first value, and the variant they name. */
    fun updateProductOptions() {
        options.value = retailerProductResponse.value.options
        // Options with no values are left out, and each key is the option name, or its id when the
        // name is null: Color [Red, Blue] and Size [S, M] give {Color=Red, Size=S}.
        selectedOptions.value = options.value
            .filter { it.values.isNotEmpty() }
            .associate { (it.name ?: it.id) to it.values.first() }
        // Resolved after the picks are set, so it reads the new ones.
        selectedVariant.value = findSelectedVariant()
    }

    fun updateProductAvailability(context: Context) {
        // Uses the picked variant's flag; with no picked variant the product's flag decides, and a
        // null product flag counts as out of stock.
        isAvailable.value = selectedVariant.value?.available ?: (retailerProductResponse.value.available == true)
        availabilityText.value = context.getString(
            if (isAvailable.value) R.string.product_variants_in_stock else R.string.product_variants_out_of_stock
        )
    }

    fun selectOption(context: Context, option: Options, value: String) {
        // Adding the pair replaces any earlier pick under the same key.
        selectedOptions.value = selectedOptions.value + ((option.name ?: option.id) to value)
        // The variant must be resolved before price and availability, because both read it.
        selectedVariant.value = findSelectedVariant()
        updatePrice(context)
        updateProductAvailability(context)
    }

    /**
     * The variant of the picked values, in option order: looked up in variantsMap (values joined
     * by " / ", mapped to a variant id), else the variant titled that way.
     */
    private fun findSelectedVariant(): Variants? {
        // With no variants there is nothing to pick.
        if (variants.value.isEmpty()) return null
        // With no options, the first variant stands for the product.
        if (options.value.isEmpty()) return variants.value.first()
        // Picks are joined in options order, and options without a pick are skipped: Color=Red and
        // Size=S give "Red / S".
        val key = options.value.mapNotNull { selectedOptions.value[it.name ?: it.id] }.joinToString(" / ")
        // Only a primitive entry is read as the variant id; a missing or non-primitive entry
        // leaves mapped null.
        val mapped = variantsMap.value.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        // A match by id comes first; otherwise a title equal to the key ignoring case, such as
        // "red / s", is taken, and the result is null when neither matches.
        return variants.value.firstOrNull { mapped != null && it.id == mapped }
            ?: variants.value.firstOrNull { it.title.equals(key, true) }
    }

    fun checkout() {
        // Without a picked variant, checkout does nothing and loading stays off.
        val variant = selectedVariant.value ?: return
        // Set before the request; nothing in this class sets it back.
        isLoading.value = true
        // Passes this state along with the checkout details.
        productVariantsViewModel.callCheckoutServiceRx(
            CheckoutServiceDetails(
                retailerId = retailerProductResponse.value.retailerId,
                retailerProductVariantId = variant.id,
                quantity = quantity.value
            ),
            this
        )
    }

    fun sendProductDetailsEvent(eventName: String, position: Int) {
        val retailerProduct = retailerProductResponse.value
        // Null product fields are logged as empty strings.
        Eventing.logEvent(eventName, JSONObject().apply {
            put("retailer-product-id", retailerProduct.id.orEmpty())
            put("retailer-id", retailerProduct.retailerId.orEmpty())
            put("brand", retailerProduct.brand.orEmpty())
            put("position", position)
        })
    }
}
