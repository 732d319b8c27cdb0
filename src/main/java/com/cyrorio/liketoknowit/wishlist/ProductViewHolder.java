/*
 * Shows one wished product in a square grid cell. The cell size comes from the column count, the
 * product image is loaded into it, the publisher avatar appears when present, and a heart toggles
 * the wish. A tap on the image goes to the carousel delegate, a tap on the avatar posts an
 * LtkSelected event, and a tap on the heart reaches the wish delegate on the main thread. Set the
 * delegates through their setters before the user can tap. mLastClickTime, set in bind and on each
 * accepted heart tap, debounces the heart.
 */
package com.cyrorio.liketoknowit.wishlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.AbstractViewHolder;
import com.cyrorio.liketoknowit.app.ViewHolderCreator;
import com.cyrorio.liketoknowit.discover.events.LtkSelected;
import com.cyrorio.liketoknowit.utilities.MainBus;
import com.cyrorio.liketoknowit.utilities.UIUtilities;
import com.cyrorio.liketoknowit.utilities.images.CustomGlideUrl;
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable;
import com.cyrorio.liketoknowit.utilities.images.RsGlide;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;
import com.cyrorio.liketoknowit.wishlist.delegates.ShowProductCarouselDelegate;
import com.cyrorio.liketoknowit.wishlist.delegates.WishForProductDelegate;

public class ProductViewHolder extends AbstractViewHolder<LtkWithProduct> {

    @BindView(R.id.product_constraint)
    ConstraintLayout mConstraint;

    @BindView(R.id.image_view)
    ImageView mProductImage;

    @BindView(R.id.publisher_button)
    RsGlideImageView mPublisherButton;

    @BindView(R.id.publisher_button_background)
    ImageView mPublisherBackground;

    @BindView(R.id.cta_button_shadow)
    ImageView mCtaButtonShadow;

    @BindView(R.id.cta_button)
    ImageView mCtaButton;

    @BindView(R.id.cta_button_decoration)
    ImageView mCtaDecoration;

    /**
     * Optional; while it is null, heart taps change nothing.
     */
    private WishForProductDelegate mWishDelegate=null;

    /**
     * Must be set before the product image is tapped, because the click handler calls it directly.
     */
    private ShowProductCarouselDelegate mCarouselDelegate=null;
    /**
     * Milliseconds of elapsed realtime at the last bind or accepted heart tap, used for the 500 ms
     * debounce.
     */
    private volatile long mLastClickTime=0;
    /**
     * Side length in pixels of the square cell, computed once per holder in the constructor.
     */
    private int mSquareMeasurement = 0;

    private ProductViewHolder(LayoutInflater inflater, ViewGroup parent, int colCount) {
        super(inflater, parent, R.layout.product_view_layout);
        ButterKnife.bind(this, itemView);
        // Width per column from the margin dimension and colCount; loadImage uses the same value
        // for the height, so cells are square.
        mSquareMeasurement = UIUtilities.getProductViewHolderWidth(getContext(), R.dimen.wishlist_horizontal_margin, colCount);
    }

    public void setWishDelegate(WishForProductDelegate delegate) {
        mWishDelegate=delegate;
    }
    public void setCarouselDelegate(ShowProductCarouselDelegate delegate) {
        mCarouselDelegate=delegate;
    }

    @Override
    public void bind(final LtkWithProduct wishedProduct, final Context context) {

        // Resetting here means a heart tap soon after binding is ignored: bound at 10000 ms, a tap
        // at 10300 ms is dropped.
        mLastClickTime = SystemClock.elapsedRealtime();

        loadImage(wishedProduct);

        // The avatar is shown only when the LTK, its publisher and the publisher's profile exist;
        // otherwise both avatar views are hidden.
        if (wishedProduct.ltk != null && wishedProduct.ltk.getPublisher() != null
                && wishedProduct.ltk.getPublisher().profile != null) {
            // Both outcomes show both views, so a failed avatar load still shows the button and
            // its background.
            mPublisherButton.setRequestListener(new RsGlideImageView.RequestListener() {
                @Override
                public boolean onResourceReady() {
                    mPublisherButton.setVisibility(View.VISIBLE);
                    mPublisherBackground.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onError() {
                    mPublisherButton.setVisibility(View.VISIBLE);
                    mPublisherBackground.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            mPublisherButton.load(getContext(), wishedProduct.ltk.getPublisher().profile.avatarUrl,
                    wishedProduct.ltk.getPublisher().profile.id, false);
            // Tapping the avatar posts this pair's LTK and product on the main bus.
            mPublisherButton.setClickable(true);
            mPublisherButton.setOnClickListener(v -> {
                MainBus.sBus.post(new LtkSelected(wishedProduct.ltk, wishedProduct.product));
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden views take no space in the layout.
            mPublisherBackground.setVisibility(View.GONE);
            mPublisherButton.setVisibility(View.GONE);
        }

        mProductImage.setOnClickListener(v -> {
            mCarouselDelegate.showProductCarousel(wishedProduct.product.getId());
        });

        // Consumes long presses, so a long press does nothing and does not also fire the click.
        mProductImage.setOnLongClickListener(v -> true);

        // Each bind creates and mutates its own drawables, so changing them does not affect other
        // views that use the same resource.
        Drawable filledHeart = VectorDrawableCompat.create(
                getResources(), R.drawable.ic_heart_filled_wish_vector, null).mutate();
        Drawable emptyHeart = VectorDrawableCompat.create(
                getResources(), R.drawable.ic_heart_empty_wish_vector, null).mutate();

        Drawable heart = wishedProduct.product.isWishedFor()?filledHeart.mutate():emptyHeart.mutate();


        mCtaDecoration.setImageDrawable(heart);

        mCtaButtonShadow.setOnClickListener(v -> {
            // Ignore repeated taps within half a second
            if(SystemClock.elapsedRealtime()-mLastClickTime<500) {
                return;
            }
            mLastClickTime=SystemClock.elapsedRealtime();

            // Checked at tap time on the shared Product, so the choice follows its current flag
            // rather than the flag at bind time.
            if (wishedProduct.product.isWishedFor()) {
                if (mWishDelegate!=null) {
                    // Posted to the main looper, so the icon swap and then the delegate call run
                    // after this click handler returns, in that order.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        mCtaDecoration.setImageDrawable(emptyHeart);
                        mWishDelegate.unWishForProduct(wishedProduct.product);
                    });
                }
            } else {
                if (mWishDelegate!=null) {

                    new Handler(Looper.getMainLooper()).post(() -> {
                        mCtaDecoration.setImageDrawable(filledHeart);
                        mWishDelegate.wishForProduct(wishedProduct.product);
                    });

                }
            }
        });
    }

    private void loadImage(LtkWithProduct wishedProduct) {
        // Forces both the container and the image to the computed side length, so every reused
        // cell has the same square size.
        ViewGroup.LayoutParams layoutParams = mConstraint.getLayoutParams();
        layoutParams.width = layoutParams.height = this.mSquareMeasurement;
        mConstraint.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams imgOverlayParams = mProductImage.getLayoutParams();
        imgOverlayParams.width = imgOverlayParams.height = this.mSquareMeasurement;
        mProductImage.setLayoutParams(imgOverlayParams);

        // Shows the placeholder while loading and a NoProductImageDrawable if the load fails, and
        // cross-fades the bitmap in when it arrives.
        RequestBuilder rb = RsGlide.Companion
                .load(Glide.with(getContext()),
                        new CustomGlideUrl(wishedProduct.product.getImageUrl(), wishedProduct.product.getId()),
                        null);
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) rb
                .transition(BitmapTransitionOptions.withCrossFade())
                .centerCrop())
                .placeholder(R.drawable.ltk_image_placeholder))
                .error(new NoProductImageDrawable(getContext())))
                .dontTransform())
                .into(mProductImage);
    }


    /**
     * Builds holders for a fixed column count, which sets the cell size of every holder it makes.
     */
    public static class Creator implements ViewHolderCreator<LtkWithProduct> {
        private int colCount;

        public Creator(int colCount) {
            this.colCount = colCount;
        }

        @Override
        public ProductViewHolder create(final LayoutInflater inflater, final ViewGroup parent) {
            return new ProductViewHolder(inflater, parent, colCount);
        }
    }
}
