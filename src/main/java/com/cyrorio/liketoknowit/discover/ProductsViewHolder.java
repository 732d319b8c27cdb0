/*
 * Shows one row of up to four product tiles from an LTK's product list, picking the slice of
 * products by adapter position. The Creator builds holders and passes in its publisher-image flag.
 * setWishDelegate, setHighlightedProductId and setIsUpdate must be called before bind to affect
 * that bind. bind creates ProductView tiles the first time and reuses them afterwards; a tap posts
 * a product-card carousel event on MainBus and a long press opens ProductViewerActivity.
 */
package com.cyrorio.liketoknowit.discover;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager;
import com.cyrorio.liketoknowit.app.AbstractViewHolder;
import com.cyrorio.liketoknowit.app.ViewHolderCreator;
import com.cyrorio.liketoknowit.discover.api.model.Products;
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher;
import com.cyrorio.liketoknowit.discover.model.Product;
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent;
import com.cyrorio.liketoknowit.utilities.MainBus;
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct;
import com.cyrorio.liketoknowit.wishlist.delegates.WishForProductDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * ViewHolder that handles creating and binding a set of {@link Products} to views.
 */

@SuppressWarnings("squid:MaximumInheritanceDepth")
public final class ProductsViewHolder extends AbstractViewHolder<LtkWithPublisher> {

    /**
     * This is copied from the Creator at construction, and each tile shows its publisher image
     * only when it is true.
     */
    private boolean mShowPublisherImage = false;
    private WishForProductDelegate mWishDelegate = null;
    private boolean mIsUpdate = false;
    /**
     * A tile tap sets this and it is cleared once the posted carousel event is sent, so repeated
     * taps before then are dropped.
     */
    private volatile boolean mCallingProductCardCarousel = false;
    /**
     * This is the product id whose tile is drawn highlighted; a null or empty value highlights
     * nothing.
     */
    private String mHighlightedProductId = null;
    /**
     * This is the number of tiles per row and also the stride between rows in the product list.
     */
    public static final int PRODUCT_COLS = 4;
    /**
     * Every tile gets weight 1.0, so the row's width is split evenly over the four tiles,
     * including invisible ones.
     */
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    @BindView(R.id.products_container)
    LinearLayout mProductsContainer;

    private ProductsViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent, R.layout.products_list_item);
        ButterKnife.bind(this, itemView);
        // The same params object is reused for every tile, so setting the gravity once here
        // centres all tiles vertically.
        mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
    }

    @Override
    public void bind(@NonNull LtkWithPublisher item, Context c) {
        // Tiles are built on the first bind; later binds (an update, or the holder recycled for
        // another position) rebind the existing tiles in place.
        boolean rebind = mIsUpdate || mProductsContainer.getChildCount() == PRODUCT_COLS;
        for (int i = 0; i < PRODUCT_COLS; i++) {
            ProductView prodView = new ProductView((FragmentActivity) getContext(), PRODUCT_COLS);
            // Product rows start at adapter position 2, so position 2 takes products 0-3, position
            // 3 takes products 4-7, and so on.
            int index = (getAdapterPosition() - 2) * PRODUCT_COLS + i;
            if (item.getProducts().size() > index) {
                Product product = item.getProducts().get(index);
                // Every tile in the row shares the full product list for the carousel, not just
                // its own four-item slice.
                Products productsCarousel = new Products(item.getProducts());
                List<LtkWithProduct> itemList = item.getProducts().stream().map(p -> new LtkWithProduct(item, p)).collect(Collectors.toList());
                // A first bind wires listeners on fresh tiles. On a rebind, the tile already in
                // the container at slot i is rebound in place instead of adding one.
                if (rebind) {
                    prodView = (ProductView) mProductsContainer.getChildAt(i);
                }
                    prodView.setVisibility(View.VISIBLE);
                    prodView.setPublisherImageVisible(mShowPublisherImage);
                    prodView.setWishDelegate(mWishDelegate);
                    // The highlight check compares ids ignoring case.
                    prodView.setHighlighted(!TextUtils.isEmpty(mHighlightedProductId)
                            && mHighlightedProductId.equalsIgnoreCase(product.getId()));
                    prodView.bind(item, product);
                    prodView.setOnClickListener(v -> {
                        // Taps are dropped while an earlier carousel event is still waiting to be
                        // posted.
                        if (mCallingProductCardCarousel) {
                            return;
                        }
                        mCallingProductCardCarousel = true;
                        ShowProductCardCarouselEvent showProductCarouselEvent = new ShowProductCardCarouselEvent(productsCarousel, product.getId(), itemList);
                        // The event goes onto the container's message queue, so the flag stays set
                        // until that runnable runs the bus post and the reset together.
                        mProductsContainer.post(() -> {
                            MainBus.sBus.post(showProductCarouselEvent);
                            mCallingProductCardCarousel = false;
                        });
                    });

                    prodView.setOnLongClickListener(v -> {
                        AmplitudeTrackingManager.INSTANCE.openProduct(item, product, "pushed-to");
                        Intent intent = new Intent(getContext(), ProductViewerActivity.class);
                        intent.putExtra("PRODUCT", product);
                        getContext().startActivity(intent);
                        AmplitudeTrackingManager.INSTANCE.incrementProperty("page-product-peek", 1);
                        AmplitudeTrackingManager.INSTANCE.setProperty("last-page", "page-product-peek");
                        // Returning false leaves the long press unconsumed after the viewer is
                        // opened.
                        return false;
                    });
            } else {
                if (rebind) {
                    prodView = (ProductView) mProductsContainer.getChildAt(i);
                }
                // Slots past the end of the list stay INVISIBLE rather than GONE, so they keep
                // their share of the width. For example, with 6 products at position 3, indices 4
                // and 5 show while 6 and 7 are invisible.
                prodView.setVisibility(View.INVISIBLE);
            }
            // During a rebind, no views are added, so the container keeps exactly
            // PRODUCT_COLS children.
            if (!rebind) {
                // The first bind appends each tile, leaving exactly PRODUCT_COLS children so that
                // later binds take the rebind path.
                mProductsContainer.addView(prodView, mLayoutParams);
            }
        }
    }

    public void setWishDelegate(WishForProductDelegate delegate) {
        mWishDelegate = delegate;
    }

    public void setIsUpdate() {
        // This forces later binds to reuse the existing tiles, and nothing in this class resets
        // it.
        mIsUpdate = true;
    }

    public void setHighlightedProductId(String highlightedProductId) {
        mHighlightedProductId = highlightedProductId;
    }

    public static class Creator implements ViewHolderCreator<LtkWithPublisher> {

        private boolean mShowPublisherImage = false;

        @Override
        public ProductsViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // The publisher flag is copied at creation, so a later setPublisherImageVisible call
            // affects only holders created afterwards.
            ProductsViewHolder holder = new ProductsViewHolder(inflater, parent);
            holder.mShowPublisherImage = mShowPublisherImage;
            return holder;
        }

        public void setPublisherImageVisible(boolean showPublisherImage) {
            mShowPublisherImage = showPublisherImage;
        }
    }
}
