/*
 * Saves one product into one wish collection from the add-to-list sheet and reports the outcome
 * with a toast. A tap goes through selectList, which drops repeats within two seconds, then
 * addToList checks the ids and calls FavoritesRepository.addProductToWishCollection. Each
 * repository outcome is routed into the local end callback. end picks the toast from the
 * addedToList flag and the returned wish's id, then, in a coroutine on the IO dispatcher, emits an
 * ADD_TO change on wishCollectionModified and runs the caller's completion block.
 */
package com.cyrorio.liketoknowit.favoritestab.addtolist

import android.os.SystemClock
import android.view.View
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.favoritestab.repository.FavoritesRepository
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class AddToListItemViewModel(
    var item: AddToListItemViewHolder.Item,
    val bottomSheetDelegate: BottomSheetDelegate
) : KoinComponent {

    val toastFactory: ToastFactory by inject()
    internal val wishCollectionRepository: WishCollectionRepository by inject()
    private val favoritesRepository: FavoritesRepository by inject()

    /**
     * Set only in onSuccess for a non-duplicate wish, and reset at the start of every addToList so
     * end reads this call's result.
     */
    private var addedToList = false
    /**
     * elapsedRealtime of the last accepted tap; 0 until the first one.
     */
    private var selectClick = 0L

    /**
     * Unlike the no-argument version, this completion only dismisses the sheet and leaves
     * item.added unchanged.
     */
    fun selectList(view: View) {
        // Debounce: after a tap accepted at 10000 ms, a tap at 11500 is dropped (11500 < 12000)
        // and one at 12000 goes through.
        if (SystemClock.elapsedRealtime() < selectClick + 2000L) {
            return
        }
        selectClick = SystemClock.elapsedRealtime()
        addToList(bottomSheetDelegate.scope) { bottomSheetDelegate.dismiss() }
    }

    fun selectList() {
        if (SystemClock.elapsedRealtime() < selectClick + 2000L) {
            return
        }
        selectClick = SystemClock.elapsedRealtime()
        addToList(bottomSheetDelegate.scope) {
            // This runs on every path, so added becomes true even after a failed or duplicate
            // save.
            item.added = true
            bottomSheetDelegate.dismiss()
        }
    }

    /**
     * doNotEmitAddTo suppresses the modification event, and runWhenDone runs on every path, either
     * directly when an id is missing or after end's emit.
     */
    fun addToList(scope: CoroutineScope, doNotEmitAddTo: Boolean = false, runWhenDone: () -> Unit = {}) {
        addedToList = false

        val end: (Wish?) -> Unit = { wish ->
            if (addedToList) {
                successfulToast(item.list.displayName ?: "")
            } else {
                // A failure passes null, so only a repository reply whose id equals the duplicate
                // key gets the duplicate toast; null or any other id gets the generic one.
                if (wish?.id == duplicateStringKey) {
                    duplicateToast()
                } else {
                    unsuccessfulToast()
                }
            }

            scope.launch(Dispatchers.IO) {
                // Nothing is emitted when wish is null, but a duplicate reply is non-null and
                // still emits ADD_TO unless doNotEmitAddTo is set.
                if (!doNotEmitAddTo && wish != null) {
                    wishCollectionRepository.wishCollectionModified.emit(
                        listOf(
                            Pair(WishCollectionRepository.Crud.ADD_TO,
                                WishCollectionRepository.WishWishList(wish, item.list))
                        )
                    )
                }

                runWhenDone.invoke()
            }
        }

        // Blank ids count as missing: a listId of " " becomes null and stops the call before the
        // repository is reached.
        val productId = item.wish.productId?.takeIf { it.isNotBlank() }
        val listId = item.list.id?.takeIf { it.isNotBlank() }
        if (productId == null || listId == null) {
            Timber.w("addTo: missing productId=%s listId=%s", productId, listId)
            unsuccessfulToast()
            // Called directly on the caller's thread without going through end, so no event is
            // emitted here.
            runWhenDone.invoke()
            return
        }

        val disposable = CompositeDisposable()
        favoritesRepository.addProductToWishCollection(listId, productId)
            ?.subscribeBy(
                onError = { throwable: Throwable ->
                    Timber.e(
                        throwable,
                        "addTo: addProductToWishCollection failed productId=%s listId=%s",
                        productId,
                        listId
                    )
                    end.invoke(null)
                },
                onSuccess = { wish: Wish ->
                    if (wish.id == duplicateStringKey) {
                        end.invoke(wish)
                    } else {
                        addedToList = true
                        // Keeps the Wish returned by the repository in the row item in place of
                        // the one passed in.
                        item.wish = wish
                        Timber.d("addTo: saved productId=%s to listId=%s itemId=%s", productId, listId, wish.id)
                        end.invoke(wish)
                    }
                }
            )
            ?.addTo(disposable)
            ?: run {
                end.invoke(null)
            }
    }

    private fun successfulToast(name: String) {
        toastFactory.showMessage(R.string.saved_to, name)
    }

    private fun duplicateToast() {
        toastFactory.showMessage(R.string.this_product_is_already_in_your_favorites)
    }

    private fun unsuccessfulToast() {
        toastFactory.showMessage(R.string.done)
    }

    companion object {
        /**
         * Id a returned Wish carries when the product was already in the list.
         */
        const val duplicateStringKey = "duplicate"
    }

}
