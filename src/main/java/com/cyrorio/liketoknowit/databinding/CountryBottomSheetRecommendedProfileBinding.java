/*
 * Declares the typed binding for the country recommended-profiles bottom sheet: final fields for
 * its six views, filled by a subclass constructor, and a view-model slot whose setter the subclass
 * must implement. The static inflate overloads all end in ViewDataBinding.inflateInternal with the
 * country_bottom_sheet_recommended_profile layout, and the bind overloads wrap an already inflated
 * view. The overloads without a component argument pass DataBindingUtil.getDefaultComponent().
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.influencercarousel.viewmodels.RecommendedProfilesViewModel;
import com.cyrorio.liketoknowit.productcard.ProductCarouselContainerLayout;

public abstract class CountryBottomSheetRecommendedProfileBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView dynamicContainerBottomSheetRecommendedProfiles;

  @NonNull
  public final ProductCarouselContainerLayout dynamicContainerProductCardCarouselContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final View toolbarInclude;

  @NonNull
  public final View toolbarSeparator;

  @Bindable
  protected RecommendedProfilesViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass uses;
   * CountryBottomSheetRecommendedProfileBindingImpl passes 1 for its view model.
   */
  protected CountryBottomSheetRecommendedProfileBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FragmentContainerView dynamicContainerBottomSheetRecommendedProfiles,
      ProductCarouselContainerLayout dynamicContainerProductCardCarouselContainer,
      RecyclerView recyclerView, ConstraintLayout toolbar, View toolbarInclude, View toolbarSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dynamicContainerBottomSheetRecommendedProfiles = dynamicContainerBottomSheetRecommendedProfiles;
    this.dynamicContainerProductCardCarouselContainer = dynamicContainerProductCardCarouselContainer;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.toolbarInclude = toolbarInclude;
    this.toolbarSeparator = toolbarSeparator;
  }

  /**
   * The implementation also registers the view model for change notifications and schedules a
   * rebind.
   */
  public abstract void setViewModel(@Nullable RecommendedProfilesViewModel viewModel);

  @Nullable
  public RecommendedProfilesViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static CountryBottomSheetRecommendedProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; attachToRoot decides whether the inflated layout is
    // added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CountryBottomSheetRecommendedProfileBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return (CountryBottomSheetRecommendedProfileBinding)ViewDataBinding.inflateInternal(inflater, R.layout.country_bottom_sheet_recommended_profile, root, attachToRoot, component);
  }

  @NonNull
  public static CountryBottomSheetRecommendedProfileBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CountryBottomSheetRecommendedProfileBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null parent and attachToRoot false: the layout is inflated detached, and the caller must add
    // binding.getRoot() itself.
    return (CountryBottomSheetRecommendedProfileBinding)ViewDataBinding.inflateInternal(inflater, R.layout.country_bottom_sheet_recommended_profile, null, false, component);
  }

  public static CountryBottomSheetRecommendedProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CountryBottomSheetRecommendedProfileBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on view being the root of country_bottom_sheet_recommended_profile.
    return (CountryBottomSheetRecommendedProfileBinding)bind(component, view, R.layout.country_bottom_sheet_recommended_profile);
  }
}
