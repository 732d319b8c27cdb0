/*
 * Declares the typed binding for the country influencer-carousel row: the recycler view and title
 * fields, plus two bindable variables, the view model and LinearLayout layout params, whose
 * setters a subclass must implement. Every inflate and bind overload resolves to the
 * country_list_item_influencer_carousel layout, using DataBindingUtil.getDefaultComponent() when
 * no component is given.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.influencercarousel.viewmodels.InfluencerCarouselViewModel;

public abstract class CountryListItemInfluencerCarouselBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView title;

  @Bindable
  protected InfluencerCarouselViewModel mViewModel;

  /**
   * Held apart from the view model and set through its own abstract setter.
   */
  @Bindable
  protected LinearLayout.LayoutParams mLayoutParams;

  /**
   * Called by a subclass constructor once it has found both views in the inflated layout.
   */
  protected CountryListItemInfluencerCarouselBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.title = title;
  }

  public abstract void setViewModel(@Nullable InfluencerCarouselViewModel viewModel);

  @Nullable
  public InfluencerCarouselViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * getLayoutParams returns mLayoutParams, which stays null until a subclass stores a value.
   */
  public abstract void setLayoutParams(@Nullable LinearLayout.LayoutParams layoutParams);

  @Nullable
  public LinearLayout.LayoutParams getLayoutParams() {
    return mLayoutParams;
  }

  @NonNull
  public static CountryListItemInfluencerCarouselBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CountryListItemInfluencerCarouselBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Casts the inflated binding to this type; attachToRoot decides whether the row is added to
    // root.
    return (CountryListItemInfluencerCarouselBinding)ViewDataBinding.inflateInternal(inflater, R.layout.country_list_item_influencer_carousel, root, attachToRoot, component);
  }

  @NonNull
  public static CountryListItemInfluencerCarouselBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CountryListItemInfluencerCarouselBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates detached, with no parent, so the caller attaches binding.getRoot().
    return (CountryListItemInfluencerCarouselBinding)ViewDataBinding.inflateInternal(inflater, R.layout.country_list_item_influencer_carousel, null, false, component);
  }

  public static CountryListItemInfluencerCarouselBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CountryListItemInfluencerCarouselBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on view being the root of country_list_item_influencer_carousel.
    return (CountryListItemInfluencerCarouselBinding)bind(component, view, R.layout.country_list_item_influencer_carousel);
  }
}
