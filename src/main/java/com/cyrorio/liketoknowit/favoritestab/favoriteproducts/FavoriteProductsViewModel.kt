/*
 * Keeps the list of saved products (wishes) that a favorites screen shows, loads it page by page,
 * and fills each wish with product data before it is displayed. fetchData sends an own-list
 * request through favoritesRepository, paging with the cursor in _meta, or a public-profile
 * request through savedProductsLoader, paging with a separate meta. fetchSearchData replaces the
 * list with search results instead. Each batch goes through processWishes, which picks content-id
 * enrichment, LTK and product lookups, or the products API, and then drops wishes that cannot be
 * displayed. Results land either in _data through updateUi, which inserts in the order given by
 * AppConfig's sort setting, or in a caller's callback for profile lists; runWhenDone follows.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsSavedProductsLoader
import com.cyrorio.liketoknowit.consumerlists.WishlistContentIdEnrichment
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.FavoritesContainerDelegate
import com.cyrorio.liketoknowit.favoritestab.repository.FavoritesRepository
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import common.CoroutineScope

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlin.math.absoluteValue

import kotlinx.coroutines.launch

import models.PriceHistory
import models.ProductDetails

import androidx.databinding.BaseObservable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * A data-binding observable that also resolves a collaborator through Koin; the repositories and
 * fetchers come in through the constructor, and savedProductsLoader has a default so callers may
 * omit it.
 */
class FavoriteProductsViewModel(
	private val favoritesRepository: FavoritesRepository,
	private val ltksRepository: LtksRepository,
	private val wishListFetcher: WishListFetcher,
	private val savedProductsLoader: ConsumerListsSavedProductsLoader = ConsumerListsSavedProductsLoader(),
) : BaseObservable(), KoinComponent {

	/**
	 * Resolved lazily by Koin on first use, which only happens through fetchRecentlyShopped.
	 */
	private val recentlyShoppedProductsViewModel: RecentlyShoppedProductsViewModel by inject()

	private val _data = mutableListOf<Wish>()
	/**
	 * The getter hands out the backing list itself, so changes made through data also change
	 * _data.
	 */
	val data: MutableList<Wish>
		get() = _data

	/**
	 * fetchData sets this to true; toggleUi later sets it from whether _data is empty, and an
	 * empty search sets it to false.
	 */
	var showContent = true

	/**
	 * Pagination state for the signed-in user's own list; fetchOwnSavedProducts reads its next
	 * cursor to ask for the following page.
	 */
	private var _meta: Meta? = null
	val meta: Meta?
		get() = _meta

	/** Meta for the profile user's saved list, paginated without overwriting [_meta]. */
	private var _publicProfileWishMeta: Meta? = null
	/**
	 * Set to the profile id whenever a clearing profile fetch starts and after each successful
	 * profile page.
	 */
	private var _publicProfileWishMetaUserId: String? = null

	val publicProfileWishListMeta: Meta?
		get() = _publicProfileWishMeta

	/**
	 * fetchRecentlyShopped does nothing while this is null.
	 */
	var lifeCycleDelegate: LifeCycleDelegate? = null
	private var favoritesContainerDelegate: FavoritesContainerDelegate? = null

	/**
	 * toggleEmptySearchUi wraps this in quotes for the empty-search message; a fetchData call
	 * without a profile id resets it to empty.
	 */
	var searchQuery = ""
	var showEmptySearchContent = false

	/**
	 * Set to true when a fetch starts and back to false just before that fetch's runWhenDone.
	 */
	var isFetchingData = false
	/**
	 * Becomes true after the first successful page and is not reset by clear(); fetchSearchData
	 * reuses the loaded list only while it is true.
	 */
	var isDataFetched = false

	/**
	 * Empties the list and forgets both cursors, so the next fetch of either list starts from its
	 * first page; the flags and UI fields are left as they are.
	 */
	fun clear() {
		_data.clear()
		_meta = null
		_publicProfileWishMeta = null
		_publicProfileWishMetaUserId = null
	}

	/**
	 * The delegate receives showSortButton on every updateUi call; until it is set, those calls
	 * are skipped.
	 */
	fun setDelegates(favoritesContainerDelegate: FavoritesContainerDelegate) {
		this.favoritesContainerDelegate = favoritesContainerDelegate
	}

	/**
	 * Negative means a sorts first. Sale items come before non-sale items; two sale items order
	 * by larger absolute percent change first, compared in hundredths, e.g. -0.25 vs -0.10 gives
	 * 10 - 25 = -15 (truncation can make values below 0.01 apart compare equal). Non-sale items
	 * fall back to the newest cAt first.
	 */
	private val salesThenDateDescComparator = { a: Wish, b: Wish ->
		when (sortBy) {
			FavoriteProductsSortBy.SALES_FIRST -> {
				// isOnSale needs both a negative percent change and a previousPrice, so a price
				// drop without a previousPrice sorts like a non-sale item.
				if (a.isOnSale() && b.isOnSale()) {
					(((b.pricePercentChange
						?: 0.0).absoluteValue * 100).toInt()) - (((a.pricePercentChange
						?: 0.0).absoluteValue * 100).toInt())
				} else {
					if (a.isOnSale()) {
						-1
					} else {
						if (b.isOnSale()) {
							1
						} else {
							// Reversed operands give newest first: a wish with the larger cAt
							// returns a negative value and goes ahead.
							b.cAt.compareTo(a.cAt)
						}
					}
				}
			}
			// The cAt values are compared directly, so large gaps keep their sign.
			FavoriteProductsSortBy.DATE_DESCENDING -> {
				b.cAt.compareTo(a.cAt)
			}
			else -> {
				// Every other sort setting, MOST_RELEVANT included, orders by oldest cAt first
				// during merges.
				a.cAt.compareTo(b.cAt)
			}
		}
	}

	/**
	 * Searches the saved products for [searchterm], reusing [cachedWishes] or the already fetched data when available.
	 */
	fun fetchSearchData(searchterm: String?,
						sortBy: FavoriteProductsSortBy,
						owner: LifecycleOwner,
						cachedWishes: List<Wish>? = null,
						runWhenDone: () -> Unit) {
		// Clearing _meta means that a later non-clearing own-list fetch asks for the list with a
		// null cursor.
		val c = CompositeDisposable()
		_meta = null
		searchQuery = searchterm ?: ""
		// Uses the caller's cached wishes if there are any, otherwise the loaded list once a fetch
		// has succeeded and it is non-empty, otherwise null.
		val wishes = if (!cachedWishes.isNullOrEmpty()) {
			cachedWishes
		} else {
			if (isDataFetched && data.isNotEmpty()) {
				data
			} else {
				null
			}
		}
		// If the repository returns null instead of an observable, the run block below shows the
		// empty-search state, so runWhenDone still fires on every outcome.
		favoritesRepository.fetchSearchFavorites(searchterm.orEmpty(), sortBy, wishes)?.subscribeBy(onError = {
			toggleEmptySearchUi()
			runWhenDone()
		},
			onSuccess = { searchResults ->
				val scrubbed = searchResults.toMutableList()
				if (scrubbed.isNullOrEmpty()) {
					toggleEmptySearchUi()
					runWhenDone()
				} else {
					showEmptySearchContent = false
					// Lists of one item are not sorted. For MOST_RELEVANT the negated cAt puts the
					// newest first. For SALES_FIRST the sort is ascending by percent change, so
					// -0.30 comes before -0.10, which comes before items without a change (null
					// counts as 0.0). Other sort values keep the repository's order.
					if (scrubbed.size > 1) {
						if (sortBy.value == FavoriteProductsSortBy.MOST_RELEVANT.value) {
							scrubbed.sortBy { -it.cAt }
						} else {
							if (sortBy.value == FavoriteProductsSortBy.SALES_FIRST.value) {
								scrubbed.sortBy { it.pricePercentChange ?: 0.0 }
							}
						}
					}
					// With clearData true and mergeIntoList false, updateUi clears the list and
					// appends the results in the order sorted above.
					processWishes(scrubbed, owner, true, runWhenDone = runWhenDone)
					// This runs as soon as processWishes returns, which can be before the list has
					// been updated.
					EventTrackingManager.globalSearchHasResults(searchterm ?: "", meta?.indexUsed ?: "", meta?.abTestID ?: "", scrubbed.size)
				}
			})?.addTo(c) ?: run {
			toggleEmptySearchUi()
			runWhenDone()
		}
	}

	/** Get data from the Favorites list.
	 * @param clearData true to clear data first and start from the beginning.
	 */
	fun fetchData(clearData: Boolean,
				  sortBy: FavoriteProductsSortBy,
				  owner: LifecycleOwner,
				  runWhenDone: () -> Unit,
				  publicProfileUserId: String? = null,
				  onPublicProfileWishesReady: ((List<Wish>) -> Unit)? = null) {
		// Only own-list fetches reset the search and the profile cursor; a profile fetch leaves
		// the own list's state alone.
		if (publicProfileUserId == null) {
			searchQuery = ""
			_publicProfileWishMeta = null
			_publicProfileWishMetaUserId = null
		}
		showEmptySearchContent = false
		showContent = true
		this.lifeCycleDelegate = lifeCycleDelegate
		// clearData resets only the cursor of the list being fetched, so own-list and profile
		// paging do not disturb each other.
		if (clearData) {
			if (publicProfileUserId != null) {
				_publicProfileWishMeta = null
				_publicProfileWishMetaUserId = publicProfileUserId
			} else {
				_meta = null
			}
		}
		if (publicProfileUserId == null) {
			fetchOwnSavedProducts(clearData, sortBy, owner, runWhenDone)
		} else {
			isFetchingData = true
			// A blank next cursor counts as none, so the request starts again from the first page.
			val next =
				if (clearData) null else _publicProfileWishMeta?.next?.takeIf { it.isNotEmpty() }
			val c = CompositeDisposable()
			// The request runs on the io scheduler and its results are handled on the Android main
			// thread. On error, the callback gets an empty list before runWhenDone.
			savedProductsLoader.fetchSavedProducts(publicProfileUserId, next, sortBy)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeBy(
				onError = { e ->
					isFetchingData = false
					Timber.e(e, "fetchPublicSavedProducts failed")
					onPublicProfileWishesReady?.invoke(emptyList())
					runWhenDone()
				},
				onSuccess = { results: WishListMainDelta ->
					isDataFetched = true
					_publicProfileWishMeta = results.meta
					_publicProfileWishMetaUserId = publicProfileUserId
					if (WishListMainDelta.needsV3SideloadAttach(results)) {
						WishListMainDelta.attachV3Sideloads(results)
					}
					val wishes = results.wishes.orEmpty()
					if (wishes.isNullOrEmpty()) {
						// When a callback is given, an empty page goes to it; otherwise showEmpty
						// clears the list only if this was a first page.
						if (onPublicProfileWishesReady != null) {
							onPublicProfileWishesReady.invoke(emptyList())
						} else {
							showEmpty(clearData)
						}
						isFetchingData = false
						runWhenDone()
					} else {
						// Because the callback is passed on, hydrated profile wishes go to the
						// caller and not into _data.
						processWishes(
							wishes = wishes,
							owner = owner,
							clearData = clearData,
							onPublicProfileWishesReady = onPublicProfileWishesReady
						) {
							isFetchingData = false
							runWhenDone()
						}
					}
				}
			).addTo(c)
		}
	}

	private fun fetchOwnSavedProducts(
		clearData: Boolean,
		sortBy: FavoriteProductsSortBy,
		owner: LifecycleOwner,
		runWhenDone: () -> Unit,
	) {
		isFetchingData = true

		// A clearing fetch ignores any stored cursor and asks for the first page.
		val next = if (clearData) null else _meta?.next

		val c = CompositeDisposable()
		favoritesRepository.fetchFavorites(next, sortBy)?.subscribeBy(onError = {
			isFetchingData = false
			Timber.e(it)
			runWhenDone()
		},
			onSuccess = { results ->
				isDataFetched = true
				_meta = results.meta
				if (WishListMainDelta.needsV3SideloadAttach(results)) {
					WishListMainDelta.attachV3Sideloads(results)
				}
				val wishes = results.wishes.orEmpty()
				if (wishes.isNullOrEmpty()) {
					// An empty later page leaves the wishes already loaded in place; only an empty
					// first page clears them.
					showEmpty(clearData)
					isFetchingData = false
					runWhenDone()
				} else {
					processWishes(wishes, owner, clearData) {
						isFetchingData = false
						runWhenDone()
					}
				}
			})?.addTo(c) ?: run {
			isFetchingData = false
			runWhenDone()
		}
	}

	/**
	 * Fills in missing shop links in three stages: from LTKs already fetched, then from a products
	 * lookup without details, then, for wishes still lacking a link, from an LTK lookup with
	 * publisher data. Each stage only fills blank fields, and each branch ends in exactly one
	 * runWhenDone call.
	 */
	private fun hydrateShopLinksForSavedProducts(
		wishes: List<Wish>,
		owner: LifecycleOwner,
		ltksWithPublisher: List<LtkWithPublisher>,
		runWhenDone: () -> Unit,
	) {
		mergeShopLinksFromLtks(wishes, ltksWithPublisher)
		if (!needsShopLinkHydration(wishes)) {
			runWhenDone()
			return
		}
		getProducts(wishes, owner, alsoGetProductDetails = false) { fromApi ->
			mergeShopLinksFromFetchedProducts(wishes, fromApi)
			if (!needsShopLinkHydration(wishes)) {
				runWhenDone()
			} else {
				val missingLinkWishes = wishes.filter { wish ->
					val p = wish.product
					p == null || !productHasShopLink(p)
				}
				if (missingLinkWishes.isNullOrEmpty()) {
					runWhenDone()
				} else {
					getLtks(missingLinkWishes, withPublisherData = true, fetchProductDetails = false) { ltksWithProducts ->
						mergeShopLinksFromLtks(missingLinkWishes, ltksWithProducts)
						runWhenDone()
					}
				}
			}
		}
	}

	/**
	 * Wishes without a product, or whose productId is not in the fetched products, are skipped.
	 */
	private fun mergeShopLinksFromFetchedProducts(wishes: List<Wish>, fetched: LtkWithPublisher) {
		wishes.forEach { wish ->
			val p = wish.product ?: return@forEach
			val match = fetched.products?.find { wish.productId.eq(it.id) } ?: return@forEach
			mergeShopFieldsIntoProduct(p, match)
		}
	}

	/**
	 * A wish's own ltkWithPublisher is used first; the ltkId lookup in the list is the fallback.
	 */
	private fun mergeShopLinksFromLtks(wishes: List<Wish>, ltksWithPublisher: List<LtkWithPublisher>) {
		wishes.forEach { wish ->
			val p = wish.product ?: return@forEach
			val source = wish.ltkWithPublisher
				?: ltksWithPublisher.find { wish.ltkId.eq(it.ltk.id) }
			val match = source?.products?.find { wish.productId.eq(it.id) } ?: return@forEach
			mergeShopFieldsIntoProduct(p, match)
		}
	}

	/**
	 * Asks WishlistContentIdEnrichment for content ids only when some wish has no post id from
	 * SavedProductViewPost.resolvePostId and a non-blank auth header exists. If the enrichment
	 * fails, the original wishes are published unchanged, so a failure only loses the enrichment.
	 * Its callbacks run on the io scheduler, and publishProcessedWishes hands the list update to
	 * CoroutineScope.mainScope.
	 */
	private fun enrichContentIdsThenPublish(
		wishes: List<Wish>,
		clearData: Boolean,
		mergeIntoList: Boolean,
		onPublicProfileWishesReady: ((List<Wish>) -> Unit)?,
		runWhenDone: () -> Unit,
	) {
		val needsContentIds = wishes.any { wish ->
			val product = wish.product ?: Product(wish.productId)
			SavedProductViewPost.resolvePostId(wish, product) == null
		}
		val authHeader = User.getCurrentUser()?.authToken?.authorization
		if (!needsContentIds || authHeader.isNullOrBlank()) {
			attachPublisherToWishesFromExistingProducts(wishes)
			publishProcessedWishes(wishes, clearData, mergeIntoList, onPublicProfileWishesReady, runWhenDone)
			return
		}
		val c = CompositeDisposable()
		WishlistContentIdEnrichment.enrichWishesWithContentIds(
			listId = "",
			wishes = wishes.toMutableList(),
			token = authHeader,
		)
			.subscribeOn(Schedulers.io())
			.subscribeBy(
				onSuccess = { enriched ->
					attachPublisherToWishesFromExistingProducts(enriched)
					publishProcessedWishes(
						enriched,
						clearData,
						mergeIntoList,
						onPublicProfileWishesReady,
						runWhenDone,
					)
				},
				onError = { e ->
					Timber.w(e, "enrichContentIdsThenPublish failed")
					attachPublisherToWishesFromExistingProducts(wishes)
					publishProcessedWishes(
						wishes,
						clearData,
						mergeIntoList,
						onPublicProfileWishesReady,
						runWhenDone,
					)
				},
			)
			.addTo(c)
	}

	/**
	 * Each wish that has a product gets a wrapper holding just that product, with the wish's ltkId
	 * filled from the product when blank; an existing wrapper has its products replaced by that
	 * single product. Wishes without a product are left unchanged.
	 */
	private fun attachPublisherToWishesFromExistingProducts(wishes: List<Wish>) {
		wishes.forEach { wish ->
			val product = wish.product ?: return@forEach
			if (wish.ltkId.isNullOrBlank()) {
				wish.ltkId = product.ltkId
			}
			val ltkId = wish.ltkId.orEmpty().ifBlank { product.ltkId.orEmpty() }
			if (wish.ltkWithPublisher == null) {
				wish.ltkWithPublisher = LtkWithPublisher().apply {
					ltk = Ltk(ltkId).apply {
						productIds = listOfNotNull(product.id.takeIf { it.isNotBlank() })
						products = mutableListOf(product)
					}
					products = ltk.products
				}
			} else {
				wish.ltkWithPublisher?.products = listOf(product)
			}
		}
	}

	/**
	 * Looks up products by their distinct, non-blank product ids. With no ids, updateUi gets an
	 * empty list, which still clears the list when clearData is set. With no auth header only
	 * runWhenDone runs and nothing is published.
	 */
	private fun hydrateWishesFromProductsApi(
		wishes: List<Wish>,
		owner: LifecycleOwner,
		clearData: Boolean,
		mergeIntoList: Boolean,
		onPublicProfileWishesReady: ((List<Wish>) -> Unit)?,
		runWhenDone: () -> Unit,
	) {
		val productIds = wishes.mapNotNull { it.productId.takeIf { id -> id.isNotBlank() } }
			.distinct()
		if (productIds.isNullOrEmpty()) {
			CoroutineScope.mainScope.launch {
				updateUi(emptyList(), clearData = clearData, mergeIntoList = mergeIntoList)
				runWhenDone()
			}
			return
		}
		val authHeader = User.getCurrentUser()?.authToken?.authorization
		if (!authHeader.isNullOrBlank()) {
			val c = CompositeDisposable()
			c.add(
				ClientFactory.productsApiClientRx
					.fetchProductsRx(authHeader, productIds.toTypedArray())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(
						{ result ->
							val products = result?.products?.toList().orEmpty()
							wishes.forEach { wish ->
								val product = products.find { wish.productId.eq(it.id) } ?: wish.product
								if (product != null) {
									wish.product = product
									product.wish = wish
									ensureWishDisplayable(product, wish)
								}
							}
							publishProcessedWishes(
								wishes,
								clearData,
								mergeIntoList,
								onPublicProfileWishesReady,
								runWhenDone,
							)
						},
						{ throwable ->
							Timber.e(throwable, "hydrateWishesFromProductsApi failed")
							// On failure the products already on the wishes are kept, with
							// placeholder details added where needed, so whatever can be shown is
							// still published.
							wishes.forEach { wish ->
								wish.product?.let { product ->
									ensureWishDisplayable(product, wish)
								}
							}
							publishProcessedWishes(
								wishes,
								clearData,
								mergeIntoList,
								onPublicProfileWishesReady,
								runWhenDone,
							)
						},
					),
			)
		} else {
			CoroutineScope.mainScope.launch {
				runWhenDone()
			}
		}
	}

	/**
	 * Filtering happens on the calling thread; the list update or callback and then runWhenDone
	 * run inside CoroutineScope.mainScope.
	 */
	private fun publishProcessedWishes(
		wishes: List<Wish>,
		clearData: Boolean,
		mergeIntoList: Boolean,
		onPublicProfileWishesReady: ((List<Wish>) -> Unit)?,
		runWhenDone: () -> Unit,
	) {
		val displayable = finalizeWishesForDisplay(wishes)
		CoroutineScope.mainScope.launch {
			if (onPublicProfileWishesReady != null) {
				onPublicProfileWishesReady(displayable)
			} else {
				updateUi(displayable, clearData = clearData, mergeIntoList = mergeIntoList)
			}
			runWhenDone()
		}
	}

	/**
	 * Drops wishes with no product or nothing to show, and changes a kept product in place: a
	 * price of 0.0 is replaced by localPrice, so 0.0 with a localPrice of 24.99 becomes 24.99.
	 */
	internal fun finalizeWishesForDisplay(wishes: List<Wish>): List<Wish> =
		wishes.filter { wish ->
			val product = wish.product ?: return@filter false
			if (!isWishDisplayable(product)) return@filter false
			val pd = product.productDetails
			if (pd != null && pd.price == 0.0) {
				pd.price = pd.localPrice
			}
			true
		}

	/**
	 * A product can be shown if it has details or a non-blank image URL.
	 */
	private fun isWishDisplayable(product: Product): Boolean =
		product.productDetails != null || !product.imageUrl.isNullOrBlank()

	/**
	 * Acts only when details are missing but an image URL exists. It adds placeholder details with
	 * the retailer name and zero prices; finalizeWishesForDisplay then copies localPrice 0.0 over
	 * price 0.0, so the price stays 0.0.
	 */
	internal fun ensureWishDisplayable(product: Product, wish: Wish) {
		if (product.productDetails != null || !isWishDisplayable(product)) {
			return
		}
		product.productDetails = ProductDetails().apply {
			name = product.retailerDisplayName.orEmpty()
			price = 0.0
			localPrice = 0.0
		}
		wish.product = product
	}

	/**
	 * Chooses one of three hydration routes. A non-empty batch in which every wish already has
	 * product details only needs content ids. A batch in which any wish has an ltkId goes through
	 * getLtks. Any other batch goes to the products API. mergeIntoList and the profile callback
	 * are passed on unchanged to whichever route publishes.
	 */
	private fun processWishes(wishes: List<Wish>,
							  owner: LifecycleOwner,
							  clearData: Boolean,
							  mergeIntoList: Boolean = false,
							  onPublicProfileWishesReady: ((List<Wish>) -> Unit)? = null,
							  runWhenDone: () -> Unit) {
		val allHavePopulatedProductDetails =
			wishes.isNotEmpty() && wishes.all { it.product?.productDetails != null }

		if (allHavePopulatedProductDetails) {
			enrichContentIdsThenPublish(
				wishes,
				clearData,
				mergeIntoList,
				onPublicProfileWishesReady,
				runWhenDone,
			)
			return
		}

		// If any wish has an ltkId, hit the getLtks API to get the product information.
		if (wishes.find { !it.ltkId.isNullOrBlank() } != null) {
			// The LTK lookup is made without publisher data and without product details.
			getLtks(wishes, false, false) { ltksResults ->
				ltksToWishes(wishes, ltksResults)
				val onWishesHydrated: () -> Unit = {
					attachPublisherToWishesFromExistingProducts(wishes)
					val displayable = finalizeWishesForDisplay(wishes)
					CoroutineScope.mainScope.launch {
						if (onPublicProfileWishesReady != null) {
							onPublicProfileWishesReady(displayable)
						} else {
							updateUi(
								displayable,
								clearData = clearData,
								mergeIntoList = mergeIntoList,
							)
						}
						runWhenDone()
					}
				}
				// If the LTK results gave every wish its details, only shop links are still
				// needed; otherwise the products are fetched with details and merged by
				// productsToWishes.
				if (wishes.find { it.product?.productDetails == null } == null) {
					hydrateShopLinksForSavedProducts(
						wishes,
						owner,
						ltksResults,
						onWishesHydrated,
					)
				} else {
					getProducts(wishes, owner) { ltkWithPublisher ->
						productsToWishes(wishes, ltkWithPublisher)
						val displayable = finalizeWishesForDisplay(wishes)
						CoroutineScope.mainScope.launch {
							if (onPublicProfileWishesReady != null) {
								onPublicProfileWishesReady(displayable)
							} else {
								updateUi(
									displayable,
									clearData = clearData,
									mergeIntoList = mergeIntoList,
								)
							}
							runWhenDone()
						}
					}
				}
			}
			return
		}

		// Reached only when no wish has an ltkId and at least one lacks product details.
		hydrateWishesFromProductsApi(
			wishes,
			owner,
			clearData,
			mergeIntoList,
			onPublicProfileWishesReady,
			runWhenDone,
		)
	}

	private fun fetchProducts(ltkWithPublisher: LtkWithPublisher,
							  owner: LifecycleOwner,
							  runWhenDone: (LtkWithPublisher) -> Unit) {
		ltkWithPublisher.getProducts(owner, null, false, FetchProductsCallback(runWhenDone, ltkWithPublisher))
	}

	/**
	 * Acts only on a first page; toggleUi(false) also starts a recently-shopped fetch.
	 */
	private fun showEmpty(clearData: Boolean) {
		if (clearData) {
			_data.clear()
			toggleUi(false)
		}
	}

	/**
	 * map is used only for its side effect; wishes without a matching LTK keep their previous
	 * ltkWithPublisher.
	 */
	private fun ltksToWishes(wishes: List<Wish>, ltksWithPublisher: List<LtkWithPublisher>) {
		wishes.map { wish ->
			ltksWithPublisher.find { ltk ->
				wish.ltkId.eq(ltk.ltk.id)
			}?.also {
				wish.ltkWithPublisher = it
			}
		}
	}

	/**
	 * Sends ltkIds in batches of 100 and calls runWhenDone once, after the last batch has
	 * answered, successfully or not. loops is the batch count rounded up: 250 wishes give 2 + 1 =
	 * 3. Batches without ltkIds count at once without a request, and failed batches add nothing to
	 * returnedPosts.
	 */
	private fun getLtks(wishes: List<Wish>,
						withPublisherData: Boolean,
						fetchProductDetails: Boolean,
						runWhenDone: (List<LtkWithPublisher>) -> Unit) {
		val loops = (wishes.size / 100) + if (wishes.size % 100 == 0) 0 else 1
		var attempts = 0
		var wishes = wishes.toMutableList()
		val returnedPosts = mutableListOf<LtkWithPublisher>()
		val c = CompositeDisposable()
		while (wishes.isNotEmpty()) {
			val partition = wishes.take(100)
			wishes = if (wishes.size <= 100) {
				mutableListOf()
			} else {
				wishes.subList(100, wishes.size)
			}
			val ltkIds = partition.mapNotNull { it.ltkId?.takeIf { id -> id.isNotBlank() } }.distinct().toTypedArray()
			if (ltkIds.isNullOrEmpty()) {
				attempts++
				if (attempts >= loops) {
					runWhenDone(returnedPosts)
				}
			} else {
				ltksRepository.fetchPostsWithPublishersRx(
					ltkIds,
					withPublisherData,
					fetchProductDetails
				).subscribeBy(onError = {
					attempts++
					if (attempts >= loops) {
						runWhenDone(returnedPosts)
					}
				},
					onSuccess = { results ->
						returnedPosts.addAll(results)
						attempts++
						if (attempts >= loops) {
							runWhenDone(returnedPosts)
						}
					}).addTo(c)
			}
		}
	}

	/**
	 * For each wish whose productId appears in the response: a wish that already has a product
	 * with details keeps it and only gains blank shop fields; otherwise the response product
	 * replaces it, keeping the old details if the response has none. The wish then gets the same
	 * single-product wrapper as in attachPublisherToWishesFromExistingProducts.
	 */
	private fun productsToWishes(wishes: List<Wish>, ltkWithPublisher: LtkWithPublisher) {
		wishes.map { wish ->
			val response = ltkWithPublisher.products?.find { product ->
				wish.productId.eq(product.id)
			} ?: return@map
			val wishProduct = wish.product
			val existingDetails = wishProduct?.productDetails
			if (wishProduct != null && existingDetails != null) {
				mergeShopFieldsIntoProduct(wishProduct, response)
				if (response.productDetails == null) {
					response.productDetails = existingDetails
				}
				wish.product = wishProduct
			} else {
				wish.product = response
				if (existingDetails != null && response.productDetails == null) {
					response.productDetails = existingDetails
				}
			}
			val product = wish.product ?: response
			if (wish.ltkId.isNullOrBlank()) {
				wish.ltkId = product.ltkId
			}
			val ltkId = wish.ltkId.orEmpty().ifBlank { product.ltkId.orEmpty() }
			if (wish.ltkWithPublisher == null) {
				wish.ltkWithPublisher = LtkWithPublisher().apply {
					ltk = Ltk(ltkId).apply {
						productIds = listOfNotNull(product.id.takeIf { it.isNotBlank() })
						products = mutableListOf(product)
					}
					products = ltk.products
				}
			} else {
				wish.ltkWithPublisher?.products = listOf(product)
			}
		}
	}

	/**
	 * Builds a temporary LTK whose productIds are every wish's productId, blanks included, and
	 * lets its getProducts call runWhenDone. A null list gets an immediate callback with an empty
	 * wrapper.
	 */
	fun getProducts(wishes: List<Wish>?,
					owner: LifecycleOwner,
					alsoGetProductDetails: Boolean = true,
					runWhenDone: (LtkWithPublisher) -> Unit) {
		wishes?.let { wishItems ->
			val ltkWithPublisher = LtkWithPublisher(Ltk())
			ltkWithPublisher.ltk.productIds = wishItems.map { it.productId }
			ltkWithPublisher.getProducts(owner, null, alsoGetProductDetails, FetchProductsCallback(runWhenDone, ltkWithPublisher))
		} ?: run {
			runWhenDone(LtkWithPublisher(Ltk()))
		}
	}

	/**
	 * Removes by productId, ignoring blank ids; updateUi with an empty list runs only when
	 * something was removed, and it refreshes showContent.
	 */
	fun unWishForProduct(wishes: List<Wish>) {
		val productIds = wishes.mapNotNull { it.productId.takeIf { id -> id.isNotBlank() } }.toSet()
		if (productIds.isNotEmpty()) {
			val startingSize = data.size
			data.removeIf { d -> productIds.any { id -> d.productId.eq(id) } }
			_data.removeIf { d -> productIds.any { id -> d.productId.eq(id) } }
			if (data.size != startingSize) {
				updateUi(emptyList())
			}
		}
	}

	/**
	 * Fetches one wish with its price history and merges that history into it through
	 * WishListMainDelta. runWhenDone gets the wish, or null on error or when the fetcher returns
	 * no observable.
	 */
	private fun getWishWithPrices(wish: Wish, runWhenDone: (Wish?) -> Unit) {
		val c = CompositeDisposable()
		wishListFetcher.fetchWishRx(wish.id, true)
			?.subscribeOn(Schedulers.io())
			?.observeOn(AndroidSchedulers.mainThread())
			?.subscribeBy(
				onSuccess = { wishResults ->
					val wishDelta = WishListMainDelta()
					wishDelta.wishes = mutableListOf(wishResults.wish ?: Wish())
					wishDelta.priceHistories = mutableListOf(wishResults.priceHistory ?: PriceHistory())
					WishListMainDelta.mergePriceHistoryIntoWishes(wishDelta.priceHistories, wishDelta.wishes)
					runWhenDone(wishResults.wish)
				},
				onError = {
					runWhenDone(null)
				}
			)?.addTo(c) ?: run {
			runWhenDone(null)
		}
	}

	/**
	 * Adds one wish to the list without reloading it. A known product with a non-blank id is
	 * attached and merged at once on the owner's lifecycleScope. A wish with only a productId goes
	 * through processWishes. A wish with neither is fetched from the server first.
	 */
	fun wishForProduct(wishToProcess: Wish,
					   owner: LifecycleOwner,
					   runWhenDone: () -> Unit,
					   sourceProduct: Product? = null) {
		val productId = wishToProcess.productId.takeIf { it.isNotBlank() }
		// Looks for the product in this order: the argument, the wish's own product, then a wish
		// already in the list with the same productId.
		val sourceProduct =
			sourceProduct
				?: wishToProcess.product
				?: productId?.let { id -> data.firstOrNull { it.productId.eq(id) }?.product }
		when {
			sourceProduct != null && sourceProduct.id.isNotBlank() -> {
				wishToProcess.product = sourceProduct
				sourceProduct.wish = wishToProcess
				owner.lifecycleScope.launch {
					// If the productId is already in the list, updateUi skips the insert, so
					// adding the same product again leaves the list unchanged.
					updateUi(listOf(wishToProcess), mergeIntoList = true)
					runWhenDone()
				}
			}
			!productId.isNullOrBlank() -> {
				processWishes(mutableListOf(wishToProcess), owner, clearData = false, mergeIntoList = true, runWhenDone = runWhenDone)
			}
			else -> {
				getWishWithPrices(wishToProcess) { recentlyAddedWish ->
					if (recentlyAddedWish != null) {
						processWishes(mutableListOf(recentlyAddedWish), owner, clearData = false, mergeIntoList = true, runWhenDone = runWhenDone)
					} else {
						runWhenDone()
					}
				}
			}
		}
	}

	fun fetchRecentlyShopped(runWhenDone: (result: List<LtkWithProduct>) -> Unit) {
		this@FavoriteProductsViewModel.lifeCycleDelegate?.let { lifeCycleDelegate ->
			recentlyShoppedProductsViewModel.fetchRecentlyShoppedProductsRx(lifeCycleDelegate.lifeCycleOwner, runWhenDone)
		}
	}

	/**
	 * Three modes. mergeIntoList inserts each new wish in sorted position and skips productIds
	 * already present. removeFromList removes by equality. The default appends. clearData empties
	 * the list before any of them.
	 */
	internal fun updateUi(messages: List<Wish>,
						 clearData: Boolean = false,
						 mergeIntoList: Boolean = false,
						 removeFromList: Boolean = false) {
		if (clearData) {
			_data.clear()
		}
		if (mergeIntoList) {
			messages.forEach { message ->
				// Merge the new messages into the existing list in sorted order.
				var found = _data.find { d -> d.productId.eq(message.productId) } != null
				if (!found) {
					var iterator = 0
					// The loop goes over a copy because insertAt rebuilds _data. Example with
					// SALES_FIRST: the list holds a sale at -0.20, and a new sale at -0.30
					// compares 20 - 30 = -10 against it, so it is inserted at index 0.
					for (msg in _data.toMutableList()) {
						if (salesThenDateDescComparator(message, msg) < 0) {
							_data.insertAt(message, iterator)
							found = true
							break
						}
						iterator++
					}
					// A wish that sorts after every existing entry is appended at the end.
					if (!found) {
						_data.add(message)
					}
				}
			}
			if (messages.isNotEmpty() && _data.isEmpty()) {
				_data.addAll(messages)
			}
		} else {
			if (removeFromList) {
				_data.removeAll(messages)
			} else {
				_data.addAll(messages)
			}
		}
		favoritesContainerDelegate?.showSortButton(0)
		toggleUi(_data.isNotEmpty())
	}

	/**
	 * Rebuilds the list with the item placed at index: an index of 0 or less prepends, one at or
	 * past the size appends, and any exception also prepends. The receiver is then cleared and
	 * refilled.
	 */
	private fun MutableList<Wish>.insertAt(item: Wish, index: Int) {
		val list = try {
			if (index <= 0) {
				listOf(item) + this
			} else {
				if (index >= this.size) {
					this + listOf(item)
				} else {
					this.subList(0, index) + listOf(item) + this.subList(index, this.size)
				}
			}
		} catch (e: Exception) {
			listOf(item) + this
		}
		this.clear()
		this.addAll(list)
	}

	/**
	 * A missing percent change counts as 0.0, which is not on sale.
	 */
	private fun Wish.isOnSale(): Boolean {
		return (this.pricePercentChange
			?: 0.0) < 0.0 && this.previousPrice != null
	}

	/**
	 * Read from AppConfig by enum constant name; a null setting, or a name that valueOf rejects
	 * with IllegalArgumentException, falls back to SALES_FIRST.
	 */
	private val sortBy: FavoriteProductsSortBy
		get() {
			AppConfig.favoriteProductsSortBy?.let { sortByConfigString ->
				try {
					return FavoriteProductsSortBy.valueOf(sortByConfigString)
				} catch (e: IllegalArgumentException) {
					// Walk into return of default value, not necessary to do anything here.
				}
			}
			return FavoriteProductsSortBy.SALES_FIRST
		}

	/**
	 * An empty list triggers a recently-shopped fetch whose result is ignored here.
	 */
	private fun toggleUi(showContent: Boolean) {
		this.showContent = showContent
		if (!showContent) {
			fetchRecentlyShopped {}
		}
	}

	private fun toggleEmptySearchUi() {
		showContent = false
		showEmptySearchContent = true
		// Each call adds another pair of quotes; fetchSearchData resets the query first, so a
		// single search ends with one pair, e.g. shoes becomes "shoes".
		this@FavoriteProductsViewModel.searchQuery = "\"" + this@FavoriteProductsViewModel.searchQuery + "\""
	}

	companion object {
		/**
		 * True when the product names a details id but hasDetails reports none yet.
		 */
		internal fun needsProductDetailsHydration(product: Product): Boolean {
			val detailsId = product.productDetailsId
			return !detailsId.isNullOrBlank() && !product.hasDetails()
		}

		/**
		 * A wish without a product counts as missing a link.
		 */
		internal fun needsShopLinkHydration(wishes: List<Wish>): Boolean {
			return wishes.any { wish ->
				val product = wish.product
				product == null || !productHasShopLink(product)
			}
		}

		/**
		 * Any one of the hyperlink, the Android app link or the web link is enough.
		 */
		internal fun productHasShopLink(product: Product): Boolean =
			!product.hyperlink.isNullOrBlank() ||
				!product.links?.androidConsumerApp.isNullOrBlank() ||
				!product.links?.ltkWeb.isNullOrBlank()

		/**
		 * Copies fields from the second product into the first only where the first is blank, so
		 * existing values are never overwritten. If the first has no links object, it takes the
		 * other's object itself; otherwise only its blank link fields are filled.
		 */
		internal fun mergeShopFieldsIntoProduct(into: Product, from: Product) {
			if (into.hyperlink.isNullOrBlank() && !from.hyperlink.isNullOrBlank()) {
				into.hyperlink = from.hyperlink
			}
			if (into.ltkId.isNullOrBlank() && !from.ltkId.isNullOrBlank()) {
				into.ltkId = from.ltkId
			}
			if (into.retailerId.isNullOrBlank() && !from.retailerId.isNullOrBlank()) {
				into.retailerId = from.retailerId
			}
			if (into.retailerDisplayName.isNullOrBlank() && !from.retailerDisplayName.isNullOrBlank()) {
				into.retailerDisplayName = from.retailerDisplayName
			}
			if (into.matching.isNullOrBlank() && !from.matching.isNullOrBlank()) {
				into.matching = from.matching
			}
			if (into.imageUrl.isNullOrBlank() && !from.imageUrl.isNullOrBlank()) {
				into.imageUrl = from.imageUrl
			}
			val otherLinks = from.links ?: return
			if (into.links == null) {
				into.links = otherLinks
				return
			}
			val myLinks = into.links ?: return
			if (myLinks.androidConsumerApp.isNullOrBlank() && !otherLinks.androidConsumerApp.isNullOrBlank()) {
				myLinks.androidConsumerApp = otherLinks.androidConsumerApp
			}
			if (myLinks.ltkWeb.isNullOrBlank() && !otherLinks.ltkWeb.isNullOrBlank()) {
				myLinks.ltkWeb = otherLinks.ltkWeb
			}
			if (myLinks.androidConsumerAppScreenshots.isNullOrBlank() &&
				!otherLinks.androidConsumerAppScreenshots.isNullOrBlank()
			) {
				myLinks.androidConsumerAppScreenshots = otherLinks.androidConsumerAppScreenshots
			}
		}
	}
}
