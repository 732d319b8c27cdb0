/*
 * Defines the public face of the search results header binding: four final view fields and static
 * factories that inflate or bind the list_item_global_search_results_header layout. Every factory
 * ends in ViewDataBinding's inflateInternal or bind, which pick the concrete subclass for the
 * layout id and run its constructor. Overloads without a component fill in DataBindingUtil's
 * default component.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Base binding for list_item_global_search_results_header: the results title, the influencers and
 * posts pills and the matching brands compose view.
 */
public abstract class ListItemGlobalSearchResultsHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView influencersButton;

  @NonNull
  public final ComposeView matchingBrands;

  @NonNull
  public final TextView postsButton;

  @NonNull
  public final TextView title;

  /**
   * Subclasses pass the views already cast from their slot array. Parameters are in field-name
   * order, not slot order, so the subclass must match them by position.
   */
  protected ListItemGlobalSearchResultsHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView influencersButton, ComposeView matchingBrands, TextView postsButton, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.influencersButton = influencersButton;
    this.matchingBrands = matchingBrands;
    this.postsButton = postsButton;
    this.title = title;
  }

  @NonNull
  public static ListItemGlobalSearchResultsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemGlobalSearchResultsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root also supplies layout params for the inflated view even when attachToRoot is false.
    return ViewDataBinding.<ListItemGlobalSearchResultsHeaderBinding>inflateInternal(inflater, R.layout.list_item_global_search_results_header, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemGlobalSearchResultsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemGlobalSearchResultsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the view gets no layout params until it is added to a parent.
    return ViewDataBinding.<ListItemGlobalSearchResultsHeaderBinding>inflateInternal(inflater, R.layout.list_item_global_search_results_header, null, false, component);
  }

  public static ListItemGlobalSearchResultsHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListItemGlobalSearchResultsHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of this layout, because the layout id, not the view, decides which
    // binding class the cast receives.
    return (ListItemGlobalSearchResultsHeaderBinding)bind(component, view, R.layout.list_item_global_search_results_header);
  }
}
