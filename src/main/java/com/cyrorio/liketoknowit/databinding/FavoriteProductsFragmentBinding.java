/*
 * Declares the typed handle for the favorite products screen layout. It exposes the included
 * empty-state binding, the pull-to-refresh container and the list as final fields, and it holds
 * the bound view model. Static factories either inflate R.layout.favorite_products_fragment or
 * attach to a view already inflated from it. The concrete subclass supplies setViewModel and the
 * binding logic, and callers get instances only through inflate or bind.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel;

public abstract class FavoriteProductsFragmentBinding extends ViewDataBinding {
  /**
   * Binding of the included empty-state layout, not a plain View; the subclass shows or hides its
   * root view and hands it the same view model.
   */
  @NonNull
  public final FavoriteProductsEmptyStateLayoutBinding nullData;

  @NonNull
  public final PullRefreshLayout pullToRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Holds the last view model passed to setViewModel, which getViewModel returns and each binding
   * pass in the subclass reads; it stays null until one is set.
   */
  @Bindable
  protected FavoriteProductsViewModel mViewModel;

  protected FavoriteProductsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FavoriteProductsEmptyStateLayoutBinding nullData, PullRefreshLayout pullToRefreshLayout,
      RecyclerView recyclerView) {
    // The local field count tells the base class how many observable slots the subclass may
    // register.
    super(_bindingComponent, _root, _localFieldCount);
    this.nullData = nullData;
    this.pullToRefreshLayout = pullToRefreshLayout;
    this.recyclerView = recyclerView;
  }

  public abstract void setViewModel(@Nullable FavoriteProductsViewModel viewModel);

  @Nullable
  public FavoriteProductsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FavoriteProductsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FavoriteProductsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout and builds its binding in one step; when attachToRoot is false, root
    // only supplies layout parameters.
    return ViewDataBinding.<FavoriteProductsFragmentBinding>inflateInternal(inflater, R.layout.favorite_products_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static FavoriteProductsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FavoriteProductsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned root view is unattached and the caller must
    // add it to a container.
    return ViewDataBinding.<FavoriteProductsFragmentBinding>inflateInternal(inflater, R.layout.favorite_products_fragment, null, false, component);
  }

  public static FavoriteProductsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FavoriteProductsFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Builds the binding for a view that was already inflated from favorite_products_fragment; the
    // cast holds only for that layout.
    return (FavoriteProductsFragmentBinding)bind(component, view, R.layout.favorite_products_fragment);
  }
}
