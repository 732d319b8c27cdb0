/*
 * Loads a user's wish lists as Compose state for a profile screen, and on the viewer's own profile
 * keeps them in step with local list changes. A fetch from ConsumerListsRepository fills
 * wishCollections, merges in lists created locally that the server has not returned yet, and then
 * fills collectionImages with up to four preview image URLs per list. When the profile is the
 * viewer's own, a collector on wishCollectionModified sends each create, update, delete, add-to
 * and delete-from event to a handler that edits the lists in place. All list, map and flag writes
 * happen on the main thread or through CoroutineScope.mainScope. Rx subscriptions live in one
 * CompositeDisposable, which is disposed when the owner's lifecycle is destroyed.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsRepository
import com.cyrorio.liketoknowit.consumerlists.shareConsumerListUrl
import com.cyrorio.liketoknowit.databinding.WishCollectionsMenuLayoutBinding
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.createnewlist.CreateNewListBottomSheet
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.deletewishcollections.DeleteWishCollectionsFragment
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import common.CoroutineScope
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Shopper catalog lists shown on a consumer profile.
 * - Lists are fetched for the target user (or the signed-in user when no target is given).
 * - On the own profile, local list changes from WishCollectionRepository are applied live.
 * Unified WishCollection model for both cases.
 */
class ConsumerProfileListsVM(
    private val owner: LifecycleOwner,
    private val targetUserId: String? = null
) : KoinComponent {

    /**
     * Paging cursor; loadMore only fetches when it is non-blank, and every successful fetch resets
     * it to null.
     */
    private var nextCursor: String? = null
    private val consumerListsRepository = ConsumerListsRepository()
    private val wishCollectionRepository: WishCollectionRepository by inject()
    private val disposables = CompositeDisposable()
    /** Lists just created locally; merged into the catalog until the fetched catalog includes them. */
    private val pendingCatalogCollections = mutableListOf<WishCollection>()

    /**
     * Observable list the profile renders; rows are replaced by remove-then-add at the same index
     * whenever a collection object is changed in place.
     */
    val wishCollections = mutableStateListOf<WishCollection>()
    /**
     * Preview image URLs keyed by collection id; a list with no entry has no previews yet.
     */
    val collectionImages = mutableStateMapOf<String, List<String>>()
    val isLoading: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Set to true after a fetch succeeds or fails, so fetchIfNeeded does not fetch again on its
     * own after an error.
     */
    val hasLoaded = mutableStateOf(false)
    /**
     * Collection ids whose preview fetch has already started; cleared only by refresh or by
     * deleting that list.
     */
    private val imagesFetchedFor = mutableSetOf<String>()

    /**
     * Uses the target id when it is non-blank, otherwise the signed-in user's id, otherwise an
     * empty string that makes fetch give up.
     */
    fun getListsFetchUserId(): String =
        targetUserId?.takeIf { it.isNotBlank() }
            ?: User.getCurrentUser()?.userId?.takeIf { it.isNotBlank() }
            ?: ""

    /**
     * False when nobody is signed in, even if no target was given. Otherwise true when the fetch
     * id equals the signed-in id, which includes the case of a missing or blank target.
     */
    fun isOwnProfile(): Boolean {
        val loggedIn = User.getCurrentUser()?.userId?.takeIf { it.isNotBlank() } ?: return false
        return getListsFetchUserId().isBlank() || getListsFetchUserId() == loggedIn
    }

    init {
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {}
            override fun onPause(owner: LifecycleOwner) {}
            override fun onResume(owner: LifecycleOwner) {}
            override fun onStart(owner: LifecycleOwner) {}
            override fun onStop(owner: LifecycleOwner) {}
            // Disposing the shared container cancels any fetch still in flight, so its callbacks
            // no longer write to state after the owner is gone.
            override fun onDestroy(owner: LifecycleOwner) {
                disposables.dispose()
            }
        })
        // Checked once, at construction; if the user signs in later, this instance never
        // subscribes to local changes.
        if (isOwnProfile()) {
            owner.lifecycleScope.launch {
                // collectLatest cancels an unfinished block when a new emission arrives, but
                // handlers already launched on mainScope are separate jobs and still run.
                wishCollectionRepository.wishCollectionModified.collectLatest { changeResponses ->
                    changeResponses?.forEach { (crud, wishWishList) ->
                        when (crud) {
                            // Only a created WishCollection with a non-blank id gets through;
                            // other payloads are dropped before a coroutine is launched.
                            WishCollectionRepository.Crud.CREATE -> {
                                if (wishWishList.wishList is WishCollection &&
                                    (wishWishList.wishList as WishCollection).id.isNotBlank()
                                ) {
                                    CoroutineScope.mainScope.launch {
                                        applyCreateListEvent(wishWishList)
                                    }
                                }
                            }
                            // Delete, update and delete-from events are dispatched without a
                            // pre-check; each handler checks its own payload and returns early
                            // when it is unusable.
                            WishCollectionRepository.Crud.DELETE -> {
                                CoroutineScope.mainScope.launch {
                                    applyDeleteListEvent(wishWishList)
                                }
                            }
                            WishCollectionRepository.Crud.UPDATE -> {
                                CoroutineScope.mainScope.launch {
                                    applyUpdateListEvent(wishWishList)
                                }
                            }
                            WishCollectionRepository.Crud.DELETE_FROM -> {
                                CoroutineScope.mainScope.launch {
                                    applyDeleteFromListEvent(wishWishList)
                                }
                            }
                            WishCollectionRepository.Crud.ADD_TO -> {
                                if (wishWishList.wishList is WishCollection &&
                                    (wishWishList.wishList as WishCollection).id.isNotBlank()
                                ) {
                                    CoroutineScope.mainScope.launch {
                                        applyAddToListEvent(wishWishList)
                                    }
                                }
                            }
                            else -> { /* ignore */ }
                        }
                    }
                }
            }
        }
    }

    /**
     * Triggers only the first load: it does nothing while a request is running or after any fetch
     * has finished, whether that fetch succeeded or failed.
     */
    fun fetchIfNeeded() {
        if (!hasLoaded.value && !isLoading.value) {
            fetch(isRefresh = false)
        }
    }

    /**
     * Ignored while loading. Image caches and hasLoaded are reset, but wishCollections keeps its
     * rows until the new result arrives and replaces them.
     */
    fun refresh() {
        if (isLoading.value) return
        nextCursor = null
        collectionImages.clear()
        imagesFetchedFor.clear()
        hasLoaded.value = false
        fetch(isRefresh = true)
    }

    private fun fetch(isRefresh: Boolean) {
        // With no usable user id, no request is made and both flags stay false, so a later
        // fetchIfNeeded call can try again.
        if (getListsFetchUserId().isBlank()) {
            Timber.w("ConsumerProfileListsVM: missing lists user id (auth may not be ready)")
            isLoading.value = false
            hasLoaded.value = false
            return
        }
        isLoading.value = true
        disposables.add(
            consumerListsRepository
                .getListsForUser(getListsFetchUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ collections ->
                    isLoading.value = false
                    hasLoaded.value = true
                    Timber.d(
                        "ConsumerProfileListsVM: fetched ${collections.size} collections for user=${getListsFetchUserId()}"
                    )

                    // On refresh the cached count for the fetched lists is cleared instead of
                    // reconciled, so counts come from the fresh response.
                    if (isRefresh) {
                        clearDisplayedProductCountCacheForLists(collections)
                    }

                    // Pending local lists are appended after the server's lists, so a newly
                    // created list does not disappear before the server returns it.
                    val displayCollections = mergeWithPendingCatalog(collections)

                    displayCollections.forEach { collection ->
                        if (!isRefresh) {
                            reconcileDisplayedProductCountFromCache(collection)
                        }
                    }

                    // Rows are replaced rather than appended when refreshing or when no cursor is
                    // held.
                    if (isRefresh || nextCursor.isNullOrBlank()) {
                        wishCollections.clear()
                    }
                    wishCollections.addAll(displayCollections)
                    // The difference equals the number of pending lists that the response lacked;
                    // for example, 5 displayed against 4 fetched means one pending list was kept.
                    if (displayCollections.size != collections.size) {
                        Timber.d(
                            "ConsumerProfileListsVM: merged ${
                                displayCollections.size - collections.size
                            } pending list(s) with catalog"
                        )
                    }
                    nextCursor = null

                    // Preview images are requested only for server lists; pending lists get their
                    // images from the create event instead.
                    for (collection in collections) {
                        fetchImagesForCollection(collection)
                    }
                }, { e ->
                    Timber.w(e, "ConsumerProfileListsVM: getListsForUser failed")
                    isLoading.value = false
                    // hasLoaded is set on failure as well, so the loading UI stops and an empty
                    // state can show.
                    hasLoaded.value = true
                })
        )
    }

    private fun fetchImagesForCollection(collection: WishCollection) {
        // The id is recorded before the request, so a failed request is not retried until refresh
        // clears imagesFetchedFor.
        if (collection.id.isBlank() || imagesFetchedFor.contains(collection.id)) return
        val productIds = collection.catalogPreviewProductIds
        if (productIds.isEmpty()) return
        imagesFetchedFor.add(collection.id)

        val ltk = Ltk(productIds = productIds)
        val ltkWithPublisher = LtkWithPublisher(ltk)
        ltkWithPublisher.getProducts(owner, null, false, object : GetProductsCallback {
            override fun onSuccess() {
                // Only the first four hydrated products are used and blank URLs are dropped; four
                // products with one blank image URL give three previews.
                val imageUrls = ltkWithPublisher.products
                    ?.take(4)
                    ?.mapNotNull { it.imageUrl?.takeIf { url -> url.isNotBlank() } }
                    ?: emptyList()
                if (imageUrls.isNotEmpty()) {
                    CoroutineScope.mainScope.launch {
                        collectionImages[collection.id] = imageUrls
                    }
                }
            }

            override fun onFailure() {
                Timber.w("ConsumerProfileListsVM: failed to hydrate preview products for ${collection.displayName}")
            }
        })
    }

    private fun applyUpdateListEvent(wishWishList: WishCollectionRepository.WishWishList) {
        // Only a list that is already displayed is updated; an update for an unknown id is
        // ignored.
        val collectionId = (wishWishList.wishList as? WishCollection)?.id?.takeIf { it.isNotBlank() } ?: return
        val index = wishCollections.indexOfFirst { it.id == collectionId }
        if (index < 0) return
        val updated = wishCollections[index]
        val updatedCollection = wishWishList.wishList as? WishCollection
        var changed = false
        // A blank incoming name is ignored, so an update without a name keeps the current title.
        updatedCollection?.displayName?.takeIf { it.isNotBlank() }?.let {
            if (updated.displayName != it) {
                updated.displayName = it
                changed = true
            }
        }
        // Row replacement happens only if the name changed or the count sync reports a change,
        // which avoids recomposing on no-op updates.
        updatedCollection?.wishesCount?.let { count ->
            if (applyDisplayedProductCountSync(updated, count)) {
                changed = true
            }
        }
        if (changed) {
            wishCollections.removeAt(index)
            wishCollections.add(index, updated)
            Timber.d("ConsumerProfileListsVM: UPDATE list=%s count=%s", collectionId, updated.wishesCount)
        }
    }

    private fun applyDeleteFromListEvent(wishWishList: WishCollectionRepository.WishWishList) {
        val removedWish = wishWishList.wish as? Wish ?: return
        val productId = removedWish.productId?.takeIf { it.isNotBlank() } ?: return
        // A null result widens the search to every displayed list instead of one target list.
        val targetListId = resolveDeletedListId(wishWishList)
        val removedImageUrl = removedWish.product?.imageUrl?.takeIf { it.isNotBlank() }
        // Indices are collected before any row is replaced; replacing a row at the same index
        // keeps them valid during the loop.
        val affectedIndices = wishCollections.indices
            .filter { index ->
                val collection = wishCollections[index]
                targetListId == null || collection.id == targetListId
            }
            .filter { index ->
                val collection = wishCollections[index]
                // A list qualifies if the product is one of its previews or if its count is above
                // zero. For example, a list with count 0 and no matching preview is skipped, so
                // its count is not lowered.
                collection.catalogPreviewProductIds.contains(productId) ||
                    (collection.wishesCount ?: 0) > 0
            }
        affectedIndices.forEach { affectedIndex ->
            val collection = wishCollections[affectedIndex]
            val index = wishCollections.indexOfFirst { it.id == collection.id }
            // The index is looked up again by id, and the row is replaced only when the removal
            // helper reports that the collection changed.
            if (index >= 0 && applyProductRemovedFromWishCollection(collection, productId, removedImageUrl)) {
                removePreviewImage(collectionImages[collection.id], removedImageUrl)?.let { updated ->
                    collectionImages[collection.id] = updated
                }
                wishCollections.removeAt(index)
                wishCollections.add(index, collection)
                Timber.d(
                    "ConsumerProfileListsVM: DELETE_FROM list=%s product=%s count=%s",
                    collection.id,
                    productId,
                    collection.wishesCount
                )
            }
        }
    }

    private fun applyDeleteListEvent(wishWishList: WishCollectionRepository.WishWishList) {
        val collectionId = resolveDeletedListId(wishWishList) ?: return
        // The list is also dropped from pending so that the next fetch does not merge it back in.
        pendingCatalogCollections.removeAll { it.id == collectionId }
        imagesFetchedFor.remove(collectionId)
        collectionImages.remove(collectionId)
        val index = wishCollections.indexOfFirst { it.id == collectionId }
        if (index >= 0) {
            wishCollections.removeAt(index)
        }
        Timber.d("ConsumerProfileListsVM: removed deleted list $collectionId")
    }

    private fun applyCreateListEvent(wishWishList: WishCollectionRepository.WishWishList) {
        val newCollection = wishWishList.wishList as? WishCollection ?: return
        // A create event without a Wish is dropped entirely, so the new list is neither remembered
        // nor inserted.
        val createdWish = wishWishList.wish as? Wish ?: return
        val collectionId = newCollection.id.takeIf { it.isNotBlank() } ?: return

        // Remembered before the duplicate check, so the list survives the next merge even if a
        // fetch already displayed it.
        rememberPendingCollection(newCollection)

        val productId = createdWish.productId?.takeIf { it.isNotBlank() }
        if (productId != null) {
            applyProductAddedToWishCollection(newCollection, productId, incrementCount = true)
            applyPreviewImagesForProduct(collectionId, createdWish, productId)
        }

        // If a fetch already showed this id, the displayed row is kept and the incoming object is
        // not inserted as a second row.
        if (wishCollections.any { it.id == collectionId }) return

        wishCollections.add(0, newCollection)
        // Flags are set so that a list created before the first fetch shows up and stops the
        // loading state.
        hasLoaded.value = true
        isLoading.value = false
        Timber.d(
            "ConsumerProfileListsVM: inserted created list ${newCollection.displayName} ($collectionId) previews=${productId != null}"
        )
    }

    private fun applyAddToListEvent(wishWishList: WishCollectionRepository.WishWishList) {
        val collectionId = (wishWishList.wishList as? WishCollection)?.id?.takeIf { it.isNotBlank() } ?: return
        val addedWish = wishWishList.wish as? Wish ?: return
        val productId = addedWish.productId?.takeIf { it.isNotBlank() } ?: return
        val index = wishCollections.indexOfFirst { it.id == collectionId }
        // An add to a list that is not displayed triggers a full refresh, which is skipped if a
        // fetch is already running.
        if (index < 0) {
            Timber.d("ConsumerProfileListsVM: ADD_TO for unknown list $collectionId; refreshing catalog")
            refresh()
            return
        }
        val collection = wishCollections[index]
        // A wish id equal to "duplicate" marks a product already in the list: previews are still
        // updated, but the count does not go up.
        val isDuplicateAdd = addedWish.id == "duplicate"
        applyProductAddedToWishCollection(collection, productId, incrementCount = !isDuplicateAdd)
        applyPreviewImagesForProduct(collectionId, addedWish, productId)
        wishCollections.removeAt(index)
        wishCollections.add(index, collection)
        Timber.d(
            "ConsumerProfileListsVM: ADD_TO list=%s product=%s count=%s",
            collectionId,
            productId,
            collection.wishesCount
        )
    }

    private fun applyPreviewImagesForProduct(
        collectionId: String,
        wish: Wish,
        productId: String
    ) {
        // The image already on the wish is tried first; only when prependPreviewImage returns null
        // is the product fetched from the network.
        val localImageUrl = wish.product?.imageUrl?.takeIf { it.isNotBlank() }
        prependPreviewImage(collectionImages[collectionId], localImageUrl)?.let { updated ->
            collectionImages[collectionId] = updated
            return
        }
        fetchPreviewImageForProduct(collectionId, productId)
    }

    private fun fetchPreviewImageForProduct(collectionId: String, productId: String) {
        val ltkWithPublisher = LtkWithPublisher(Ltk(productIds = listOf(productId)))
        ltkWithPublisher.getProducts(owner, null, false, object : GetProductsCallback {
            override fun onSuccess() {
                val url = ltkWithPublisher.products?.firstOrNull()?.imageUrl?.takeIf { it.isNotBlank() }
                // The current map entry is read when the callback runs, not when the request
                // starts, so images added in the meantime are kept.
                prependPreviewImage(collectionImages[collectionId], url)?.let { updated ->
                    CoroutineScope.mainScope.launch {
                        collectionImages[collectionId] = updated
                    }
                }
            }

            override fun onFailure() {
                Timber.w("ConsumerProfileListsVM: failed to hydrate preview for product $productId")
            }
        })
    }

    private fun rememberPendingCollection(collection: WishCollection) {
        // Any older entry with the same id is removed first, so the list keeps one copy per id
        // with the newest at the front.
        pendingCatalogCollections.removeAll { it.id == collection.id }
        pendingCatalogCollections.add(0, collection)
    }

    /** Keeps recently created lists visible until the catalog API includes them. */
    private fun mergeWithPendingCatalog(apiCollections: List<WishCollection>): List<WishCollection> {
        // A LinkedHashMap keeps the server's order, and pending lists land after it in their own
        // order, newest first. For example, server [A, B] with pending [C, A] gives [A, B, C], and
        // A leaves pending because the server now has it.
        val merged = LinkedHashMap<String, WishCollection>()
        apiCollections.forEach { merged[it.id] = it }
        pendingCatalogCollections.removeAll { pending ->
            if (merged.containsKey(pending.id)) {
                true
            } else {
                merged.putIfAbsent(pending.id, pending)
                false
            }
        }
        return merged.values.toList()
    }

    /**
     * Fetches only when no request is running and a cursor is held.
     */
    fun loadMore() {
        if (isLoading.value) return
        val cursor = nextCursor
        if (cursor.isNullOrBlank()) return
        fetch(isRefresh = false)
    }

    /**
     * The sheet opens with an empty Wish and Product and createWithNoWish set to true. After
     * creation it only calls fetchIfNeeded, which does nothing once lists have loaded.
     */
    fun onAddListClick() {
        RsApplication.appBase.homeActivityLet { home ->
            val createBottomSheet = CreateNewListBottomSheet.newInstance(Wish(), Product(), createWithNoWish = true) { wasListHaveCreated ->
                UIUtilities.hideSoftInputForView(home)
                if (wasListHaveCreated) {
                    fetchIfNeeded()
                }
            }
            createBottomSheet.show(home.supportFragmentManager, "CreateNewListBottomSheet")
        }
    }

    fun onMenuClick() {
        RsApplication.appBase.homeActivityLet { ctx ->
            val binding = WishCollectionsMenuLayoutBinding.inflate(LayoutInflater.from(ctx))
            binding.newCollectionText.setText(ctx.getString(R.string.new_wishlist))
            // With no lists, the delete option is hidden instead of opening an empty delete
            // screen.
            if (wishCollections.isEmpty()) {
                binding.deleteCollectionsButton.visibility = View.GONE
            } else {
                binding.deleteCollectionsText.setText(ctx.getString(R.string.delete_wishlist))
            }

            val alertDialog = AlertDialog.Builder(ctx).apply {
                setView(binding.root)
                setCancelable(false)
            }.create()

            binding.newCollectionButton.setOnClickListener {
                alertDialog.dismiss()
                onAddListClick()
            }
            binding.deleteCollectionsButton.setOnClickListener {
                alertDialog.dismiss()
                callDeleteCollections()
            }
            binding.cancel.setOnClickListener {
                alertDialog.dismiss()
            }
            // This call on the built dialog overrides the builder's setCancelable(false), so back
            // press and outside taps close the menu.
            alertDialog.setCancelable(true)
            alertDialog.show()
        }
    }

    /**
     * The delete screen's onBack refreshes the catalog so that lists deleted there disappear from
     * this profile.
     */
    private fun callDeleteCollections() {
        KotlinExtensions.showComposableFragment(
            DeleteWishCollectionsFragment::class.java,
            onBack = {
                refresh()
                false
            }
        )
    }

    /**
     * Shares the list by its id and display name through the home activity, and does nothing when
     * homeActivityLet provides no activity.
     */
    fun onShareClick(collection: WishCollection) {
        RsApplication.appBase.homeActivityLet { ctx ->
            shareConsumerListUrl(ctx, collection.id, collection.displayName)
        }
    }
}
