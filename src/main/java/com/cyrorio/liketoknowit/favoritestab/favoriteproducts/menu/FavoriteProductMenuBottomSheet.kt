/*
 * Shows a bottom-sheet menu for one favorited product. It reads a Wish and an optional Publisher
 * from the fragment arguments and wraps them in a single FavoriteProductsItem.Item held in a
 * MutableStateFlow. That flow goes to FavoriteProductsMenuBottomSheetViewModel, which every button
 * click calls. onCreateView must assign binding and viewModel before setViews and setObservers
 * run, because both read them. With no publisher passed, it takes one from the wish's
 * ltkWithPublisher or else fetches the post by ltkId, then shows the block/report menu, and it
 * forwards follow and unfollow requests to the injected FollowerViewModel.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts.menu

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.ViewTarget
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.FavoriteProductsMenuBottomSheetBinding
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItem
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel
import com.cyrorio.liketoknowit.publishers.blockprofile.BlockAndReportViewModel
import com.cyrorio.liketoknowit.publishers.blockprofile.ReportTarget
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycle
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FavoriteProductMenuBottomSheet : BottomSheetDialogFragment(), BottomSheetDelegate, FollowPublisherDelegate, KoinComponent {
    private val favoriteProductsViewModel: FavoriteProductsViewModel by inject()

    private lateinit var binding: FavoriteProductsMenuBottomSheetBinding

    override lateinit var lifeCycleDelegate: LifeCycle

    /**
     * A lambda, so binding is read only when parent is invoked, after onCreateView has assigned
     * it.
     */
    override val parent: () -> ViewGroup = { binding.root }

    /**
     * Reading viewLifecycleOwner throws while the fragment has no view, so this scope is usable
     * only between onCreateView and view destruction.
     */
    override val scope: CoroutineScope
        get() = viewLifecycleOwner.lifecycleScope

    private lateinit var viewModel: FavoriteProductsMenuBottomSheetViewModel

    private val followerViewModel: FollowerViewModel by inject()

    private var wish: Wish? = null

    private var publisher: Publisher? = null

    private val ltksRepository: LtksRepository by inject()

    override val loader: RecyclerViewLoader?
        get() = null

    override fun requestDataRefresh() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FavoriteProductsMenuBottomSheetBinding.inflate(inflater, container, false)
        lifeCycleDelegate = LifeCycle(this, binding.root)
        // as? yields null instead of throwing when the argument is absent or of another type.
        wish = arguments?.getSerializable(WISH_ARG) as? Wish
        publisher = arguments?.getSerializable(PUBLISHER_ARG) as? Publisher
        val composeView = ComposeView(requireContext())
        // The menu acts on this one Item; later steps mutate the same Item in place rather than
        // emitting a new value into the flow.
        val mutableStateFlow = MutableStateFlow(
            FavoriteProductsItem.Item(
                0,
                composeView,
                wish,
                publisher
            )
        )
        viewModel = FavoriteProductsMenuBottomSheetViewModel(mutableStateFlow, this)
        setViews()
        setObservers()

        return binding.root
    }

    private fun setViews() {
        if (publisher == null) {
            publisher = wish?.ltkWithPublisher?.publisher
            // The cast relies on the flow still holding the Item built in onCreateView; copying
            // the publisher keeps the view model's item in step with this field.
            publisher?.let { (viewModel.item.value as FavoriteProductsItem.Item).publisher = it }
        }
        // glideUrl loads nothing when RsGlideUrl yields no URL.
        glideUrl(
            (viewModel.item.value as FavoriteProductsItem.Item).wish?.product?.imageUrl,
            binding.productImage
        )
        binding.productDescription.setText(
            (viewModel.item.value as FavoriteProductsItem.Item).wish?.product?.productDetails?.name
        )
        bindPublisherMenu()
        // bindPublisherMenu runs first and hides the menu when the publisher is unknown; the fetch
        // can later reveal it by calling bindPublisherMenu again.
        fetchPublisherIfMissing()
    }

    private fun bindPublisherMenu() {
        binding.alternatePublisherMenu.visibility = if (publisher != null) View.VISIBLE else View.GONE
        publisher?.let {
            // The instance is not kept; its trailing lambda dismisses this sheet.
            BlockAndReportViewModel(
                binding = binding.blockPublisherMenu,
                publisher = it,
                ltk = Ltk(),
                reportTarget = ReportTarget.PROFILE,
                isShowViewProfileInMenu = true,
                followPublisherDelegate = this
            ) {
                dismiss()
            }
        }
    }

    private fun fetchPublisherIfMissing() {
        // A known publisher, passed in or taken from the wish, means no request is made.
        if (publisher != null) return
        // A null or blank ltkId ends here, leaving the publisher menu hidden.
        val ltkId = wish?.ltkId?.takeIf { it.isNotBlank() } ?: return
        val response = ltksRepository.fetchLtksForWishes(arrayOf(ltkId), viewLifecycleOwner.lifecycleScope)
        // Emissions without a first list entry or without a publisher are ignored and the observer
        // stays attached; the first one carrying a publisher updates the local wish, the Item's
        // wish and both publisher references.
        response.observe(viewLifecycleOwner) { data ->
            val ltksWithPublisher = data?.data?.list?.firstOrNull() ?: return@observe
            val fetchedPublisher = ltksWithPublisher.publisher ?: return@observe
            publisher = fetchedPublisher
            wish?.ltkWithPublisher = ltksWithPublisher
            (viewModel.item.value as FavoriteProductsItem.Item).wish?.ltkWithPublisher = ltksWithPublisher
            (viewModel.item.value as FavoriteProductsItem.Item).publisher = fetchedPublisher
            bindPublisherMenu()
            // Removing observers after the first success stops later emissions from building the
            // menu again.
            response.removeObservers(viewLifecycleOwner)
        }
    }

    private fun setObservers() {
        binding.apply {
            // Each button passes the clicked view to the matching view model action.
            cancel.setOnClickListener { viewModel.dismiss(it) }
            cancelBg.setOnClickListener { viewModel.dismiss(it) }
            viewPost.setOnClickListener { viewModel.viewPost(it) }
            removeProduct.setOnClickListener { viewModel.removeFavorite(it) }
            addProductToList.setOnClickListener { viewModel.addToList(it) }
            showNow.setOnClickListener { viewModel.shareFavorite(it) }
        }
    }

    override fun unWishForProduct(wish: Wish) {
        // The single wish is wrapped in a one-element list for the shared view model.
        favoriteProductsViewModel.unWishForProduct(listOf(wish))
    }

    /**
     * Null here; BlockAndReportViewModel receives this fragment directly as its follow delegate
     * instead.
     */
    override val followPublisherDelegate: FollowPublisherDelegate? = null
    /**
     * Uses the fragment's lifecycleScope, not the view lifecycle scope exposed as scope.
     */
    override fun getFollowLifeCycleScope(): CoroutineScope =
        lifecycleScope

    /**
     * super<BottomSheetDialogFragment> selects the fragment's dismiss among the inherited
     * declarations.
     */
    override fun dismiss() = super<BottomSheetDialogFragment>.dismiss()

    /**
     * The same string is passed to getGlideUrl for both arguments; the image cross-fades in, shows
     * the placeholder while loading and on error, and is center-cropped before corners are rounded
     * with radius 24. Returns Glide's target, or null when nothing was loaded.
     */
    fun glideUrl(imageUrl: String?, imageView: ImageView): ViewTarget<ImageView, Bitmap?>? {
        val url = RsGlideUrl.getGlideUrl(imageUrl, imageUrl)
        if (url != null) {
            return RsGlide.load(
                Glide.with(imageView.context),
                url,
                null
            )
                .transition(BitmapTransitionOptions.withCrossFade())
                .placeholder(R.drawable.ltk_image_placeholder)
                .error(R.drawable.ltk_image_placeholder)
                .transform(CenterCrop(), RoundedCorners(24))
                .into(imageView)
        }
        return null
    }

    override fun followPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (success: Boolean) -> Unit
    ) {
        // page is not forwarded; the callback receives the success flag unchanged.
        followerViewModel.followPublisher(publisher, lifeCycleScope) { runWhenDone(it) }
    }

    override fun unfollowPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (success: Boolean) -> Unit
    ) {
        // As with following, page is dropped and runWhenDone is passed straight through.
        followerViewModel.unfollowPublisher(publisher,lifeCycleScope,  runWhenDone)
    }
    companion object {
        const val TRACKING_NAME = "publisher-product-search"
        const val WISH_ARG = "WISH_ARG"
        const val PUBLISHER_ARG = "PUBLISHER_ARG"

        /**
         * A null publisher is stored as a null bundle value, which onCreateView reads back as
         * null, triggering the lookup through the wish.
         */
        fun newInstance(wish: Wish, publisher: Publisher?): FavoriteProductMenuBottomSheet {
            val fragment = FavoriteProductMenuBottomSheet()
            fragment.arguments = bundleOf(WISH_ARG to wish, PUBLISHER_ARG to publisher)
            return fragment
        }
    }
}
