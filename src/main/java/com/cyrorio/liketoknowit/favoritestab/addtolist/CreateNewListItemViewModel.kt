/*
 * Opens the bottom sheet for creating a new list from a wish, first loading the wish's product
 * when it has no image URL. A click passes a two-second debounce, then fetchProduct runs and its
 * completion shows the sheet. The sheet's result is written back into state and may close the
 * parent sheet.
 */
package com.cyrorio.liketoknowit.favoritestab.addtolist

import android.os.SystemClock
import android.view.View
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.createnewlist.CreateNewListBottomSheet
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import org.koin.core.component.KoinComponent

class CreateNewListItemViewModel(
    var wish: Wish,
    private val bottomSheetDelegate: BottomSheetDelegate,
    val state: AddToListItemViewModel = AddToListItemViewModel(AddToListItemViewHolder.Item(),
        bottomSheetDelegate)
) : KoinComponent {
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; it is shared by both
     * createNewList overloads.
     */
    private var createNewClick = 0L

    fun createNewList() {
        // Builds a throwaway View on the host activity only so the overload below has a context
        // for resolving the sheet tag string.
        createNewList(View(bottomSheetDelegate.requireActivity()))
    }

    fun createNewList(view: View) {
        // prevent rapid clicks
        if (SystemClock.elapsedRealtime() < createNewClick + 2000) {
            return
        }
        // Recorded before the fetch starts, so a second click 1500 ms later is dropped even while
        // the product request is still running; one at 2000 ms or later goes through.
        createNewClick = SystemClock.elapsedRealtime()

        fetchProduct {
            // Falls back to an empty Product when the wish still has none, for example after a
            // failed fetch.
            val createNewListBottomSheetDialog = CreateNewListBottomSheet.newInstance(
                wish, wish.product ?: Product(), false
            ) {
                // A true result marks the row as added and closes the parent sheet; in either case
                // the keyboard is hidden.
                state.item.added = it
                if (it) bottomSheetDelegate.dismiss()
                UIUtilities.hideSoftInputForView(bottomSheetDelegate.requireActivity())
            }

            createNewListBottomSheetDialog.show(
                bottomSheetDelegate.requireActivity().supportFragmentManager,
                view.context.getString(R.string.create_new_list_bottom_sheet_tag)
            )
        }

    }

    private fun fetchProduct(runWhenDone: () -> Unit) {
        // A request is made when the product is null or its image URL is empty; otherwise the
        // sheet opens at once.
        if (wish.product?.imageUrl.isNullOrEmpty()) {
            val ltkWithPublisher = LtkWithPublisher().apply {
                ltk = Ltk()
            }.apply {
                ltk.productIds = listOf(wish.productId)
            }

            ltkWithPublisher.getProducts(bottomSheetDelegate.lifeCycleDelegate.getViewOrLifeCycleOwner(), null, callback = object: GetProductsCallback {
                override fun onSuccess() {
                    // firstOrNull sets product to null if the response held no products.
                    this@CreateNewListItemViewModel.wish.product = ltkWithPublisher.products?.firstOrNull()
                    runWhenDone()
                }

                // Failure still runs the continuation, so the sheet opens with whatever product
                // the wish already had.
                override fun onFailure() {
                    runWhenDone()
                }
            })
        } else {
            runWhenDone()
        }
    }
}
