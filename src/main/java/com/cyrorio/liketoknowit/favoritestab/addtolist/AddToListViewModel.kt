/*
 * fetchData requests the user's lists and the ids of the lists already holding the product
 * together on the io scheduler. It then applies both on the main thread to Compose state lists, so
 * the sheet recomposes. isAlreadyContaining checks a list against the latest holding ids. When the
 * owner is destroyed, the pending requests are disposed, so no result arrives afterwards.
 */
package com.cyrorio.liketoknowit.favoritestab.addtolist

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsRepository
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * The user's lists offered by the "add to list" sheet for the product of [wish], and which of
 * them already hold it. Requests end with [owner]'s lifecycle.
 */
class AddToListViewModel(private val wish: Wish, owner: LifecycleOwner) {

    private val consumerListsRepository = ConsumerListsRepository()
    private val disposables = CompositeDisposable()
    private val containingListIds = mutableStateListOf<String>()

    /** The user's lists, in the order the lists service gives them. */
    val data = mutableStateListOf<WishCollection>()

    init {
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                disposables.clear()
            }
        })
    }

    /** Loads the lists ([clearData]: instead of those shown) and then runs [runWhenDone]. */
    fun fetchData(clearData: Boolean, runWhenDone: () -> Unit = {}) {
        val userId = User.currentUser?.userId
        // runWhenDone still runs when the user is signed out, so a caller waiting on it is always
        // released.
        if (userId.isNullOrEmpty()) {
            runWhenDone()
            return
        }
        // A blank product id skips the lookup, and a failed lookup counts as no list holding the
        // product, so only the lists request can fail the load.
        val holding = if (wish.productId.isBlank()) Single.just(emptyList())
        else consumerListsRepository.getListsForItem(ENTITY_PRODUCT, wish.productId).onErrorReturnItem(emptyList())
        Single.zip(consumerListsRepository.getListsForUser(userId), holding) { lists, holdingIds -> lists to holdingIds }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (lists, holdingIds) ->
                if (clearData) data.clear()
                // Appends only lists not already shown, comparing ids ignoring case; for example,
                // shown [a, b] and fetched [B, c] without clearData gives [a, b, c].
                lists.filter { list -> data.none { it.id.equals(list.id, ignoreCase = true) } }.let { data.addAll(it) }
                // Holding ids are replaced, never merged, whatever clearData is.
                containingListIds.clear()
                containingListIds.addAll(holdingIds)
                runWhenDone()
            }, {
                // On failure the shown lists stay as they were.
                runWhenDone()
            })
            .addTo(disposables)
    }

    fun isAlreadyContaining(list: WishCollection): Boolean =
        containingListIds.any { it.equals(list.id, ignoreCase = true) }

    private companion object {
        const val ENTITY_PRODUCT = "E_PRODUCT"
    }
}
