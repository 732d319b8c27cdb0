/*
 * A bottom sheet where the user names and creates a new list, optionally tied to a wish and its
 * product. onCreateView reads the wish, product and no-wish flag from the arguments. onViewCreated
 * wires the cancel, save, Done and Enter handlers and loads the product image. Each submission
 * goes through a lazily built view model that calls back on success, and name errors it throws
 * right away are shown as toasts. On dismiss the keyboard is hidden and the shared callback is
 * told whether a list was created.
 */
package com.cyrorio.liketoknowit.favoritestab.createnewlist

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.CreateNewListBottomSheetBinding
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.favoritestab.delegates.CreateNewListExceptionDelegate
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycle
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class CreateNewListBottomSheet :
        BottomSheetDialogFragment(),
        BottomSheetDelegate,
        CreateNewListExceptionDelegate,
        KoinComponent {
    private lateinit var binding: CreateNewListBottomSheetBinding

    /** The sheet's own dismiss closes it. */
    override fun dismiss() = super<BottomSheetDialogFragment>.dismiss()
    private val toastFactory: ToastFactory by inject()
    /**
     * Assigned in onCreateView, so reading it earlier throws, as for any unset lateinit property.
     */
    override lateinit var lifeCycleDelegate: LifeCycle
    private var wish: Wish? = null
    /**
     * Becomes true only in the success callback of createNewList and is what onDismiss reports, so
     * a cancel or any other dismissal reports false.
     */
    private var created = false
    private var isCreateWithNoWish: Boolean = false

    /**
     * Tied to the view lifecycle, so it is only usable between onCreateView and onDestroyView.
     */
    override val scope: CoroutineScope get() = viewLifecycleOwner.lifecycleScope
    override val parent: () -> ViewGroup get() = { binding.root }
    override val loader: RecyclerViewLoader? get() = null
    override val followPublisherDelegate: FollowPublisherDelegate? = null


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = CreateNewListBottomSheetBinding.inflate(inflater, container, false)
        lifeCycleDelegate = LifeCycle(this, binding.root)
        // A missing or non-Wish argument asks the sheet to dismiss but still falls back to an
        // empty Wish, so the rest of the setup runs without a null wish.
        wish =
                arguments?.getSerializable(WISH_ARG) as? Wish
                                    ?: run {
                                        dismiss()
                                        Wish()
                                    }
        // The product always comes from PRODUCT_ARG and replaces any product the wish carried,
        // becoming null if that argument is absent.
        wish?.product = arguments?.getSerializable(PRODUCT_ARG) as? Product
        isCreateWithNoWish = arguments?.getBoolean(CREATE_WITH_NO_WISH_ARG, false) ?: false
        if (isCreateWithNoWish) {
            binding.productImage.visibility = View.GONE
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListeners()
        bindImage(createNewListBottomSheetViewModel.wish.product?.imageUrl)
    }

    /**
     * Built on first use, which is bindImage in onViewCreated, after wish has been read. If it
     * were touched before onCreateView, it would capture an empty Wish instead.
     */
    private val createNewListBottomSheetViewModel by lazy {
        CreateNewListBottomSheetViewModel(wish ?: Wish(), this, this)
    }

    /**
     * Intentionally a no-op here, as is requestDataRefresh below.
     */
    override fun unWishForProduct(wish: Wish) {}

    override fun showDuplicateNameException() {
        toastFactory.showMessage(
                resources.getString(R.string.you_already_have_a_wishlist_with_that_name)
        )
    }

    override fun showNameFormatException() {
        toastFactory.showMessage(getString(R.string.invalid_list_name))
    }

    override fun showCreateListFailedException() {
        toastFactory.showMessage(getString(R.string.unable_to_save_to_list))
    }

    companion object {
        /**
         * Lives in the companion, so all instances share one callback. Each newInstance call
         * replaces it, and a sheet recreated without newInstance fires whichever callback was set
         * last.
         */
        private var onDismissCallback = { _: Boolean -> }

        const val TRACKING_NAME = "publisher-product-search"
        const val WISH_ARG = "WISH_ARG"
        const val PRODUCT_ARG = "PRODUCT_ARG"
        const val CREATE_WITH_NO_WISH_ARG = "CREATE_WITH_NO_WISH_ARG"
        fun newInstance(
                wish: Wish,
                product: Product,
                createWithNoWish: Boolean,
                onDismiss: (Boolean) -> Unit
        ) =
                CreateNewListBottomSheet().apply {
                    arguments =
                            bundleOf(
                                    WISH_ARG to wish,
                                    PRODUCT_ARG to product,
                                    CREATE_WITH_NO_WISH_ARG to createWithNoWish
                            )
                    // Writes the shared companion field, not a per-instance one.
                    onDismissCallback = onDismiss
                }
    }

    override fun requestDataRefresh() {}

    private fun bindImage(imageUrl: String?) {
        // When no Glide URL can be built from imageUrl, nothing is loaded and the view keeps its
        // current drawable. RoundedCorners(24) rounds the center-cropped image with a 24-pixel
        // radius.
        RsGlideUrl.getGlideUrl(imageUrl, imageUrl)?.let { glideUrl ->
            RsGlide.load(Glide.with(binding.root.context), glideUrl, null)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.ltk_image_placeholder)
                    .error(R.drawable.ltk_image_placeholder)
                    .transform(CenterCrop(), RoundedCorners(24))
                    .into(binding.productImage)
        }
    }

    private fun setListeners() {
        binding.apply {
            cancelBg.setOnClickListener { createNewListBottomSheetViewModel.dismiss(cancelBg) }
            cancel.setOnClickListener { createNewListBottomSheetViewModel.dismiss(cancel) }

            // Focuses the name field as soon as the sheet's listeners are set.
            listNameInput.requestFocus()
            save.setOnClickListener { submitCreateList() }
            // Only IME_ACTION_DONE submits. Other actions return false so the default handling
            // still runs.
            listNameInput.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitCreateList()
                    return@setOnEditorActionListener true
                }
                false
            }
            // Acting only on ACTION_UP of Enter means a single key press submits once from this
            // listener, not on both down and up.
            listNameInput.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP &&
                                keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    submitCreateList()
                    return@setOnKeyListener true
                }
                false
            }
        }
    }

    private fun submitCreateList() {
        // Only NameFormatException and DuplicateNameException thrown during the call itself are
        // turned into toasts. Any other exception propagates.
        try {
            Timber.d("createlist: submit name=" + binding.listNameInput.text)
            createNewListBottomSheetViewModel.createNewList(
                            binding.listNameInput.text.toString(),
                            isCreateWithNoWish,
                            viewLifecycleOwner.lifecycleScope,
            ) {
                // Set before leave so that the onDismiss it triggers reports true.
                created = true
                leave()
            }
        } catch (e: NameFormatException) {
            showNameFormatException()
        } catch (e: DuplicateNameException) {
            showDuplicateNameException()
        }
    }

    private fun leave() {
        val context = requireContext()
        // Hides the keyboard through the input view while it is still attached, before dismissing.
        UIUtilities.hideSoftInputForView(context, binding.listNameInput)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        UIUtilities.hideSoftInputForView(requireContext())
        // Runs for every dismissal path, including cancel, a failed wish argument, and success.
        onDismissCallback(created)
    }
}
