/*
 * Shows one saved product (image, retailer, description, price and estimated commission) in a
 * bottom sheet, and lets the user favorite or unfavorite it, move it into a folder, share it or
 * copy its link. onCreateView first reads the arguments into fields and then inflates the layout.
 * onViewCreated then wires the listeners, fills the views and observes the view model, all of
 * which rely on those fields. Favorite state lives in isFavorited and the favorite field: the
 * favorite button flips the flag before its request, and the view model results either confirm it
 * or restore it. Share and copy resolve the product link asynchronously in the view lifecycle
 * scope, and dismissal is reported to the constructor's delegate.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.WishIcons
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.databinding.PubBottomSheetProductDetailsLayoutBinding
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publisher_flow.PublisherLinkCopyUtils
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.FoldersDataRequestImpl
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.productadded.PopupDialogWithCheckmarkAndText
import com.cyrorio.liketoknowit.publisher_flow.addproducts.viewmodels.AddProductsSelectorViewModel
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.model.FavoriteProduct
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.ShareTask
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycle

import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The dismiss delegate is passed through the constructor, so it must be supplied when the sheet is
 * built through newInstance; a sheet the system recreates has none and is shown from its arguments
 * alone. Favorite and product travel as Serializable arguments.
 */
class ProductDetailsBottomSheet(private val dialogDismissedDelegate: DialogDismissedDelegate? = null) :
    BottomSheetDialogFragment(), LoadingDelegate, KoinComponent {

    /**
     * Built directly on first use rather than obtained from a provider, so this sheet instance
     * holds its own view model.
     */
    private val mAddProductsSelectorViewModel: AddProductsSelectorViewModel by lazy { AddProductsSelectorViewModel() }

    private val lifeCycleDelegate = LifeCycle(this, null)
    /**
     * Holds the elapsedRealtime of the last share press that was accepted; starting at 0 lets the
     * first press through.
     */
    private var mShareLastPressed: Long = 0

    /**
     * Both defaults are replaced in handleArguments, which also falls back to fresh empty objects
     * when an argument is missing.
     */
    private var favorite: Favorite = Favorite()
    private var product: IPublisherProduct = FavoriteProduct()

    var imageUrl = ""
    private var retailer = ""
    private var description = ""
    private var price = ""
    private var estCommission = ""
    private var productUrl = ""

    /**
     * Starts true and is cleared in onCreateView when the favorite has a blank id; the click
     * handler flips it early and the request results correct it.
     */
    private var isFavorited: Boolean = true

    lateinit var binding: PubBottomSheetProductDetailsLayoutBinding
    internal val toastFactory: ToastFactory by inject()

    private val videoManager: VideoManager by inject()

    /**
     * Wall-clock time before which the layout listener does nothing; 0 lets the first layout pass
     * act.
     */
    private var treeObserverNextCheckMs = 0L

    companion object {
        private const val ARG_FAVORITE = "ARG_FAVORITE"
        private const val ARG_PRODUCT = "ARG_PRODUCT"
        const val TRACKING_NAME = "product-details"

        fun newInstance(
            dialogDismissedDelegate: DialogDismissedDelegate,
            favorite: Favorite,
            product: FavoriteProduct
        ): ProductDetailsBottomSheet =
            ProductDetailsBottomSheet(dialogDismissedDelegate)
                .apply {
                    // Both values are stored as Serializable; handleArguments reads them back with
                    // safe casts, so a missing or wrong-typed entry yields a default object
                    // instead of a crash.
                    arguments = Bundle().apply {
                        putSerializable(ARG_FAVORITE, favorite)
                        putSerializable(ARG_PRODUCT, product)
                    }
                }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs before inflation so that the blank-id check below sees the argument's favorite
        // rather than the empty default.
        handleArguments()

        // inflate the layout
        binding = PubBottomSheetProductDetailsLayoutBinding.inflate(inflater, container, false)

        // A blank id means the item is not yet a favorite, so the empty icon is shown and the flag
        // cleared.
        if (favorite.id.isBlank()) {
            binding.favoriteButton.setImageResource(WishIcons.empty)
            isFavorited = false
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListeners()
        setViews()
        setObservers()

        // Keep the sheet fully expanded, re-checking at most every 500 ms
        view.viewTreeObserver.addOnGlobalLayoutListener {
            // Throttles the resizing: a layout at t=1000 sets the next check to 1500, so passes
            // before 1500 are ignored. Nothing happens while videoManager reports it is
            // backgrounded.
            if (!videoManager.isBackgrounded && System.currentTimeMillis() >= treeObserverNextCheckMs) {
                treeObserverNextCheckMs = System.currentTimeMillis() + 500L
                (dialog as BottomSheetDialog?)?.findViewById<View>(R.id.design_bottom_sheet)
                    ?.let { bottomSheet ->
                        bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                        val behavior = BottomSheetBehavior.from(bottomSheet)
                        // A peek height equal to the screen height leaves no partly shown
                        // collapsed state.
                        behavior.peekHeight = resources.displayMetrics.heightPixels
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The spinner is hidden before the delegate hears of the dismissal.
        hideLoadingSpinner()
        dialogDismissedDelegate?.dialogDismissed(this)
    }

    /**
     * Together with disabling the button, this stops a second copy from starting while one is
     * still resolving.
     */
    private var isCopyingLink = false

    private fun setListeners() {
        binding.saveToFolder.setOnClickListener {
            saveToFolder()
        }

        binding.saveToFolderImage.setOnClickListener {
            // With no favorite id, the first tap creates the favorite; once an id exists, the tap
            // opens the folder picker instead.
            if (favorite.id.isNullOrBlank()) {
                favoriteProduct()
            } else {
                saveToFolder()
            }
        }

        binding.shareButton.setOnClickListener {
            // A 2000 ms debounce: a press at 10000 records 10000, and presses up to 12000 are
            // ignored. The time is recorded before the link resolves, so a failed attempt also
            // blocks retries for that window.
            if (SystemClock.elapsedRealtime() > mShareLastPressed + 2000) {
                mShareLastPressed = SystemClock.elapsedRealtime()

                viewLifecycleOwner.lifecycleScope.launch {
                    // A blank link becomes null, so it counts as a failure and produces the toast.
                    val baseForShare = PublisherLinkCopyUtils
                        .resolvePublisherProductLinkForCopyAsync(productUrl, product.theProductId)
                        ?.takeIf { it.isNotBlank() }

                    if (baseForShare != null) {
                        // Builds a minimal LtkWithPublisher carrying only the resolved share URL,
                        // the image and the product description (placed in hash) for ShareTask.
                        val ltkWithPublisher = LtkWithPublisher()
                        val ltk = Ltk()
                        ltkWithPublisher.ltk = ltk
                        ltk.shareUrl = baseForShare
                        ltk.heroImage = imageUrl
                        ltk.hash = product.description
                        ShareTask(ltkWithPublisher)
                    } else {
                        toastFactory.showMessage(getString(R.string.unable_to_share_this_product))
                    }
                }
            }
        }

        binding.favoriteButton.setOnClickListener {
            // The flag is toggled before the request. A failed removal sets it back to true, and a
            // failed favorite sets it back to false.
            val wasFavorite = isFavorited
            isFavorited = !isFavorited
            if (wasFavorite) {
                removeFavorite()
            } else {
                favoriteProduct()
            }
        }

        binding.getLink.setOnClickListener {
            if (isCopyingLink) return@setOnClickListener

            isCopyingLink = true
            binding.getLink.isEnabled = false
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    // The resolved link is passed through pasteableCopyUrl; a null result means
                    // there is nothing to copy.
                    val link = PublisherLinkCopyUtils
                        .pasteableCopyUrl(
                            PublisherLinkCopyUtils.resolvePublisherProductLinkForCopyAsync(
                                productUrl,
                                product.theProductId,
                            )
                        )
                    if (link == null) {
                        toastFactory.showMessage(getString(R.string.pub_unable_to_copy_link))
                        return@launch
                    }
                    // Clipboard errors are caught separately, so the success popup appears only
                    // when setPrimaryClip did not throw.
                    try {
                        val clipboard =
                            context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                        val clip = ClipData.newPlainText("simple text", link)
                        clipboard?.setPrimaryClip(clip)
                        showPopup(getString(R.string.pub_copied_link))
                    } catch (e: Exception) {
                        toastFactory.showMessage(getString(R.string.pub_unable_to_copy_link))
                    }
                } finally {
                    // Runs on every path, including the early return for a null link, so the
                    // button is always re-enabled.
                    isCopyingLink = false
                    binding.getLink.isEnabled = true
                }
            }
        }
    }

    private fun setObservers() {
        // On success the icon switches to empty. On failure only the flag is restored, because the
        // icon was never changed.
        mAddProductsSelectorViewModel.removeFavoritesResult.observe(lifeCycleDelegate.viewOrLifeCycleOwner) {
            if (it?.isSuccessful == true) {
                binding.favoriteButton.setImageResource(WishIcons.empty)
                showPopup(getString(R.string.removed_from_favorites))
            } else {
                isFavorited = true
            }
        }
    }

    private fun removeFavorite() {
        // Sends a one-element list holding the current favorite id.
        mAddProductsSelectorViewModel.removeFavorites(
            listOf(favorite.id),
            lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope
        )
    }

    /**
     * Uses the favorite's productId when it is non-empty, otherwise the product's id, with an
     * empty folder list. Each call attaches a new observer to the LiveData it returns.
     */
    private fun favoriteProduct() {
        mAddProductsSelectorViewModel.productToFolders(
            if (favorite.productId.isNotEmpty()) {
                favorite.productId
            } else {
                product.theProductId
            },
            emptyList(),
            lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope,
        ).observe(
            lifeCycleDelegate.viewOrLifeCycleOwner,
        ) { response ->
            if (response?.isSuccessful == true) {
                binding.favoriteButton.setImageResource(WishIcons.filled)
                isFavorited = true
                showPopup(getString(R.string.saved_to_favorites))
                response.data?.let {
                    // Round-trips the response's favorite through Gson to turn it into a Favorite,
                    // so the stored favorite gains the id that a later removal sends.
                    favorite = GsonRs.gsonRs.run {
                        fromJson(toJson(it.favorite), Favorite::class.java)
                    }
                }
            } else {
                isFavorited = false
            }
        }
    }

    /**
     * The checkmark popup is shown for 500 ms using the activity's fragment manager and lifecycle
     * scope, not this sheet's.
     */
    fun showPopup(msg: String) {
        val fragmentActivity = requireActivity()
        PopupDialogWithCheckmarkAndText(msg).show(
            millisToShow = 500L,
            manager = fragmentActivity.supportFragmentManager,
            msg = msg,
            scope = fragmentActivity.lifecycleScope
        )
    }

    private fun saveToFolder() {
        // A favorite without a productId is treated as a bare product: it gets the product's id,
        // and the flag travels to the folders screen.
        val favoriteIsAProduct = favorite.productId.isNullOrBlank()
        if (favoriteIsAProduct) {
            favorite.productId = product.theProductId
        }

        KotlinExtensions.showComposableFragment(
            AddProductsFoldersFragment::class.java,
            bundleOf(
                "PRESENTATION_MODE" to AddProductsFoldersFragment.PresentationMode.FAV_TO_FOLDER,
                ARG_FAVORITE to favorite,
                "ARG_FAVORITE_IS_A_PRODUCT" to favoriteIsAProduct,
            ),
            onFragmentCreated = { fragment, _ ->
                val foldersFragment = fragment as AddProductsFoldersFragment
                val dataRequest = FoldersDataRequestImpl(fragment.lifecycleScope, fragment)
                dataRequest.trackingPage = "my-favorites-folders"
                foldersFragment.setDelegates(dataRequest, null)
            },
        )
        // Dismissing after the folders screen is requested runs onDismiss, which notifies the
        // delegate.
        dismiss()
    }

    private fun handleArguments() {
        // Safe casts plus defaults mean a sheet without arguments still renders, just with empty
        // values.
        favorite = arguments?.getSerializable(ARG_FAVORITE) as? Favorite ?: Favorite()
        product = arguments?.getSerializable(ARG_PRODUCT) as? FavoriteProduct ?: FavoriteProduct()

        // A null image URL becomes an empty string, since the field is non-null.
        imageUrl = product.imageUrl ?: ""
        productUrl = product.theProductUrl
        // Retailer, price and commission are formatted by the product and need a context, which
        // onCreateView already has.
        retailer = product.getRetailer(requireContext())
        description = product.description
        price = product.getProductPrice(requireContext())
        estCommission = product.getEstimatedCommission(requireContext())
    }

    private fun setViews() {
        binding.productImage.load(imageUrl, imageUrl)
        binding.retailer.text = retailer
        binding.description.text = description
        binding.price.text = price
        binding.estCommission.text = estCommission
    }

    /**
     * Routes the refresh state to the two spinner methods below, whose bodies are empty here.
     */
    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        if (isRefreshing) showLoadingSpinner()
        else hideLoadingSpinner()
    }

    override fun showLoadingSpinner() {
    }

    override fun hideLoadingSpinner() {
    }
}
