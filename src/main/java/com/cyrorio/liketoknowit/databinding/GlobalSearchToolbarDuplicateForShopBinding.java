/*
 * Gives typed access to a toolbar layout with a ConstraintLayout root. Its ten required children,
 * lookup order and failure handling are the same as in GlobalSearchToolbarBinding; only the layout
 * resource that inflate loads and the returned class differ. bind checks the children in a fixed
 * order and throws at the first missing one, and inflate routes through the same bind. toolbar and
 * getRoot() are the same object, because bind assigns the root to both.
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
public final class GlobalSearchToolbarDuplicateForShopBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root to that class; callers reach it through
   * getRoot or through toolbar.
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
   * Not looked up by id; bind stores the root view here as well.
   */
  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Private, so every instance comes from bind after all ten lookups have returned non-null views.
   */
  private GlobalSearchToolbarDuplicateForShopBinding(@NonNull ConstraintLayout rootView,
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

  /**
   * Passes no parent, so the root gets no layout params from a container and stays detached until
   * the caller adds it.
   */
  @NonNull
  public static GlobalSearchToolbarDuplicateForShopBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GlobalSearchToolbarDuplicateForShopBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root take layout params from it;
    // addView attaches it only when attachToParent is true.
    View root = inflater.inflate(R.layout.global_search_toolbar___duplicate_for_shop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GlobalSearchToolbarDuplicateForShopBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // Each break stops the checks at once. For example, a missing icon leaves id at R.id.icon and
    // the message names it, while logo_image, prev_result, sort_by_layout and sort_by_view are
    // never checked.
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
      // The result is assigned to BaseSearchComposableXmlView, so a view with this id of another
      // class throws ClassCastException rather than the missing-view exception.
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

      // Reached only after all ten lookups succeed; this cast and the one in the constructor call
      // both require a ConstraintLayout root.
      ConstraintLayout toolbar = (ConstraintLayout) rootView;

      return new GlobalSearchToolbarDuplicateForShopBinding((ConstraintLayout) rootView, cancelLayout,
          cancelView, debugView, filterByView, globalSearchView, icon, logoImage, prevResult,
          sortByLayout, sortByView, toolbar);
    }
    // Reached only through a break; resolves the id left by the failed lookup into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
