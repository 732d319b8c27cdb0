/*
 * Declares the empty-state views shared by every binding of favorite_products_empty_state_layout,
 * along with the inflate and bind entry points that create one. The inflate overloads without a
 * component fall back to DataBindingUtil's default component. All paths go through
 * ViewDataBinding, which picks the concrete binding class for the layout id. Subclasses receive
 * the four views in their constructor and must implement setViewModel to store mViewModel.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel;

/**
 * Base binding for favorite_products_empty_state_layout, the empty state that
 * favorite_products_fragment includes as nullData and hands its view model.
 */
public abstract class FavoriteProductsEmptyStateLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recentlyViewedRecyclerView;

  @NonNull
  public final TextView recentlyViewedTitle;

  @NonNull
  public final TextView shopNowText;

  @NonNull
  public final TextView yourFavorites;

  /**
   * Set only through a subclass's setViewModel; getViewModel returns null until one has been set.
   */
  @Bindable
  protected FavoriteProductsViewModel mViewModel;

  protected FavoriteProductsEmptyStateLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recentlyViewedRecyclerView, TextView recentlyViewedTitle, TextView shopNowText, TextView yourFavorites) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recentlyViewedRecyclerView = recentlyViewedRecyclerView;
    this.recentlyViewedTitle = recentlyViewedTitle;
    this.shopNowText = shopNowText;
    this.yourFavorites = yourFavorites;
  }

  public abstract void setViewModel(@Nullable FavoriteProductsViewModel viewModel);

  @Nullable
  public FavoriteProductsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FavoriteProductsEmptyStateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the view is added to root; with false, root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FavoriteProductsEmptyStateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FavoriteProductsEmptyStateLayoutBinding>inflateInternal(inflater, R.layout.favorite_products_empty_state_layout, root, attachToRoot, component);
  }

  @NonNull
  public static FavoriteProductsEmptyStateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's layout_ attributes are not turned into layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FavoriteProductsEmptyStateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FavoriteProductsEmptyStateLayoutBinding>inflateInternal(inflater, R.layout.favorite_products_empty_state_layout, null, false, component);
  }

  public static FavoriteProductsEmptyStateLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FavoriteProductsEmptyStateLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from favorite_products_empty_state_layout, since the binding made for it
    // is cast to this type.
    return (FavoriteProductsEmptyStateLayoutBinding)bind(component, view, R.layout.favorite_products_empty_state_layout);
  }
}
