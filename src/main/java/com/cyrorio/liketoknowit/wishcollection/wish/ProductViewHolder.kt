/*
 * Shows one wished-for product as a square grid cell in the wish collection, with its image, heart
 * button, optional publisher avatar, sale chevron and back-in-stock or price-drop badges. A
 * Creator builds the holder with either fixed dimension resources or a column count, which sets
 * the cell size. The adapter must call setDelegates before any tap, then bind, which applies the
 * state on the main dispatcher and wires every listener through bindProduct. Sale and badge data
 * are looked up on an IO scope and posted back to the main scope. Recycling clears both image
 * loads.
 */
package com.cyrorio.liketoknowit.wishcollection.wish

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.WishIcons
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.NoAuthBottomSheet
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.databinding.ProductViewLayoutBinding
import com.cyrorio.liketoknowit.discover.ProductViewerActivity
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListBottomSheet
import com.cyrorio.liketoknowit.promotion.UrlRouter
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.recyclerview.safeAdapterPosition
import com.cyrorio.liketoknowit.widgets.RsGlideImageView
import com.cyrorio.liketoknowit.wishcollection.WishCollectionFragment
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.ShowProductCarouselDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishCollectionDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.patcher.AvailableSale
import com.cyrorio.liketoknowit.patcher.model.Sale
import com.cyrorio.liketoknowit.utilities.DateFormat
import com.cyrorio.liketoknowit.utilities.DateFormatter
import common.CoroutineScope as CommonScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class ProductViewHolder private constructor(
	private val inflater: LayoutInflater,
	private val parent: ViewGroup,
	private val heightRes: Int = -1,
	private val marginRes: Int = -1,
	private val colCount: Int = 2,
	internal val binding: ProductViewLayoutBinding = ProductViewLayoutBinding.inflate(inflater, parent, false),
) : AbstractViewHolder<LtkWithProduct>(binding.root), KoinComponent {

	/**
	 * With both resources set, the side is margin plus height in pixels, for example 8 + 160 =
	 * 168; otherwise it is a width computed from the horizontal margin and colCount.
	 */
	private var squareMeasurement = if(heightRes != -1 && marginRes != -1) parent.context.resources.getDimensionPixelOffset(marginRes) + parent.context.resources.getDimensionPixelOffset(heightRes) else
		UIUtilities.getProductViewHolderWidth(parent.context, R.dimen.wish_collection_horizontal_margin, colCount)

	/**
	 * Reset on each bind, so heart taps within 500 ms of binding are ignored as well as quick
	 * repeats.
	 */
	@Volatile
	private var lastClickTime: Long = 0

	private lateinit var lifeCycleDelegate: LifeCycleDelegate

	private var noInfluencer: Boolean = false
	private var hideCta = true

	private lateinit var wishDelegate: WishForProductDelegate
	private lateinit var carouselDelegate: ShowProductCarouselDelegate
	private val filledHeart = WishIcons.filled
	private val emptyHeart = WishIcons.empty
	private var mode = WishCollectionFragment.Mode.VIEW
	private lateinit var wishCollectionDelegate: WishCollectionDelegate
	private var isSelected: Boolean = false


	/**
	 * A marginRes of -1 selects the column-based size, so passing -1 as the margin to the first
	 * constructor also falls back to two columns.
	 */
	class Creator: ViewHolderCreator<LtkWithProduct> {
		private var heightRes = -1
		private var marginRes = -1
		private var colCount = 2
		constructor(heightRes: Int, marginRes: Int){
			this.heightRes = heightRes
			this.marginRes = marginRes
		}
		constructor(colCount: Int){
			this.colCount = colCount
		}
		override fun create(inflater: LayoutInflater, parent: ViewGroup): ProductViewHolder {
			return when(marginRes){
				-1 -> ProductViewHolder(inflater, parent, colCount = colCount)
				else -> ProductViewHolder(inflater, parent, heightRes, marginRes)
			}
		}
	}

	/**
	 * The three delegates are lateinit and no listener checks them, so this must run before the
	 * user can tap; wishCollectionDelegate is set separately by bind.
	 */
	internal fun setDelegates(wishDelegate: WishForProductDelegate, carouselDelegate: ShowProductCarouselDelegate, lifeCycleDelegate: LifeCycleDelegate) {
		this.wishDelegate = wishDelegate
		this.carouselDelegate = carouselDelegate
		this.lifeCycleDelegate = lifeCycleDelegate
	}

	/**
	 * Nothing is applied when lifeCycleScope is null, because every assignment and the product
	 * binding run inside the launched coroutine. A null delegate keeps the previously stored one.
	 */
	internal fun bind(item: LtkWithProduct, hideCta: Boolean, noInfluencer: Boolean, mode: WishCollectionFragment.Mode, isSelected: Boolean, delegate: WishCollectionDelegate?, lifeCycleScope: CoroutineScope?) {
		lifeCycleScope?.launch(Dispatchers.Main) {

			this@ProductViewHolder.hideCta = hideCta
			this@ProductViewHolder.noInfluencer = noInfluencer
			this@ProductViewHolder.mode = mode
			this@ProductViewHolder.isSelected = isSelected
			setSelected()
			if (delegate != null) this@ProductViewHolder.wishCollectionDelegate = delegate

			this@ProductViewHolder.bindProduct(item)


		}

	}
	/**
	 * Outside EDIT mode, all four edit overlays are hidden, so a recycled cell loses any selection
	 * marks.
	 */
	private fun setEditViews(){
		when(hideCta){
			true -> binding.ctaButton.visibility = View.GONE
			else -> binding.ctaButton.visibility = View.VISIBLE
		}
		when(mode){
			WishCollectionFragment.Mode.EDIT -> {
				binding.editCircleShadow.visibility = View.VISIBLE
				binding.editCircle.visibility = View.VISIBLE
				setSelected()
			}
			else -> {
				binding.editCircleShadow.visibility = View.GONE
				binding.editCircle.visibility = View.GONE
				binding.editAdd.visibility = View.GONE
				binding.editRemove.visibility = View.GONE
			}
		}
	}

	private fun bindProduct(item: LtkWithProduct) {
		setEditViews()
		lastClickTime = SystemClock.elapsedRealtime()
		loadImage(item)
		// Both badges are hidden first so a recycled cell does not keep the previous product's
		// badge while the lookup below runs.
		binding.bisBadge.visibility = View.GONE
		binding.priceDropBadge.visibility = View.GONE

		item.product.retailerId?.let { retailerId ->
			CommonScope.ioScope.launch {
				// Only the first available sale for the retailer is used, converted with the
				// product; null means no sale.
				val availableSale = AvailableSale.instance.get(retailerId).firstOrNull()?.let { Sale.toSale(it, item.product.toKtor()) }
				CommonScope.mainScope.launch {
					// The feature flag decides which chevron widget receives the sale, including a
					// null that clears it.
					if(ABTest.showNewSalePostBadgeTreatment){
						binding.chevronNew.setSale(availableSale)
					} else {
						binding.chevron.sale = availableSale
					}
				}
				// Badges are considered only without a sale. An empty price-drop date leads to the
				// back-in-stock check; any price-drop date leads to the price-drop badge.
				if (availableSale == null && ABTest.showBackInStockAndPriceDropAlertAppWide) {
					if (item.product.productDetails?.priceDropDate.isNullOrEmpty()) {
						CommonScope.mainScope.launch {
							if (item.product.productDetails?.backInStockDate?.isNotEmpty() == true) {
								val convertedBackInStockDate = DateFormatter.getDate(
										item.product.productDetails?.backInStockDate,
										DateFormat.WISH_COUNT_DATE_FORMAT
								)
								// Back-in-stock badge is shown for up to 7 days after the restock date
								if (System.currentTimeMillis() <= (convertedBackInStockDate.plus(7 * 24 * 60 * 60 * 1000))
								) {
									// The badge also requires the product to be available.
									if (item.product.productDetails?.available == true) {
										binding.bisBadge.visibility = View.VISIBLE
									}
								}
							}
						}
					} else {
						CommonScope.mainScope.launch {
							val productActive = item.product.productDetails?.catalogRetailerProductActive == true
							val productAvailable = item.product.productDetails?.available == true
							// With the flag off, the price-drop badge shows regardless of stock;
							// with it on, the product must be both available and active.
							if (!ABTest.doNotShowPriceDrop) {
								binding.priceDropBadge.visibility = View.VISIBLE
							} else if (productAvailable && productActive) {
								binding.priceDropBadge.visibility = View.VISIBLE
							}
						}
					}
				}
			}
		}

		// Either flag hides the avatar and its background.
		if (noInfluencer || item.ltk.publisher == null) {
			binding.publisherButtonBackground.visibility = View.GONE
			binding.publisherButton.visibility = View.GONE
		} else {
			// The buttons become visible on success and on error alike. If the avatar URL is
			// empty, no load starts and the listener never fires, so they keep whatever visibility
			// they had.
			binding.publisherButton.setRequestListener(object :
				RsGlideImageView.RequestListener {
				override fun onResourceReady(): Boolean {
					binding.publisherButton.visibility = View.VISIBLE
					binding.publisherButtonBackground.visibility = View.VISIBLE
					return false
				}

				override fun onError(): Boolean {
					binding.publisherButton.visibility = View.VISIBLE
					binding.publisherButtonBackground.visibility = View.VISIBLE
					return false
				}
			})

			if(!item.ltk.publisher?.profile?.avatarUrl.isNullOrEmpty()) {
				binding.publisherButton.load(
					context,
					item.ltk.publisher?.profile?.avatarUrl,
					item.ltk.publisher?.profile?.id,
					false
				)
			}

			binding.publisherButton.isClickable = true
			binding.publisherButton.setOnClickListener {
				val ltkId = item.ltk.ltk.id
				val profileUrl = item.ltk.rstyleLink

				// Without an ltk id, the tap routes to the rstyle link and does nothing if that is
				// also empty.
				if (ltkId.isNullOrBlank()) {
					if (profileUrl.isNullOrEmpty()) return@setOnClickListener
					MainBus.sBus.post(UrlRouter(profileUrl))
				} else {
					// The ltk's product list is emptied before the event carries it with this
					// product and the adapter position.
					item.ltk.products = listOf()
					MainBus.sBus.post(LtkSelectedEvent(item.ltk, item.product, position = safeAdapterPosition))
				}
			}
		}

		// In EDIT mode a tap toggles selection and reports it by adapter position; otherwise it
		// opens the carousel for this product id.
		binding.imageView.setOnClickListener {
				when(mode){
					WishCollectionFragment.Mode.EDIT -> {
						isSelected = !isSelected
						wishCollectionDelegate.setSelected(adapterPosition, isSelected)
						setSelected()
					}
					else -> carouselDelegate.showProductCarousel(item.product.id)
				}
		}
		// Returns false in every case, leaving the long press unconsumed; the viewer receives the
		// image URL under "PRODUCT".
		binding.imageView.setOnLongClickListener {
			if (item.ltk != null) {
				EventTrackingManager.openProduct(item.ltk, item.product, "pushed-to")
				val intent = Intent(context, ProductViewerActivity::class.java)
				intent.putExtra("PRODUCT", item.product.imageUrl)
				with(KotlinExtensions) {
					intent.startActivity(context)
				}
			}
			false
		}
		setWishImage(item.product)
		binding.ctaButton.setOnClickListener {
			// Ignore repeated taps within 500 ms
			if (!NetworkUtilities.isOnlineOrToast() || SystemClock.elapsedRealtime() - lastClickTime < 500) {
				return@setOnClickListener
			}
			lastClickTime = SystemClock.elapsedRealtime()
			// When the sign-in sheet is shown, the wish is not changed.
			if(NoAuthBottomSheet.showIfNeeded(this)) return@setOnClickListener

			// The icon flips before the delegate call, so the heart reflects the new state at
			// once, even before the wish is saved.
			if (item.product.isWishedFor){
				Handler(Looper.getMainLooper()).post {
					binding.ctaButton.setImageResource(emptyHeart)
					wishDelegate.unWishForProduct(item.product)
				}
			} else {
				Handler(Looper.getMainLooper()).post {
					binding.ctaButton.setImageResource(filledHeart)
					wishDelegate.wishForProduct(item.product)
				}
			}
		}
		// Every path returns true, consuming the long press so the heart toggle does not also
		// fire.
		binding.ctaButton.setOnLongClickListener {

			if(!NetworkUtilities.isOnlineOrToast()) return@setOnLongClickListener true

			if(NoAuthBottomSheet.showIfNeeded(this)) {
				return@setOnLongClickListener true
			}
			// The add-to-list sheet gets a Wish built from this item under "WISH_KEY".
			val wish = Wish.createFakeWishFromProduct(item)
			with(KotlinExtensions) {
				AddToListBottomSheet::class.java.showComposableFragment(bundleOf("WISH_KEY" to wish))
			}
			true
		}

	}

	/**
	 * Used on bind and can be called alone to refresh the heart after the product's wish state
	 * changes.
	 */
	internal fun setWishImage(product: Product){
		binding.ctaButton.setImageResource(
			when(product.isWishedFor){
				true -> filledHeart
				else -> emptyHeart
			}
		)
	}

	/**
	 * Selected cells show the remove mark and dim the image to half opacity.
	 */
	private fun setSelected(){
		when(isSelected){
			true -> binding.editRemove.visibility = View.VISIBLE
			else -> binding.editRemove.visibility = View.GONE
		}
		binding.imageView.alpha = when(isSelected){
			true -> 0.5f
			else -> 1.0f
		}
	}
	/**
	 * Empty on purpose; binding goes through the internal bind, which needs extra state.
	 */
	override fun bind(item: LtkWithProduct?, context: Context) {}

	/**
	 * Both the container and the image are forced to the same square side before loading.
	 */
	private fun loadImage(ltkWithProduct: LtkWithProduct) {


		binding.productConstraint.layoutParams = binding.productConstraint.layoutParams.apply {
			width = squareMeasurement
			height = squareMeasurement
		}

		binding.imageView.layoutParams = binding.imageView.layoutParams.apply {
			width = squareMeasurement
			height = squareMeasurement
		}

		if (ltkWithProduct.product.imageUrl?.isNotEmpty() == true) {
			// If the tracking loader returns no request, the placeholder icon is loaded instead;
			// corners are rounded by 24 px after the center crop.
			binding.imageView.loadForTracking(this.context, ltkWithProduct.product, javaClass.simpleName)?.transition(BitmapTransitionOptions.withCrossFade())
				?.placeholder(R.drawable.ltk_image_placeholder)
				?.error(NoProductImageDrawable(context))
				?.transform(CenterCrop(), RoundedCorners(24))
				?.into(binding.imageView)
					?: loadEmptyImage()
			return
		}
		loadEmptyImage()
	}

	/**
	 * The fallback icon is circle-cropped without animation.
	 */
	private fun loadEmptyImage() {
		RsGlide.load(Glide.with(context), R.drawable.ic_no_product_image).centerCrop()
			.dontAnimate()
			.apply(RequestOptions.circleCropTransform())
			.into(binding.imageView)
	}

	/**
	 * Clearing both image views stops pending loads from landing on a reused cell.
	 */
	override fun onViewRecycled() {
		binding.imageView.clear()
		binding.publisherButton.clear()
		super.onViewRecycled()
	}


}
