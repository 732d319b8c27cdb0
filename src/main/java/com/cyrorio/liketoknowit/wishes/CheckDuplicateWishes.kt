/*
 * Decides whether a product being wished duplicates existing wishes by comparing the publisher
 * profile of each wish's LTK with that of a given LTK, and reports each outcome through the
 * callbacks. check first builds one LtkWithPublisher per wish, then fetches those lacking
 * publisher data through the repository and fills them in place. It then hands the whole list to
 * checkForDuplicates. All work runs in the owner's lifecycleScope, so nothing runs past that
 * owner's lifecycle.
 */
package com.cyrorio.liketoknowit.wishes

import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CheckDuplicateWishes(
    lifeCycleDelegate: LifeCycleDelegate,
    private val compareLtkWithPublisher: LtkWithPublisher,
    private val productToWish: Product,
    private val duplicateRun: (product: Product) -> Unit,
    private val noDuplicateRun: (product: Product) -> Unit
) : KoinComponent {
    /**
     * Injected lazily by Koin on first use.
     */
    internal val ltksRepository: LtksRepository by inject()
    internal val owner = lifeCycleDelegate.viewOrLifeCycleOwner

    /**
     * Wishes with a null or blank ltkId are skipped and never reach a callback.
     */
    fun check(wishes: MutableList<Wish>) {
        val ltks = ArrayList<LtkWithPublisher>()
        val missingLtks = ArrayList<String>()
        // Each wish's LTK with its publisher when the wish carries it; otherwise an LTK holding only
        // the id, to be fetched.
        wishes.forEach { wish ->
            val ltkId = wish.ltkId?.takeIf { it.isNotBlank() } ?: return@forEach
            // A stored LTK is reused only if its id matches the wish's and it already has a
            // publisher.
            val known = wish.ltkWithPublisher?.takeIf { it.ltk.id == ltkId && it.publisher != null }
            ltks.add(known ?: LtkWithPublisher(Ltk(id = ltkId)).also { missingLtks.add(ltkId) })
        }

        owner.lifecycleScope.launch(Dispatchers.IO) {
            if (missingLtks.isNotEmpty()) {
                // Main is needed because LiveData.observe must be called on the main thread.
                owner.lifecycleScope.launch(Dispatchers.Main) {
                    ltksRepository.fetchLtksForWishes(missingLtks.toTypedArray(), owner.lifecycleScope)
                        .observe(owner) { response ->
                            val list = response?.data?.list ?: arrayListOf()
                            ltks.forEach{ ltk ->
                                if (missingLtks.contains(ltk.ltk.id)) {
                                    // Ids match here ignoring case.
                                    list.find {
                                                ltkWithPublisher -> ltkWithPublisher.ltk.id.equals(ltk.ltk.id, true)
                                    }?.let {
                                        // Placeholders are updated in place so checkForDuplicates
                                        // sees the fetched data; this runs again on every LiveData
                                        // emission.
                                        ltk.ltk = it.ltk
                                        ltk.publisher = it.publisher
                                    }
                                }
                            }
                            checkForDuplicates(wishes, ltks)
                        }
                }
            } else {
                checkForDuplicates(wishes, ltks)
            }
        }
    }

    /**
     * Here the lookup uses case-sensitive ==.
     */
    fun checkForDuplicates(wishes: MutableList<Wish>, ltks: MutableList<LtkWithPublisher>) {
        wishes.forEach { wish ->
            val ltk = ltks.find { ltkWithPublisher ->
                ltkWithPublisher.ltk.id == wish?.ltkId
            }
            // Wishes whose LTK has a publisher profile only report duplicates; the rest are not duplicates
            if (ltk?.publisher?.profile != null) {
                // Kotlin's nullable equals returns true when both profile ids are null.
                if (ltk.publisher?.profile?.id.equals(compareLtkWithPublisher.publisher?.profile?.id, true)) {
                    owner.lifecycleScope.launch(Dispatchers.Main) {
                        // Fires once per matching wish, so several matches invoke the callback
                        // several times.
                        duplicateRun.invoke(productToWish)
                    }
                }
            } else {
                owner.lifecycleScope.launch(Dispatchers.Main) {
                    noDuplicateRun.invoke(productToWish)
                }
            }
        }
    }
}
