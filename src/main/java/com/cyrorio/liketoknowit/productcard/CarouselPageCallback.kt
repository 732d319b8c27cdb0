/*
 * Tracks ViewPager2 page changes for the product card carousel. On scroll, it stores the last
 * position and offset in mutable holders and passes only changed values to fragment.recalculate,
 * unless ABTest.removeMPC is set. On a selection, it records the adapter position and finds the
 * product view holder for that page, waiting for the next layout pass if the fragment's view is
 * not laid out. It then reports a swipe event with price-drop state, a normalized button keyword,
 * the first product's retailer name and badge visibility. A selection that arrives while the
 * fragment's isAutoScrolling flag is set only clears that flag.
 */
package com.cyrorio.liketoknowit.productcard

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.featureflag.ABTest
import kotlin.jvm.internal.Ref

/**
 * The Ref holders are changed in place, so anything else holding the same objects sees the latest
 * scroll state.
 */
private class CarouselPageCallback(
        private val oldPosition: Ref.IntRef,
        private val oldPositionOffset: Ref.FloatRef,
        private val fragment: ProductCardFragment
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // Repeated callbacks are dropped: a second call with position 2 and offset 0.5 after an
        // identical one returns here without recalculating.
        if (oldPosition.element == position && oldPositionOffset.element == positionOffset) return
        oldPosition.element = position
        oldPositionOffset.element = positionOffset
        // The stored position and offset are updated even when the flag turns recalculation off.
        if (!ABTest.removeMPC) fragment.recalculate(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // While isAutoScrolling is set, this selection is not tracked; the else branch clears the
        // flag so the next selection is.
        if (!fragment.isAutoScrolling) {
            // Negative positions are ignored entirely, leaving adapterPosition unchanged.
            if (position >= 0) {
                fragment.adapterPosition = position
                var productsPosition = position

                // On last page finish
                if (position >= fragment.products.size) {
                    // Positions at or past the product count look up the holder one page back;
                    // with 5 products, selecting page 5 looks up the holder at position 4.
                    productsPosition = position - 1
                }

                // Without a fragment view nothing is tracked, even though adapterPosition has
                // already been stored.
                val view = fragment.view ?: return
                // Defer the view holder lookup until the view has been laid out
                if (!view.isLaidOut || view.isLayoutRequested) {
                    // The listener removes itself on its first callback, so one selection yields
                    // at most one event however many layouts follow.
                    view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            view?.removeOnLayoutChangeListener(this)


                            // The pager's first child is read as a RecyclerView; if it is not one,
                            // or no holder is bound at productsPosition, no event is sent.
                            val mCarousel = fragment.binding.carousel.getChildAt(0) as? RecyclerView
                            val viewHolder = mCarousel?.findViewHolderForAdapterPosition((productsPosition)) as? ProductCardViewHolder

                            if (viewHolder != null) {
                                val priceDrop = viewHolder.priceHistoriesSaleInfo.isAPriceDrop()
                                val shopNowString = viewHolder.binding.shopNowButton.text.toString()
                                // The branches are compared in order by string equality with the
                                // localized labels; both LTK labels map to "buy-now-on-ltk", and
                                // any other label is sent as displayed text.
                                val keyword = when (shopNowString) {
                                    fragment.resources.getString(R.string.shop_now) -> "shop-now"
                                    fragment.resources.getString(R.string.shop_now_on_ltk) -> "buy-now-on-ltk"
                                    fragment.resources.getString(R.string.buy_now_on_ltk) -> "buy-now-on-ltk"
                                    fragment.resources.getString(R.string.view_product_details) -> "view-product-details"
                                    else -> shopNowString
                                }
                                // The retailer name always comes from the first product, not the
                                // selected one, and falls back to an empty string when it is null.
                                EventTrackingManager.productCarouselEvent(fragment.productCardCarouselAdapter.getCarouselData(), "/product-modal/page/swipe",
                                        ShopNow.Source.OLD_PRODUCT_CARD, priceDrop, fragment.from, keyword, fragment.products[0].retailerDisplayName
                                                ?: "", viewHolder.binding.bisBadge.visibility == View.VISIBLE)
                            }
                        }
                    })
                } else {
                    // Same lookup as the deferred branch, but run at once because the layout is
                    // already current.
                    val mCarousel = fragment.binding.carousel.getChildAt(0) as? RecyclerView
                    val viewHolder = mCarousel?.findViewHolderForAdapterPosition((productsPosition)) as? ProductCardViewHolder

                    if (viewHolder != null) {
                        val priceDrop = viewHolder.priceHistoriesSaleInfo.isAPriceDrop()
                        val shopNowString = viewHolder.binding.shopNowButton.text.toString()
                        val keyword = when (shopNowString) {
                            fragment.resources.getString(R.string.shop_now) -> "shop-now"
                            fragment.resources.getString(R.string.shop_now_on_ltk) -> "buy-now-on-ltk"
                            fragment.resources.getString(R.string.buy_now_on_ltk) -> "buy-now-on-ltk"
                            fragment.resources.getString(R.string.view_product_details) -> "view-product-details"
                            else -> shopNowString
                        }
                        EventTrackingManager.productCarouselEvent(fragment.productCardCarouselAdapter.getCarouselData(), "/product-modal/page/swipe",
                                ShopNow.Source.OLD_PRODUCT_CARD, priceDrop, fragment.from, keyword, fragment.products[0].retailerDisplayName
                                        ?: "", viewHolder.binding.bisBadge.visibility == View.VISIBLE)
                    }
                }
            }

        } else {
            // Resetting here means only the single selection that follows an auto-scroll is
            // skipped.
            fragment.isAutoScrolling = false
        }
    }
}
