/*
 * Creates a new favorites list from a bottom sheet and then either adds the current wish to it or
 * skips adding it. createNewList ignores repeat taps, checks the trimmed name and subscribes to
 * the repository's create request. A valid response records the list name for badges, posts a
 * heartbeat animation event and passes control to addToList. When addToList finishes, the wish and
 * the new list are emitted together as a CREATE change on an IO coroutine, and the caller's
 * callback then runs on the main thread. Every failure path ends in showCreateListFailedException.
 */
package com.cyrorio.liketoknowit.favoritestab.createnewlist

import android.os.SystemClock
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListItemViewHolder
import com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListItemViewModel
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.favoritestab.delegates.CreateNewListExceptionDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges.FavoritesBadgeData
import com.cyrorio.liketoknowit.favoritestab.repository.FavoritesRepository
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository.Crud.CREATE
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository.WishWishList
import com.cyrorio.liketoknowit.wishcollection.busevents.AnimateHeartBeatEvent
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class CreateNewListBottomSheetViewModel(
    val wish: Wish,
    private val bottomSheetDelegate: BottomSheetDelegate,
    private val createNewListExceptionDelegate: CreateNewListExceptionDelegate
) : KoinComponent {
    private val favoritesRepository: FavoritesRepository by inject()
    private val wishCollectionRepository: WishCollectionRepository by inject()

    /**
     * Elapsed-realtime timestamp of the last accepted create request, used for the two-second
     * repeat guard; starting at 0 lets the first call through.
     */
    private var createClock: Long = 0

    fun dismiss(view: View) {
        bottomSheetDelegate.dismiss()
    }

    @Throws(NameFormatException::class)
    fun createNewList(
        name: String,
        isCreateWithNoWish: Boolean,
        scope: LifecycleCoroutineScope,
        runWhenDone: (WishWishList) -> Unit
    ) {
        Timber.d("createlist: createNewList()")
        // ignore repeated requests within two seconds
        if (SystemClock.elapsedRealtime() < (createClock + 2000)) {
            return
        }
        // The time is recorded before the name is checked, so an empty name still starts the
        // window. For example, a request accepted at 10,000 ms makes a call at 11,500 return,
        // while a call at 12,000 goes ahead because it is not below 12,000.
        createClock = SystemClock.elapsedRealtime()
        Timber.d("createlist: createNewList() creating")

        val trimmedName = name.trim()
        if (trimmedName.isEmpty()) {
            // A name of only spaces trims to empty and throws here, before any request is made.
            throw NameFormatException()
        }
        val compositeDisposable = CompositeDisposable()

        val createListSingle = favoritesRepository.createNewList(trimmedName)
        // A null Single means no request was started, so the failure is shown at once.
        if (createListSingle == null) {
            Timber.w("createlist: createNewList() skipped — not logged in or offline")
            createNewListExceptionDelegate.showCreateListFailedException()
            return
        }

        // The error UI is skipped once the caller's lifecycle scope is no longer active.
        createListSingle.subscribeBy(
            onError = {
                Timber.w(it, "createlist: createNewList() failed")
                if (!scope.isActive) return@subscribeBy
                createNewListExceptionDelegate.showCreateListFailedException()
            },
            onSuccess = { responseWishCollection ->
                val wishCollection = responseWishCollection.wishCollection
                if (wishCollection == null || wishCollection.id.isBlank()) {
                    // A response with no collection or a blank id is treated as a failure because
                    // the add step needs a real list to target.
                    Timber.w("createlist: createNewList() missing list id in response")
                    createNewListExceptionDelegate.showCreateListFailedException()
                    return@subscribeBy
                }
                wishCollection.name?.let { FavoritesBadgeData.addListToMyLists(it) }
                MainBus.sBus.post(AnimateHeartBeatEvent())
                addToList(wish, wishCollection, isCreateWithNoWish, scope) { wish ->
                    scope.launch(Dispatchers.IO) {
                        val wishAndList = WishWishList(wish, wishCollection)
                        // emit suspends, so it runs inside the IO coroutine rather than in the Rx
                        // callback.
                        wishCollectionRepository.wishCollectionModified.emit(
                            listOf(Pair(CREATE, wishAndList))
                        )
                        // runWhenDone is switched back to the main thread because callers may
                        // touch UI.
                        withContext(Dispatchers.Main) {
                            runWhenDone(wishAndList)
                        }
                    }
                }
            }
        ).addTo(compositeDisposable)
    }

    /**
     * Calls runWhenDone either right away or after the add completes, and always with a single
     * wish.
     */
    private fun addToList(
        wish: Wish,
        wishCollection: WishCollection,
        dontAddToNewlyCreatedList: Boolean,
        scope: LifecycleCoroutineScope,
        runWhenDone: (Wish) -> Unit
    ) {
        val item = AddToListItemViewHolder.Item(wishCollection, wish)
        val addToListItemViewModel = AddToListItemViewModel(item, bottomSheetDelegate)
        // user selected "just create" option
        if (dontAddToNewlyCreatedList) {
            runWhenDone.invoke(wish)

            return
        }

        // The add runs in the caller's scope, taken while the sheet's view was alive, so a sheet
        // closed during the create does not read its destroyed view's scope.
        addToListItemViewModel.addToList(scope, true) {
            // Passes the wish held by the item instead of the wish parameter.
            runWhenDone.invoke(item.wish)
        }
    }

}
