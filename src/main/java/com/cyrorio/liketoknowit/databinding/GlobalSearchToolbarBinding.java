/*
 * Gives typed access to the global search toolbar: a ConstraintLayout root and ten required
 * children, including cancel controls, a search view, filter and sort icons and a debug label.
 * bind looks the children up in a fixed order and throws at the first one that is absent. inflate
 * loads the layout and routes through the same bind. GlobalSearchFragmentBinding also calls bind
 * on its included global_search_toolbar view, so these checks run whenever that screen is bound.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView;

@SuppressWarnings("unused")
public final class GlobalSearchToolbarBinding implements ViewBinding {
  /**
   * The same object as toolbar; both are the root passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout cancelLayout;

  @NonNull
  public final TextView cancelView;

  @NonNull
  public final TextView debugView;

  @NonNull
  public final ImageView filterByView;

  @NonNull
  public final BaseSearchComposableXmlView globalSearchView;

  @NonNull
  public final LinearLayout icon;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ImageView prevResult;

  @NonNull
  public final LinearLayout sortByLayout;

  @NonNull
  public final ImageView sortByView;

  /**
   * Not found by id: bind assigns the root view itself, so this field and getRoot() return the
   * same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout toolbar;

  private GlobalSearchToolbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout cancelLayout, @NonNull TextView cancelView, @NonNull TextView debugView,
      @NonNull ImageView filterByView, @NonNull BaseSearchComposableXmlView globalSearchView,
      @NonNull LinearLayout icon, @NonNull ImageView logoImage, @NonNull ImageView prevResult,
      @NonNull LinearLayout sortByLayout, @NonNull ImageView sortByView,
      @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.cancelLayout = cancelLayout;
    this.cancelView = cancelView;
    this.debugView = debugView;
    this.filterByView = filterByView;
    this.globalSearchView = globalSearchView;
    this.icon = icon;
    this.logoImage = logoImage;
    this.prevResult = prevResult;
    this.sortByLayout = sortByLayout;
    this.sortByView = sortByView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GlobalSearchToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GlobalSearchToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root joins it through addView, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.global_search_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GlobalSearchToolbarBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // Lookups run in declaration order. For example, a missing sort_by_layout leaves id at
    // R.id.sort_by_layout, the message names it, and sort_by_view is never checked.
    missingId: {
      id = R.id.cancel_layout;
      LinearLayout cancelLayout = ViewBindings.findChildViewById(rootView, id);
      if (cancelLayout == null) {
        break missingId;
      }

      id = R.id.cancel_view;
      TextView cancelView = ViewBindings.findChildViewById(rootView, id);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.debug_view;
      TextView debugView = ViewBindings.findChildViewById(rootView, id);
      if (debugView == null) {
        break missingId;
      }

      id = R.id.filter_by_view;
      ImageView filterByView = ViewBindings.findChildViewById(rootView, id);
      if (filterByView == null) {
        break missingId;
      }

      id = R.id.global_search_view;
      // The result is assigned to BaseSearchComposableXmlView. A view with this id of another
      // class therefore throws ClassCastException instead of the missing-view exception.
      BaseSearchComposableXmlView globalSearchView = ViewBindings.findChildViewById(rootView, id);
      if (globalSearchView == null) {
        break missingId;
      }

      id = R.id.icon;
      LinearLayout icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.prev_result;
      ImageView prevResult = ViewBindings.findChildViewById(rootView, id);
      if (prevResult == null) {
        break missingId;
      }

      id = R.id.sort_by_layout;
      LinearLayout sortByLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortByLayout == null) {
        break missingId;
      }

      id = R.id.sort_by_view;
      ImageView sortByView = ViewBindings.findChildViewById(rootView, id);
      if (sortByView == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the root serves as the toolbar without a
      // lookup, which is why the root must be a ConstraintLayout.
      ConstraintLayout toolbar = (ConstraintLayout) rootView;

      return new GlobalSearchToolbarBinding((ConstraintLayout) rootView, cancelLayout, cancelView,
          debugView, filterByView, globalSearchView, icon, logoImage, prevResult, sortByLayout,
          sortByView, toolbar);
    }
    // Reached only through a break; resolves the id kept at that point into the name shown in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
