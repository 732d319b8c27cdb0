/*
 * Declares the typed handle for one favorite product row built from favorite_products_item.
 * Thirteen final view fields cover a swipe-to-reveal container, the image, the description, price
 * and savings text, and the share, remove, menu and shop-now controls. It stores the bound row
 * view model and offers the same inflate and bind factories as the screen binding. The concrete
 * subclass implements setViewModel and the binding pass.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel;
import com.cyrorio.liketoknowit.publishers.AlternatePublisherView;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public abstract class FavoriteProductsItemBinding extends ViewDataBinding {
  /**
   * The subclass maps frameBG, frameFG and publisherView by id alone, so they are reachable here
   * but receive no bound values.
   */
  @NonNull
  public final FrameLayout frameBG;

  @NonNull
  public final FrameLayout frameFG;

  /**
   * Receives an image URL and the shop-now click listener from the view model on each binding
   * pass.
   */
  @NonNull
  public final RsGlideImageView heroImage;

  @NonNull
  public final ImageView menu;

  @NonNull
  public final AlternatePublisherView publisherView;

  @NonNull
  public final LinearLayout removeFavorite;

  @NonNull
  public final ConstraintLayout rowFG;

  @NonNull
  public final LinearLayoutCompat shareFavorite;

  @NonNull
  public final TextView shopNowButton;

  /**
   * Root view of the row layout, filled from slot 0 of the mapped views.
   */
  @NonNull
  public final SwipeRevealLayout swipeToRevealLayout;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvProductDescription;

  @NonNull
  public final TextView youSave;

  /**
   * Holds the row view model last given to setViewModel. It is null until one is set, and while it
   * is null the subclass binds empty values and null listeners.
   */
  @Bindable
  protected FavoriteProductsItemViewModel mViewModel;

  /**
   * Takes every view already resolved from the inflated tree; the parameter order must match the
   * casts in the subclass constructor.
   */
  protected FavoriteProductsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameBG, FrameLayout frameFG, RsGlideImageView heroImage, ImageView menu,
      AlternatePublisherView publisherView, LinearLayout removeFavorite,
      ConstraintLayout rowFG, LinearLayoutCompat shareFavorite, TextView shopNowButton,
      SwipeRevealLayout swipeToRevealLayout, TextView tvPrice, TextView tvProductDescription,
      TextView youSave) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameBG = frameBG;
    this.frameFG = frameFG;
    this.heroImage = heroImage;
    this.menu = menu;
    this.publisherView = publisherView;
    this.removeFavorite = removeFavorite;
    this.rowFG = rowFG;
    this.shareFavorite = shareFavorite;
    this.shopNowButton = shopNowButton;
    this.swipeToRevealLayout = swipeToRevealLayout;
    this.tvPrice = tvPrice;
    this.tvProductDescription = tvProductDescription;
    this.youSave = youSave;
  }

  /**
   * Each call replaces the row's view model and schedules a rebind in the subclass.
   */
  public abstract void setViewModel(@Nullable FavoriteProductsItemViewModel viewModel);

  @Nullable
  public FavoriteProductsItemViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FavoriteProductsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FavoriteProductsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates favorite_products_item and creates the row binding; the three-argument form
    // forwards here with the default component.
    return ViewDataBinding.<FavoriteProductsItemBinding>inflateInternal(inflater, R.layout.favorite_products_item, root, attachToRoot, component);
  }

  @NonNull
  public static FavoriteProductsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FavoriteProductsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the row's root is returned unattached.
    return ViewDataBinding.<FavoriteProductsItemBinding>inflateInternal(inflater, R.layout.favorite_products_item, null, false, component);
  }

  public static FavoriteProductsItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FavoriteProductsItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Builds the binding for a view already inflated from favorite_products_item; the cast holds
    // only for that layout.
    return (FavoriteProductsItemBinding)bind(component, view, R.layout.favorite_products_item);
  }
}
