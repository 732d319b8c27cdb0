/*
 * Holds the state of one product-linking session: a retailer URL, its link context, a starting
 * product and an editable retailer rule made of price, name and image selector lists. Repository
 * calls are wrapped in RxJava subscriptions that pass results to caller callbacks and are
 * collected for disposal. Product data and the rule each have a baseline and a working copy, and
 * every edit posts to isDirty whether the working copies differ from the baselines. A typical
 * order is initializeLinkNinja, getRetailLinkContexts, updateRulesRules and startUpdate, then the
 * update methods, then linkNinjaProductToRetailProduct or setRetailerRulesRule, and finally
 * tearDown.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import com.cyrorio.liketoknowit.account.InfluencerData
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.algolia.RetailerProductRepository
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.response.ApiResponseRetailerProductReferences
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request.ApiRequestProductDataForReferences
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request.ApiRequestRulesRule
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailLinkContext
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailerRulesProduct
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailerRulesRule
import com.cyrorio.liketoknowit.publisher_flow.linkninja.model.Data
import com.cyrorio.liketoknowit.publisher_flow.model.FavoriteProduct
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class LinkNinjaViewModel : KoinComponent {
	private val publisherFlowRepository by inject<PublisherFlowRepository>()
	private val retailerProductRepository by inject<RetailerProductRepository>()

	/**
	 * A var so tearDown can swap in a fresh container, since a disposed CompositeDisposable
	 * immediately disposes anything added to it later.
	 */
	private var disposables = CompositeDisposable()

	var message = MainThreadMediatorLiveData<String>()
	var product = ApiResponseRetailerRulesProduct.Product()
	var favoriteProduct = FavoriteProduct()
	/**
	 * Chooses in startUpdate whether favoriteProduct or product seeds the product data.
	 */
	var hasFavoriteProduct = false
	var buyNowEligible = false
	var cleanRulesRule = ApiResponseRetailerRulesRule()
	var isDirty = MainThreadMediatorLiveData<Boolean>()
	var rulesRuleRequest = ApiRequestRulesRule()
	var retailUrl = ""

	/**
	 * Baseline for the dirty check; the update methods compare productDataForReferences against it
	 * with !=.
	 */
	private var cleanProductData = ApiRequestProductDataForReferences()
	var productDataForReferences = ApiRequestProductDataForReferences()
		private set

	private var retailLinkContext = ApiResponseRetailLinkContext()

	var rulesRule = ApiResponseRetailerRulesRule()

	fun getRetailLinkContexts(
		url: String,
		dom: String,
		runOnSuccess: (ApiResponseRetailLinkContext) -> Unit,
		runOnError: (Throwable) -> Unit
	) {
		retailUrl = url
		// The context is stored before runOnSuccess runs, so the callback can already rely on it;
		// startUpdate later reads its retailerId.
		publisherFlowRepository.getRetailLinkContext(
			url,
			dom
		).subscribeBy(
			onSuccess = {
				retailLinkContext = it
				runOnSuccess(it)
			},
			onError = { runOnError(it) }
		).addTo(disposables)
	}

	fun getRetailerRulesProduct(
		url: String,
		dom: String,
		runOnSuccess: (ApiResponseRetailerRulesProduct) -> Unit,
		runOnError: (Throwable) -> Unit
	) {
		retailUrl = url
		publisherFlowRepository.getRetailerRulesProduct(
			url, dom
		).subscribeBy(
			onSuccess = { runOnSuccess(it) },
			onError = { runOnError(it) }
		).addTo(disposables)
	}

	fun getRetailerRulesRule(
		ruleId: String,
		runOnSuccess: (ApiResponseRetailerRulesRule) -> Unit,
		runOnError: (Throwable) -> Unit
	) {
		publisherFlowRepository.getRetailerRulesRule(
			ruleId
		)
			.subscribeBy(
				onSuccess = { runOnSuccess(it) },
				onError = { runOnError(it) }
			)
			.addTo(disposables)
	}

	fun getProductInfo(
		productIds: List<String>,
		runOnSuccess: (ApiResponsePublisherProductList) -> Unit,
		runOnError: (Throwable) -> Unit
	) {
		publisherFlowRepository.fetchProductsRx(productIds)
			.subscribeBy(
				onSuccess = { runOnSuccess(it) },
				onError = { runOnError(it) }
			)
			.addTo(disposables)
	}

	fun fetchInfluencerData(runOnSuccess: (InfluencerData?) -> Unit, runOnError: (Throwable) -> Unit) {
		Timber.d("(+): fetchInfluencerData -> fetchInfluencerData()")
		// If the repository returns null, nothing subscribes and neither callback is ever called.
		publisherFlowRepository.fetchInfluencerDataRx()?.subscribeBy(
			onSuccess = { runOnSuccess(it) },
			onError = {
				// Fall back to the cached influencer data of the current user
				if (User.currentUser?.haveInfluencerData == true) {
					runOnSuccess(User.currentUser?.influencerData)
				} else {
					runOnError(it)
				}
			}
		)?.addTo(disposables)
	}

	fun setRetailerRulesRule(
		runOnSuccess: (ApiResponseRetailerRulesRule.Rule) -> Unit,
		runOnError: (Throwable) -> Unit
	) {
		// Sends the working selector lists, including any selectors put in front by the update
		// methods, together with the URL kept from the last context or product lookup.
		publisherFlowRepository.setRetailerRulesRule(
			rulesRule.rule.priceSelectors,
			retailUrl,
			rulesRule.rule.productNameSelectors,
			rulesRule.rule.imageUrlSelectors
		)
			.subscribeBy(
				onSuccess = { runOnSuccess(it.rule) },
				onError = { runOnError(it) }
			)
			.addTo(disposables)
	}

	fun linkNinjaProductToRetailProduct(
		runOnSuccess: (ApiResponseRetailerProductReferences) -> Unit,
		runOnError: (Throwable) -> Unit
	) {
		// As with influencer data, a null result from the repository means no callback runs.
		retailerProductRepository.linkNinjaProductToRetailProduct(productDataForReferences)?.subscribeBy(
			onSuccess = { runOnSuccess(it) },
			onError = { runOnError(it) },
		)?.addTo(disposables)
	}

	/**
	 * Both copies get the same values except productId, which only the baseline receives;
	 * updateProductId copies it across on the first edit. For a favorite with productId "p1", the
	 * baseline holds "p1" and the working copy gets it only once an update method runs. On a
	 * landing page only retailerId and url are filled.
	 */
	fun startUpdate(isLandingPage: Boolean) {
		cleanProductData = ApiRequestProductDataForReferences()
		productDataForReferences = ApiRequestProductDataForReferences()

		// Prepopulate the data. Values may be overwritten as the linkNinja cycles through.
		cleanProductData.apply {
			if (!isLandingPage) {
				if (hasFavoriteProduct) {
					currency = favoriteProduct.currency ?: ""
					imageUrl = favoriteProduct.imageUrl ?: ""
					price = favoriteProduct.price ?: ""
					title = favoriteProduct.productName ?: ""
					productId = favoriteProduct.productId ?: ""
				} else {
					currency = product.currency
					// A product found without image URLs starts with no image.
					imageUrl = product.imageUrls.firstOrNull() ?: ""
					price = product.price
					title = product.title
					productId = product.id
				}
			}
			// If getRetailLinkContexts has not succeeded since the last reset, this reads the
			// retailerId of a default-constructed context.
			retailerId = retailLinkContext.retailLinkContext.retailerId.toString()
			url = retailUrl
		}

		productDataForReferences.apply {
			if (!isLandingPage) {
				if (hasFavoriteProduct) {
					currency = favoriteProduct.currency ?: ""
					imageUrl = favoriteProduct.imageUrl ?: ""
					price = favoriteProduct.price ?: ""
					title = favoriteProduct.productName ?: ""
				} else {
					currency = product.currency
					imageUrl = product.imageUrls.firstOrNull() ?: ""
					price = product.price
					title = product.title
				}
			}
			retailerId = retailLinkContext.retailLinkContext.retailerId.toString()
			url = retailUrl
		}
	}

	fun initializeLinkNinja() {
		product = ApiResponseRetailerRulesProduct.Product()
		favoriteProduct = FavoriteProduct()
		hasFavoriteProduct = false
		cleanRulesRule = ApiResponseRetailerRulesRule()
		rulesRuleRequest = ApiRequestRulesRule()
		retailUrl = ""
		cleanProductData = ApiRequestProductDataForReferences()
		productDataForReferences = ApiRequestProductDataForReferences()
		retailLinkContext = ApiResponseRetailLinkContext()
		rulesRule = ApiResponseRetailerRulesRule()
		// A new LiveData instance is created, so observers still attached to the old one receive
		// no further dirty updates.
		isDirty = MainThreadMediatorLiveData()
	}

	private fun updateProductId() {
		// Only fills an empty or null id, so an id that is already set is kept.
		if (productDataForReferences.productId.isNullOrEmpty()) {
			productDataForReferences.productId = cleanProductData.productId
		}
	}

	fun updateImage(imageData: Data) {
		updateProductId()
		productDataForReferences.imageUrl = imageData.value
		// Each call inserts at index 0, so the newest selector comes first, and repeated calls
		// keep adding entries even when a selector is already in the list.
		rulesRule.rule.imageUrlSelectors.add(0, imageData.selector)
		// Dirty when either the product fields or any selector list differ from their baselines;
		// postValue delivers the value asynchronously.
		isDirty.postValue(productDataForReferences != cleanProductData || rulesRulesIsDirty())
	}

	fun updateName(name: String) {
		// Unlike the Data overload, this changes the title only and adds no name selector.
		updateProductId()
		productDataForReferences.title = name
		isDirty.postValue(productDataForReferences != cleanProductData || rulesRulesIsDirty())
	}

	fun updateName(nameData: Data) {
		updateProductId()
		productDataForReferences.title = nameData.value
		rulesRule.rule.productNameSelectors.add(0, nameData.selector)
		isDirty.postValue(productDataForReferences != cleanProductData || rulesRulesIsDirty())
	}

	fun updatePrice(currency: String, price: String) {
		updateProductId()
		productDataForReferences.apply {
			this.currency = currency
			// Typed prices are normalised, while the Data overload stores priceData.value as it
			// is.
			this.price = cleanPrice(price)
		}
		isDirty.postValue(productDataForReferences != cleanProductData || rulesRulesIsDirty())
	}

	/**
	 * Normalises a price to digits with at most one dot. "$1,299.99" filters to "1,299.99" and,
	 * since its last three characters do not start with a comma, drops the comma to give
	 * "1299.99". "1,234,567" has two commas and becomes "1234567".
	 */
	fun cleanPrice(price: String): String {
		// Check for multiple Periods in price returned
		val dots = price.filter { it == '.' }
		// More than one dot is read as thousands grouping, so "1.234.567,89" becomes "1234567,89".
		val cleanDots = if (dots.length > 1) price.replace(".", "") else price

		// Check for multiple Commas in price string
		val commas = cleanDots.filter { it == ',' }
		val cleanCommas = if (commas.length > 1) cleanDots.replace(",", "") else cleanDots

		// Remove all characters from price if not digit, comma or dot.
		val cleanPriceString = cleanCommas.filter { it.isDigit() || it == ',' || it == '.' }
		var newPrice = cleanPriceString

		// Treat a comma before the last two digits as the decimal separator
		if (cleanPriceString.takeLast(3).startsWith(",")) {
			newPrice = try {
				val justCents = cleanPriceString.takeLast(2)
				val centSeparator = "."
				val numberPart = cleanPriceString.dropLast(3).replace(",", "").replace(".", "")
				numberPart + centSeparator + justCents
			} catch (e: Exception) {
				cleanPriceString.dropLast(3).replace(",", "").replace(".", "")
			}
		}
		// Any comma left over is treated as a thousands separator.
		return newPrice.replace(",", "")
	}

	fun updatePrice(currency: String, priceData: Data) {
		updateProductId()
		productDataForReferences.apply {
			this.currency = currency
			this.price = priceData.value
		}
		rulesRule.rule.priceSelectors.add(0, priceData.selector)
		isDirty.postValue(productDataForReferences != cleanProductData || rulesRulesIsDirty())
	}


	/**
	 * Both baseline and working copy get their own copy() of the rule, the working copy with its
	 * own selector lists. Edits to rulesRule.rule therefore do not change cleanRulesRule.rule.
	 */
	fun updateRulesRules(rule: ApiResponseRetailerRulesRule.Rule) {
		// copy() is shallow, so the baseline keeps the same list objects as the argument, while
		// the working copy gets its own lists.
		cleanRulesRule.rule = rule.copy()
		rulesRule.rule = rule.copy(
			priceSelectors = rule.priceSelectors.toMutableList(),
			productNameSelectors = rule.productNameSelectors.toMutableList(),
			imageUrlSelectors = rule.imageUrlSelectors.toMutableList()
		)
	}

	/**
	 * This returns true when any one of the three selector lists differs from the baseline.
	 */
	private fun rulesRulesIsDirty(): Boolean {
		// List != compares content and order, so a selector put in front of the list makes the
		// rule dirty even when the same selector already appears further down.
		return cleanRulesRule.rule.imageUrlSelectors != rulesRule.rule.imageUrlSelectors ||
			cleanRulesRule.rule.priceSelectors != rulesRule.rule.priceSelectors ||
			cleanRulesRule.rule.productNameSelectors != rulesRule.rule.productNameSelectors
	}

	fun tearDown() {
		Timber.d("Teardown")
		// Cancels every pending repository call, so callbacks whose results have not yet arrived
		// are not invoked.
		disposables.dispose()
		// Lets this view model be used again after teardown.
		disposables = CompositeDisposable()
	}
}
