/*
 * Holds typed references to the views of R.layout.pub_custom_view_pill_search_view_layout. The
 * inflate methods build the tree and pass its root to bind, which finds eight child views by id.
 * It constructs the binding only if all eight are present. The root must be a ConstraintLayout and
 * is exposed through getRoot(). The binding configures none of the views, so recyclerView's
 * contents and the search and refresh widgets' behaviour are set up by the caller.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView;
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout;

public final class PubCustomViewPillSearchViewLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addIcon;

  @NonNull
  public final ImageView filterOrSort;

  @NonNull
  public final ConstraintLayout pillAddLayout;

  @NonNull
  public final ConstraintLayout pillSearchLayout;

  @NonNull
  public final PullRefreshLayout pullToRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Typed as plain View, so any view class carrying this id passes bind.
   */
  @NonNull
  public final View searchSpacer;

  @NonNull
  public final BaseSearchComposableXmlView searchView;

  private PubCustomViewPillSearchViewLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addIcon, @NonNull ImageView filterOrSort,
      @NonNull ConstraintLayout pillAddLayout, @NonNull ConstraintLayout pillSearchLayout,
      @NonNull PullRefreshLayout pullToRefreshLayout, @NonNull RecyclerView recyclerView,
      @NonNull View searchSpacer, @NonNull BaseSearchComposableXmlView searchView) {
    this.rootView = rootView;
    this.addIcon = addIcon;
    this.filterOrSort = filterOrSort;
    this.pillAddLayout = pillAddLayout;
    this.pillSearchLayout = pillSearchLayout;
    this.pullToRefreshLayout = pullToRefreshLayout;
    this.recyclerView = recyclerView;
    this.searchSpacer = searchSpacer;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubCustomViewPillSearchViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes get no parent to build params from; the
    // three-argument form keeps them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubCustomViewPillSearchViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the layout root; parent, when given, only supplies
    // layout params, and addView below does the attaching, which requires a non-null parent.
    View root = inflater.inflate(R.layout.pub_custom_view_pill_search_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids in field order, each lookup searching below rootView. For example, a tree with
   * add_icon but no filter_or_sort fails naming filter_or_sort and never looks up pill_add_layout.
   */
  @NonNull
  public static PubCustomViewPillSearchViewLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.add_icon;
      ImageView addIcon = ViewBindings.findChildViewById(rootView, id);
      if (addIcon == null) {
        break missingId;
      }

      id = R.id.filter_or_sort;
      ImageView filterOrSort = ViewBindings.findChildViewById(rootView, id);
      if (filterOrSort == null) {
        break missingId;
      }

      id = R.id.pill_add_layout;
      ConstraintLayout pillAddLayout = ViewBindings.findChildViewById(rootView, id);
      if (pillAddLayout == null) {
        break missingId;
      }

      id = R.id.pill_search_layout;
      ConstraintLayout pillSearchLayout = ViewBindings.findChildViewById(rootView, id);
      if (pillSearchLayout == null) {
        break missingId;
      }

      id = R.id.pull_to_refresh_layout;
      PullRefreshLayout pullToRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefreshLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_spacer;
      View searchSpacer = ViewBindings.findChildViewById(rootView, id);
      if (searchSpacer == null) {
        break missingId;
      }

      id = R.id.search_view;
      // A view found with this id but of another class throws ClassCastException on this
      // assignment rather than taking the missing-id path.
      BaseSearchComposableXmlView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the cast of rootView throws
      // ClassCastException if the root is not a ConstraintLayout, and that happens only after the
      // lookups have run.
      return new PubCustomViewPillSearchViewLayoutBinding((ConstraintLayout) rootView, addIcon,
          filterOrSort, pillAddLayout, pillSearchLayout, pullToRefreshLayout, recyclerView,
          searchSpacer, searchView);
    }
    // Reached only by a break; id still holds the failed lookup's id, which getResourceName turns
    // into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
