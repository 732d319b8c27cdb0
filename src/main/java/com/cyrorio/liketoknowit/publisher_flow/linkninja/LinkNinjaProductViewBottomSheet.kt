/*
 * Shows a bottom sheet for one product, with its image, name, retailer, price and estimated
 * commission, and lets the user favorite it, save it to a folder, share it, copy its link or edit
 * its details. handleArguments copies values from LinkNinjaViewModel into local strings, and
 * setViews or updateViews draw them. In edit mode the isDirty observer rebuilds those strings from
 * productDataForReferences, and the update button sends the edited product through a chain of view
 * model calls. Favorite state runs from syncFavoriteStateForCurrentProduct through the sync
 * coordinator and the result observer into applyFavoriteState, which sets favorite, isFavorited
 * and the heart icon. Sub-screens are added to the activity's fragment manager while this dialog
 * is only hidden, and handleBack or addToFolder shows it again.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.WishIcons
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.databinding.PubBottomSheetLinkninjaProductViewLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.PublisherLinkCopyUtils
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.FoldersDataRequestImpl
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.AddProductsFoldersFragment
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.productadded.PopupDialogWithCheckmarkAndText
import com.cyrorio.liketoknowit.publisher_flow.addproducts.viewmodels.AddProductsSelectorViewModel
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseFavoriteToFolders
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.api.response.Folder
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates.LinkNinjaDelegate
import com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates.LinkNinjaProductViewBottomSheetDelegate
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycle

import common.extensions.KotlinExtensions.nullIfBlank

import io.reactivex.disposables.CompositeDisposable

import java.text.NumberFormat
import java.util.Currency

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent

import timber.log.Timber

/**
 * The first delegate is told to close the sheet on close, on cancel in landing-page mode and in
 * onDismiss. The second delegate has stopTraining called on dismiss, on leaving edit mode and on
 * back, and it is passed on to every training sub-screen.
 */
class LinkNinjaProductViewBottomSheet(
    val dialogDismissedDelegate: DialogDismissedDelegate,
    private val linkNinjaDelegate: LinkNinjaDelegate
) : BottomSheetDialogFragment(), LoadingDelegate, KoinComponent, LinkNinjaProductViewBottomSheetDelegate {
    /**
     * Every displayed value comes from here: handleArguments reads favoriteProduct and product,
     * and updateProduct reads productDataForReferences.
     */
    val linkNinjaViewModel: LinkNinjaViewModel by inject()
    internal val toastFactory: ToastFactory by inject()
    /**
     * Built locally rather than injected. Its result and removeFavoritesResult LiveData are
     * observed in setObservers, and favorite and folder requests go through it.
     */
    private val addProductsSelectorViewModel: AddProductsSelectorViewModel by lazy { AddProductsSelectorViewModel() }
    /**
     * Replaced after dispose in onDestroy, because a disposed CompositeDisposable would at once
     * dispose anything added to it later.
     */
    private var disposables = CompositeDisposable()
    private val lifeCycleDelegate = LifeCycle(this, null)
    internal lateinit var binding: PubBottomSheetLinkninjaProductViewLayoutBinding
    /**
     * Copied from product.isLandingPage by handleArguments. When true, the product has no chosen
     * image or name yet, so the sheet opens in edit mode and cancel closes the sheet instead of
     * resetting it.
     */
    private var isLandingPage: Boolean = false
    /**
     * elapsedRealtime in milliseconds of the last accepted share tap. Starting at 0 lets the first
     * tap through.
     */
    private var shareLastPressed: Long = 0
    /**
     * Mirrors the latest isDirty value from the view model and decides whether cancel asks before
     * discarding edits.
     */
    private var isDirtyData = false

    /**
     * An empty id means the product is not a favorite. applyFavoriteState and addToFolder replace
     * this object, and getProductId may write into its id.
     */
    var favorite: Favorite = Favorite()
    /**
     * Set from the retailer product reference after a successful update, and checked first in both
     * product id lookups.
     */
    var editedProductId: String = ""

    internal var imageUrl: String = ""
    private var productUrl: String = ""
    private var retailer: String = ""
    private var description: String = ""
    private var price: String = ""
    private var estCommission: String = ""
    /**
     * Blocks repeated folder taps. Only handleBack and addToFolder clear it.
     */
    private var savingToFolder = false
    /**
     * Flipped at tap time, before the favorite or unfavorite request returns. The observers set it
     * back when the request fails.
     */
    private var isFavorited: Boolean = true
    private val favoriteSyncCoordinator = LinkNinjaFavoriteSyncCoordinator()
    /**
     * True while a copy-link request is running, so a second tap is ignored.
     */
    internal var isCopyingLink = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // keep the software keyboard hidden while the sheet is shown
        requireActivity().window.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        // Runs before inflation so the local strings are ready when onViewCreated calls setViews.
        handleArguments()
        binding = PubBottomSheetLinkninjaProductViewLayoutBinding.inflate(inflater, container, false)
        // With no favorite id, the icon shows as empty and isFavorited is cleared. Otherwise the
        // initial true value stands until syncFavoriteStateForCurrentProduct settles it.
        if (favorite.id.isEmpty()) {
            binding.favoriteButton.setImageResource(WishIcons.empty)
            isFavorited = false
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters. hideEditMode sets up normal mode first and showEditMode then
        // overrides it for a landing page. The sync starts after setObservers so the result
        // observer is in place before any fetch returns.
        setBehavior()
        setListeners()
        setViews()
        setObservers()
        hideEditMode()
        syncFavoriteStateForCurrentProduct()

        if (isLandingPage) {
            showEditMode()
        }
    }


    /**
     * Training stops and the delegate is notified before the framework finishes dismissing. This
     * also runs when a drag to STATE_HIDDEN calls dismiss.
     */
    override fun onDismiss(dialog: DialogInterface) {
        linkNinjaDelegate.stopTraining()
        hideLoadingSpinner()
        dialogDismissedDelegate.dialogDismissed(this)
        super.onDismiss(dialog)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        disposables = CompositeDisposable()
    }

    private fun setListeners() {
        binding.saveToFolder.setOnClickListener {
            // The flag is set after saveToFolder opens the folder screen. It stays set until
            // handleBack or addToFolder clears it, so later taps do nothing.
            if (!savingToFolder) {
                saveToFolder()
                savingToFolder = true
            }
        }

        binding.saveToFolderImage.setOnClickListener {
            if (!savingToFolder) {
                saveToFolder()
                savingToFolder = true
            }
        }

        binding.shareButton.setOnClickListener {
            // Two-second debounce. A tap at 10000 ms is accepted, one at 11500 is ignored, and one
            // at 12001 is accepted.
            if (SystemClock.elapsedRealtime() > shareLastPressed + 2000) {
                shareLastPressed = SystemClock.elapsedRealtime()
                // The view lifecycle scope cancels the link lookup if the view is destroyed while
                // it is running.
                viewLifecycleOwner.lifecycleScope.launch {
                    val link = resolvedProductLinkForCopyAsync()
                    if (link == null) {
                        toastFactory.showMessage(getString(R.string.error))
                        return@launch
                    }
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, link)
                    }
                    // A null chooser title leaves the system default.
                    startActivity(Intent.createChooser(shareIntent, null))
                }
            }
        }

        binding.favoriteButton.setOnClickListener {
            // The flag flips before the request is sent. The removeFavoritesResult observer, or
            // the observer inside favoriteProduct, sets it back if the call fails.
            when (isFavorited) {
                true -> {
                    isFavorited = false
                    removeFavorite()
                }
                false -> {
                    isFavorited = true
                    favoriteProduct()
                }
            }
        }

        binding.getLinkButton.setOnClickListener {
            // Both the flag and the disabled button block a second copy while a link lookup is in
            // flight.
            if (isCopyingLink) {
                return@setOnClickListener
            }
            isCopyingLink = true
            binding.getLinkButton.isEnabled = false
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    val link = resolvedProductLinkForCopyAsync()
                    if (link == null) {
                        toastFactory.showMessage(getString(R.string.error))
                    } else {
                        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // The clip is labelled with TRACKING_NAME.
                        clipboard.setPrimaryClip(ClipData.newPlainText(TRACKING_NAME, link))
                    }
                } finally {
                    // The finally block re-enables the button whether the link was copied, was
                    // null or the lookup threw.
                    isCopyingLink = false
                    binding.getLinkButton.isEnabled = true
                }
            }
        }

        binding.editDetails.setOnClickListener {
            showEditMode()
        }

        binding.cancel.setOnClickListener {
            // A landing page has nothing saved to fall back to, so cancel just asks the delegate
            // to close the sheet.
            if (isLandingPage) {
                dialogDismissedDelegate.dialogDismissed(this)
            } else if (isDirtyData) {
                // Only the right-hand discard action is given a callback, and it runs the same
                // reset as the clean path below. No left-button action is passed.
                YesNoMaybeDialog(
                    requireContext(),
                    runOnRight = {
                        isDirtyData = false
                        handleArguments()
                        hideEditMode()
                        setViews()
                    },
                    message = getString(R.string.do_you_want_to_discard_your_changes),
                    leftButtonText = getString(R.string.cancel),
                    rightButtonText = getString(R.string.discard),
                    highlightButton = HighlightButton.RIGHT
                )
            } else {
                // handleArguments reloads from favoriteProduct, which overwrites the values that
                // updateProduct wrote during editing.
                isDirtyData = false
                handleArguments()
                hideEditMode()
                setViews()
            }
        }

        binding.close.setOnClickListener {
            dialogDismissedDelegate.dialogDismissed(this)
        }

        binding.changeImageButton.setOnClickListener {
            // The image trainer is added to the activity's fragment manager by tag only, with no
            // container, and pushed on the back stack under the same tag.
            val fragment = LinkNinjaTrainImageFragment.newInstance(linkNinjaDelegate,
                this
            )
            val tag = requireContext().getString(R.string.link_ninja_fragment_tag)
            requireActivity().supportFragmentManager.commit {
                add(fragment, tag)
                addToBackStack(tag)
            }
        }

        binding.editDescription.setOnClickListener {
            // transactionStart flushes pending transactions and hides this dialog before the name
            // trainer is added into bottom_fragment_container. The sheet stays attached, so
            // handleBack can show it again.
            with(KotlinExtensions) {
                requireActivity().supportFragmentManager.startTransaction(
                    transactionStart = {
                        requireActivity().supportFragmentManager.executePendingTransactions()
                        hideDialogIfPresent()
                    },
                ) {
                    add(
                        R.id.bottom_fragment_container,
                        LinkNinjaTrainNameFragment.newInstance(this@LinkNinjaProductViewBottomSheet, linkNinjaDelegate),
                        requireContext().getString(R.string.link_ninja_fragment_tag)
                    )
                    addToBackStack(requireContext().getString(R.string.link_ninja_fragment_tag))
                }
            }
        }

        binding.editPrice.setOnClickListener {
            // Unlike the name path, this one first checks that the fragment is added and that the
            // activity has bottom_fragment_container. Otherwise the tap does nothing.
            if (isAdded && activity?.findViewById<View?>(R.id.bottom_fragment_container) != null) {
                with(KotlinExtensions) {
                    requireActivity().supportFragmentManager.startTransaction(
                        transactionStart = {
                            requireActivity().supportFragmentManager.executePendingTransactions()
                            hideDialogIfPresent()
                        },
                    ) {
                        add(
                            R.id.bottom_fragment_container,
                            LinkNinjaTrainPriceFragment.newInstance(this@LinkNinjaProductViewBottomSheet, linkNinjaDelegate),
                            requireContext().getString(R.string.link_ninja_fragment_tag)
                        )
                        addToBackStack(requireContext().getString(R.string.link_ninja_fragment_tag))
                    }
                }
            }
        }

        // The update is a chain of calls: setRetailerRulesRule, then updateRulesRules, then
        // linkNinjaProductToRetailProduct. That stores editedProductId and then looks up product
        // info with an "n_" prefix, so retailerProductId 123 queries "n_123". On success the sheet
        // reloads, leaves edit mode, resets favorite to a placeholder and syncs favorite state
        // again. Every error branch only logs.
        binding.update.setOnClickListener {
            onRefreshingStateChanged(true)
            linkNinjaViewModel.setRetailerRulesRule(runOnSuccess = { rule ->
                linkNinjaViewModel.updateRulesRules(rule)
                linkNinjaViewModel.linkNinjaProductToRetailProduct(runOnSuccess = { productReferences ->
                    editedProductId = productReferences.retailerProductReference.id

                    linkNinjaViewModel.getProductInfo(
                        listOf("n_${productReferences.retailerProductReference.retailerProductId}"),
                        runOnSuccess = {
                            if (it.products.isNotEmpty()) {
                                // Only the first returned product becomes favoriteProduct, and
                                // hasFavoriteProduct is set with it.
                                it.products.values.firstOrNull()?.let { product ->
                                    linkNinjaViewModel.hasFavoriteProduct = true
                                    linkNinjaViewModel.favoriteProduct = product
                                }
                            } else Timber.e("No product?! wtf??")
                            isDirtyData = false
                            handleArguments()
                            hideEditMode()
                            updateViews()
                            binding.changeImageButton.visibility = View.INVISIBLE
                            isLandingPage = false
                            applyFavoriteState(null)
                            syncFavoriteStateForCurrentProduct()
                        },
                        runOnError = { Timber.e(it)}
                    )
                }, runOnError =  { Timber.e(it) })
            }, runOnError = { Timber.e(it)})
            onRefreshingStateChanged(false)
        }

        binding.emptyImageView.setOnClickListener {
            // The same image trainer as changeImageButton uses, but this one is made
            // non-cancelable before it is added.
            val fragment = LinkNinjaTrainImageFragment.newInstance(linkNinjaDelegate,
                this
            )
            val tag = requireContext().getString(R.string.link_ninja_fragment_tag)
            fragment.isCancelable = false
            requireActivity().supportFragmentManager.commit {
                add(fragment, tag)
                addToBackStack(tag)
            }
        }

        binding.priceView.setOnClickListener {
            // The description sheet is added by tag and pushed on the back stack like the other
            // sub-screens.
            val sheet = BuyNowDescriptionSheet.newInstance()
            val tag = getString(R.string.link_ninja_fragment_tag)
            requireActivity().supportFragmentManager.commit {
                add(sheet, tag)
                addToBackStack(tag)
            }
        }
    }


    /**
     * Setting peekHeight to the full screen height, together with STATE_EXPANDED, opens the sheet
     * fully. The callback dismisses the sheet when it is dragged hidden, so onDismiss runs.
     */
    private fun setBehavior() {
        (dialog as? BottomSheetDialog)?.findViewById<View?>(com.cyrorio.liketoknowit.R.id.design_bottom_sheet)?.let { bottomSheet ->
            BottomSheetBehavior.from(bottomSheet).apply {
                peekHeight = resources.displayMetrics.heightPixels
                state = BottomSheetBehavior.STATE_EXPANDED
                addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN)
                            dismiss()
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}

                })
            }
        }
    }

    private fun showEditMode() {
        // The view model is told whether this is a landing-page edit before the controls change.
        linkNinjaViewModel.startUpdate(isLandingPage)
        binding.cancel.visibility = View.VISIBLE
        binding.editDetails.visibility = View.INVISIBLE
        binding.update.visibility = View.VISIBLE
        // Update stays unclickable until an isDirty emission passes true to updateButton.
        binding.update.isClickable = false
        binding.close.visibility = View.INVISIBLE
        // A landing page picks its image through emptyImageView instead, so the change-image
        // button stays hidden there.
        if (!isLandingPage)
            binding.changeImageButton.visibility = View.VISIBLE

        binding.favoriteBackground.visibility = View.INVISIBLE
        binding.favoriteButton.visibility = View.INVISIBLE
        binding.shareBackground.visibility = View.INVISIBLE
        binding.shareButton.visibility = View.INVISIBLE

        binding.getLinkButton.visibility = View.INVISIBLE
        binding.saveToFolder.visibility = View.INVISIBLE
        binding.saveToFolderImage.visibility = View.INVISIBLE
        binding.estCommission.visibility = View.INVISIBLE

        binding.editPrice.visibility = View.VISIBLE
        binding.editDescription.visibility = View.VISIBLE
    }

    private fun hideEditMode() {
        // Any running training stops whenever the sheet leaves edit mode, including the
        // hideEditMode call in onViewCreated.
        linkNinjaDelegate.stopTraining()
        binding.editDetails.visibility = View.VISIBLE
        binding.cancel.visibility = View.INVISIBLE
        binding.close.visibility = View.VISIBLE
        binding.update.visibility = View.INVISIBLE
        binding.changeImageButton.visibility = View.INVISIBLE

        binding.favoriteButton.visibility = View.VISIBLE
        binding.favoriteBackground.visibility = View.VISIBLE
        binding.shareButton.visibility = View.VISIBLE
        binding.shareBackground.visibility = View.VISIBLE
        binding.getLinkButton.visibility = View.VISIBLE
        binding.saveToFolder.visibility = View.VISIBLE
        binding.saveToFolderImage.visibility = View.VISIBLE
        binding.estCommission.visibility = View.VISIBLE

        binding.editPrice.visibility = View.GONE
        binding.editDescription.visibility = View.GONE
        // The grey colour and the unclickable state match updateButton(false).
        binding.update.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.runway_base_grey_blue_50
            )
        )
        binding.update.isClickable = false
        // Lets the description wrap over several lines again in normal mode.
        binding.descriptionView.isSingleLine = false
    }

    private fun setObservers() {
        // Each fetch result is passed to the coordinator with the success flag, the returned
        // favorites and the current candidate ids. handleFavoriteSyncAction then applies a match,
        // starts another fetch or does nothing.
        addProductsSelectorViewModel.result.observe(lifeCycleDelegate.viewOrLifeCycleOwner, { response ->
            handleFavoriteSyncAction(
                favoriteSyncCoordinator.handleFavoritesResult(
                    isSuccessful = response?.isSuccessful == true,
                    favorites = response?.data?.mFavorites ?: emptyList(),
                    currentProductIds = currentFavoriteProductIdsForMatching()
                )
            )
        })
        addProductsSelectorViewModel.removeFavoritesResult.observe(lifeCycleDelegate.viewOrLifeCycleOwner, { response ->
            if (response?.isSuccessful == true || response?.apiError?.code == 204) {
                applyFavoriteState(null)
                showPopup(getString(R.string.removed_from_favorites))
            } else {
                isFavorited = true
            }
        })

        // updateProduct runs on every emission, false included, so the displayed values follow
        // productDataForReferences while editing.
        linkNinjaViewModel.isDirty.observe(lifeCycleDelegate.viewOrLifeCycleOwner, {
            updateProduct()
            isDirtyData = it
            if (!isLandingPage) {
                updateButton(it)
            } else {
                /* Do a check to see if we have enough info to enable, not a perfect check */
                if (imageUrl.isNotEmpty() &&
                    description.isNotEmpty() &&
                    linkNinjaViewModel.productDataForReferences.price != "0")
                updateButton(it)
            }
        })
    }

    private fun updateButton(isDirty: Boolean) {
        if (isDirty)
            // Red and clickable when there are unsaved edits, grey and unclickable otherwise.
            binding.update.setTextColor(ContextCompat.getColor(requireContext(), R.color.runway_system_red_500))
        else
            binding.update.setTextColor(ContextCompat.getColor(requireContext(), R.color.runway_base_grey_blue_50))

        binding.update.isClickable = isDirty
    }

    private fun removeFavorite() {
        // Removal is keyed by the favorite's own id, not by its productId.
        addProductsSelectorViewModel.removeFavorites(
            listOf(favorite.id),
            lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope
        )
    }

    private fun favoriteProduct() {
        // If no candidate id is non-blank, the state resets to not favorited and an error toast is
        // shown.
        val favoriteProductId = currentFavoriteProductIdForApiQuery()
        if (favoriteProductId == null) {
            applyFavoriteState(null)
            toastFactory.showMessage(getString(R.string.error))
            return
        }
        // The product is sent with an empty folder list.
        addProductsSelectorViewModel.productToFolders(
            favoriteProductId,
            listOf(),
            lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope
        ).observe(lifeCycleDelegate.viewOrLifeCycleOwner
        ) { response ->
            if (response?.isSuccessful == true) {
                showPopup(getString(R.string.saved_to_favorites))
                // The response favorite goes through a Gson round trip to become a Favorite. When
                // data is null, the popup still shows but favorite is not replaced.
                if (response.data != null) {
                    applyFavoriteState(
                        GsonRs.gsonRs.fromJson(
                            GsonRs.gsonRs.toJson((response.data as ApiResponseFavoriteToFolders).favorite),
                            Favorite::class.java
                        ))
                }
            } else {
                isFavorited = false
            }

        }
    }

    internal fun showPopup(msg: String) {
        // Shown with the activity's fragment manager and lifecycle scope, so it does not depend on
        // this sheet being visible.
        PopupDialogWithCheckmarkAndText(msg).show(500,
            requireActivity().supportFragmentManager,
            msg,
            requireActivity().lifecycleScope
        )
    }

    private fun saveToFolder() {
        // The folder screen opens in FAV_TO_FOLDER mode with the current favorite.
        // onFragmentCreated sets this sheet as its delegate, so the chosen folder comes back
        // through addToFolder, wires a folders data request with its tracking page, and then hides
        // this dialog.
        synchronized(this) {
            KotlinExtensions.showComposableFragment(
                AddProductsFoldersFragment::class.java,
                bundleOf(
                    "PRESENTATION_MODE" to AddProductsFoldersFragment.PresentationMode.FAV_TO_FOLDER,
                    "ARG_FAVORITE" to favorite,
                    "IS_NINJA" to true
                ),
                onFragmentCreated = { fragment, _ ->
                    (fragment as AddProductsFoldersFragment).apply {
                        linkNinjaProductViewBottomSheetDelegate = this@LinkNinjaProductViewBottomSheet
                        FoldersDataRequestImpl(lifecycleScope, this).apply {
                            trackingPage = "my-favorites-folders"
                        }.also { setDelegates(it, null) }
                    }

                    hideDialogIfPresent()
                }
            )

        }
    }

    /**
     * First tries PublisherLinkCopyUtils with the stored productUrl and a product id. If that
     * gives nothing, it falls back to favoriteProduct.productUrl and then to the retailer link,
     * treating blank as missing. It returns null only when all three are missing.
     */
    internal suspend fun resolvedProductLinkForCopyAsync(): String? {
        val shortLink = productUrl
        val productId = linkNinjaViewModel.favoriteProduct.productId ?: linkNinjaViewModel.product.id
        val resolved = PublisherLinkCopyUtils.resolvePublisherProductLinkForCopyAsync(
            urlCandidate = shortLink,
            productIdForResolve = productId
        ) ?: linkNinjaViewModel.favoriteProduct.productUrl.nullIfBlank()
            ?: linkNinjaViewModel.product.retailerProductLink.nullIfBlank()
        return resolved
    }


    private fun handleArguments() {
        // Null fields become empty strings, which updateViews and setViews treat as missing.
        imageUrl = linkNinjaViewModel.favoriteProduct.imageUrl ?: ""
        // The first non-blank value wins. For example, if both favoriteProduct.productUrl and
        // retailerProductLink are blank, retailUrl is used.
        productUrl =
            linkNinjaViewModel.favoriteProduct.productUrl.nullIfBlank() ?:
            linkNinjaViewModel.product.retailerProductLink.nullIfBlank() ?:
            linkNinjaViewModel.retailUrl
        retailer = linkNinjaViewModel.favoriteProduct.advertiserName ?: ""
        description = linkNinjaViewModel.favoriteProduct.productName ?: ""
        price = linkNinjaViewModel.favoriteProduct.localFormattedPriceAmount ?: ""
        estCommission = linkNinjaViewModel.favoriteProduct.localFormattedCommissionAmount ?: ""
        isLandingPage = linkNinjaViewModel.product.isLandingPage
    }

    private fun currentFavoriteProductIdForApiQuery(): String? {
        // The first non-blank id is used, in this order: edited, product, favoriteProduct, then
        // favorite. Null if every one is blank.
        return editedProductId.nullIfBlank()
            ?: linkNinjaViewModel.product.id.nullIfBlank()
            ?: linkNinjaViewModel.favoriteProduct.productId.nullIfBlank()
            ?: favorite.productId.nullIfBlank()
    }

    private fun currentFavoriteProductIdsForMatching(): List<String> {
        // Passes all four candidates, each null when blank, in a different order from the query
        // lookup. The coordinator expands them into the list used for matching.
        return favoriteSyncCoordinator.expandProductIdsForMatching(
            favorite.productId.nullIfBlank(),
            linkNinjaViewModel.product.id.nullIfBlank(),
            linkNinjaViewModel.favoriteProduct.productId.nullIfBlank(),
            editedProductId.nullIfBlank()
        )
    }

    /**
     * Used by applyFavoriteState to build the placeholder favorite's productId.
     */
    private fun currentFavoriteProductIdQuery(): String? = currentFavoriteProductIdForApiQuery()

    private fun syncFavoriteStateForCurrentProduct() {
        // beginSync returns the first action. A FetchFavorites action leads to a result that the
        // observer in setObservers feeds back into the coordinator.
        handleFavoriteSyncAction(
            favoriteSyncCoordinator.beginSync(currentFavoriteProductIdsForMatching())
        )
    }

    private fun handleFavoriteSyncAction(action: LinkNinjaFavoriteSyncAction) {
        when (action) {
            is LinkNinjaFavoriteSyncAction.ApplyFavorite -> applyFavoriteState(action.favorite)
            is LinkNinjaFavoriteSyncAction.FetchFavorites -> addProductsSelectorViewModel.fetchFavorites(
                productIds = action.productIds,
                lifeCycleScope = lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope
            )
            // NoOp leaves the current favorite state as it is.
            LinkNinjaFavoriteSyncAction.NoOp -> Unit
        }
    }

    private fun applyFavoriteState(matchingFavorite: Favorite?) {
        val favoriteProductId = currentFavoriteProductIdQuery().orEmpty()
        // With no match, a placeholder that carries only the current product id replaces favorite.
        favorite = matchingFavorite ?: Favorite(
            productId = favoriteProductId
        )
        // The product counts as favorited only when the match has a non-blank id, so a null match
        // or a blank id shows the empty icon.
        isFavorited = matchingFavorite?.id?.isNotBlank() == true
        // This can run before the view is inflated, and the binding check skips the icon until
        // then.
        if (::binding.isInitialized) {
            binding.favoriteButton.setImageResource(
                if (isFavorited) WishIcons.filled else WishIcons.empty
            )
        }
    }

    private fun updateProduct() {
        imageUrl = linkNinjaViewModel.productDataForReferences.imageUrl
        description = linkNinjaViewModel.productDataForReferences.title
        // A currency code shorter than three characters is replaced with FALLBACK_CURRENCY, and
        // the change is written back into the view model. For example, "" becomes "USD".
        if (linkNinjaViewModel.productDataForReferences.currency.length < 3) {
            linkNinjaViewModel.productDataForReferences.currency = FALLBACK_CURRENCY
        }
        val currency = Currency.getInstance(linkNinjaViewModel.productDataForReferences.currency)
        // The number format comes from the locale that LinkNinjaFragment gives for the currency,
        // with the currency then set on it. The price string has to parse as a Double.
        val currencyFormat =
            NumberFormat.getCurrencyInstance(LinkNinjaFragment.getCurrencyInfo(linkNinjaViewModel.productDataForReferences.currency).locale)
        currencyFormat.currency = currency
        price = currencyFormat.format(linkNinjaViewModel.productDataForReferences.price.toDouble())

        updateViews()
    }

    private fun updateViews() {
        // Having an image shows it and the change button. With no image, the empty picker shows
        // instead.
        if (imageUrl.isNotEmpty()) {
            binding.productImage.visibility = View.VISIBLE
            binding.productImage.load(imageUrl, imageUrl)
            binding.emptyImageView.visibility = View.INVISIBLE
            binding.selectProductImage.visibility = View.INVISIBLE
            binding.changeImageButton.visibility = View.VISIBLE
        } else {
            binding.productImage.visibility = View.INVISIBLE
            binding.emptyImageView.visibility = View.VISIBLE
            binding.selectProductImage.visibility = View.VISIBLE
            binding.changeImageButton.visibility = View.INVISIBLE
        }
        if (description.isNotEmpty()) {
            binding.descriptionView.text = description
        } else {
            // With no name, the product_name string is shown as a placeholder.
            binding.descriptionView.text = getString(R.string.product_name)
        }
        binding.retailerView.text = retailer
        binding.priceView.text = price
        // The commission label is built from the localized prefix and the stored formatted amount.
        binding.estCommission.text = "${getString(R.string.est_commission)} $estCommission"
    }

    private fun setViews() {
        // For a saved product the image loads with no empty check. A landing page always shows the
        // picker and placeholder text.
        if (!isLandingPage) {
            binding.productImage.load(imageUrl, imageUrl)
            binding.descriptionView.text = description
            binding.emptyImageView.visibility = View.INVISIBLE
            binding.selectProductImage.visibility = View.INVISIBLE
        } else {
            binding.productImage.visibility = View.INVISIBLE
            binding.emptyImageView.visibility = View.VISIBLE
            binding.descriptionView.text = getString(R.string.product_name)
            binding.selectProductImage.visibility = View.VISIBLE
            binding.changeImageButton.visibility = View.INVISIBLE
        }

        binding.retailerView.text = retailer
        binding.priceView.text = price
        // Resets the link and price controls to their normal-mode look every time the sheet is
        // reset.
        binding.priceView.isClickable = false
        binding.linkDesc.visibility = View.GONE

        binding.getLinkButton.setBackgroundResource(R.drawable.variants_button_state)
        binding.getLinkButton.setTextColor(resources.getColor(R.color.runway_base_white))
        binding.getLinkButton.isEnabled = true
        binding.getLinkButton.isClickable = true
        binding.priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        binding.estCommission.text = "${getString(R.string.est_commission)} $estCommission"
    }

    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        if (isRefreshing)
            showLoadingSpinner()
        else
            hideLoadingSpinner()
    }

    override fun handleBack() {
        // When a sub-screen goes back, training stops, the hidden dialog shows again and the
        // folder guard clears so the folder button works again.
        linkNinjaDelegate.stopTraining()
        showDialogIfPresent()
        savingToFolder = false
    }

    /**
     * Uses the same id order as currentFavoriteProductIdForApiQuery for the first two sources, but
     * also writes the chosen id into favorite.id when that is blank. For example, editedProductId
     * "abc" with a blank favorite.id sets favorite.id to "abc" and returns "abc". The last
     * fallback may be blank.
     */
    fun getProductId(): String? {
        val headerId = linkNinjaViewModel.favoriteProduct.productId

        if (editedProductId.isNotEmpty()) {
            if (favorite.id.isNullOrBlank()) {
                favorite.id = editedProductId
            }
            return editedProductId
        }
        if (linkNinjaViewModel.product.id.isNotEmpty()) {
            if (favorite.id.isNullOrBlank()) {
                favorite.id = linkNinjaViewModel.product.id
            }
            return linkNinjaViewModel.product.id
        }
        if (!headerId.isNullOrEmpty()) return headerId
        return favorite.productId
    }


    override fun addToFolder(folder: Folder, runWhenDone: () -> Unit) {
        // The dialog shows again first, because saveToFolder hid it.
        showDialogIfPresent()
        // A blank id skips the request, shows a popup and still calls runWhenDone.
        getProductId().nullIfBlank()?.let { productId ->
            addProductsSelectorViewModel.productToFolders(
                productId,
                listOf(folder.id),
                lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope
            ).observe(lifeCycleDelegate.viewOrLifeCycleOwner
            ) { response ->
                if (response?.isSuccessful == true) {
                    // The icon turns filled on any successful response, but favorite and
                    // isFavorited change only when data is present.
                    binding.favoriteButton.setImageResource(WishIcons.filled)
                    if (response.data != null) {
                        favorite = GsonRs.gsonRs.fromJson(
                            GsonRs.gsonRs.toJson((response.data as ApiResponseFavoriteToFolders).favorite),
                            Favorite::class.java
                        )
                        isFavorited = true
                        showPopup(getString(R.string.added))
                    }
                } else {
                    isFavorited = false
                }
                // The folder guard clears and runWhenDone runs after every response, success or
                // failure.
                savingToFolder = false
                runWhenDone()
            }
        } ?: run {
            savingToFolder = false
            showPopup("Error adding to folder")
            runWhenDone()
        }
    }

    private fun hideDialogIfPresent() {
        // Hides rather than dismisses, so the fragment and its state survive while a sub-screen is
        // open. A warning is logged if there is no dialog.
        dialog?.hide() ?: Timber.w("LinkNinjaProductViewBottomSheet missing dialog during hide")
    }

    private fun showDialogIfPresent() {
        val activity = activity
        // Showing the dialog is skipped once the activity is finishing or destroyed.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            dialog?.show() ?: Timber.w("LinkNinjaProductViewBottomSheet missing dialog during show")
        }
    }

    override fun hideLoadingSpinner() {
    }

    override fun showLoadingSpinner() {
    }
    companion object {
        /**
         * TRACKING_NAME labels the copied clip, and FALLBACK_CURRENCY replaces short currency
         * codes in updateProduct.
         */
        const val TRACKING_NAME = "product-details"
        const val FALLBACK_CURRENCY = "USD"
        fun newInstance(
            dialogDismissedDelegate: DialogDismissedDelegate,
            linkNinjaDelegate: LinkNinjaDelegate,
        ) = LinkNinjaProductViewBottomSheet(
            dialogDismissedDelegate,
            linkNinjaDelegate
        ).apply {
            // The bundle is empty because every value comes from the constructor delegates and the
            // injected view model.
            arguments = Bundle()
        }
    }
}
