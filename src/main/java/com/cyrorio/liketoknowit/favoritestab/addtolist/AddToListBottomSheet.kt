/*
 * Hosts a Compose sheet whose AddToWishListVM receives this fragment as its BottomSheetDelegate
 * and the view lifecycle as its owner. While the view exists, the fragment collects the wish
 * collection changes and remembers whether any of them was an ADD_TO. When the fragment is
 * destroyed, it passes that answer to the callback kept in the companion and then clears the
 * callback. The callback is shared by all instances, so only the most recent setOnDismiss is
 * called.
 */
package com.cyrorio.liketoknowit.favoritestab.addtolist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.compose.addToWishList.AddToWishListBottomSheetComposable
import com.cyrorio.liketoknowit.compose.addToWishList.viewmodels.AddToWishListVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycle
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The "add to list" sheet for the product of the wish in [WISH_KEY]: the user picks one of their
 * lists, or creates one. Whoever opened it learns through [setOnDismiss] whether the product was
 * added to a list.
 */
class AddToListBottomSheet : Fragment(), BottomSheetDelegate, KoinComponent {

    private val wishCollectionRepository: WishCollectionRepository by inject()
    /**
     * Only ever set to true; a change of another kind never clears it.
     */
    private var addedToList = false

    /**
     * Built on first use with the view at that moment; before onCreateView returns, view is null.
     */
    override val lifeCycleDelegate: LifeCycleDelegate by lazy { LifeCycle(this, view) }
    /**
     * Row coroutines end with the view, and reading this while no view exists throws.
     */
    override val scope: CoroutineScope get() = viewLifecycleOwner.lifecycleScope
    /**
     * A lambda, so the view is looked up when a message is shown rather than when the property is
     * read.
     */
    override val parent: () -> ViewGroup get() = { requireView() as ViewGroup }
    override val loader: RecyclerViewLoader? get() = null
    override val followPublisherDelegate: FollowPublisherDelegate? get() = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("DEPRECATION")
        val wish = arguments?.getSerializable(WISH_KEY) as? Wish ?: Wish()
        return ComposeView(inflater.context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AddToWishListBottomSheetComposable(AddToWishListVM(wish, viewLifecycleOwner, this@AddToListBottomSheet))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            wishCollectionRepository.wishCollectionModified.collect { changes ->
                if (changes.any { it.first == WishCollectionRepository.Crud.ADD_TO }) addedToList = true
            }
        }
    }

    override fun dismiss() {
        // Acts only when the top of the Backstack is this very instance, so a late dismiss never
        // pops another screen.
        if (Backstack.getFragmentAtTos() === this) Backstack.onAppBack()
    }

    override fun unWishForProduct(wish: Wish) {}

    override fun onDestroy() {
        super.onDestroy()
        // Clearing afterwards keeps the answer from reaching the same callback twice.
        onDismiss?.invoke(addedToList)
        onDismiss = null
    }

    companion object {
        const val WISH_KEY = "WISH_KEY"

        private var onDismiss: ((Boolean) -> Unit)? = null

        /** Called once, when the sheet that is showing closes, with whether a list got the product. */
        fun setOnDismiss(callback: (Boolean) -> Unit) {
            onDismiss = callback
        }
    }
}
