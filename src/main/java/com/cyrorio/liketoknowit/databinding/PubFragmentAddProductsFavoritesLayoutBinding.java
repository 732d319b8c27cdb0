/*
 * Binds the views of the add-products favorites layout, whose root must be a CoordinatorLayout.
 * Either inflate method builds the view tree and hands it to bind. Bind finds each required child
 * by ID and wraps the three included sections in their own binding objects. It then passes
 * everything to the private constructor, the only place the final fields are set. A missing child
 * makes bind throw rather than return a partial binding.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubFragmentAddProductsFavoritesLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final PubBottomSheetProductDrawerLayoutBinding bottomSheetLayout;

  @NonNull
  public final PubCustomViewSearchViewLayoutBinding searchViewInclude;

  @NonNull
  public final FragmentContainerView selectorContainer;

  @NonNull
  public final PubIncludeToolbarLayoutBinding toolbarInclude;

  private PubFragmentAddProductsFavoritesLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull PubBottomSheetProductDrawerLayoutBinding bottomSheetLayout,
      @NonNull PubCustomViewSearchViewLayoutBinding searchViewInclude,
      @NonNull FragmentContainerView selectorContainer,
      @NonNull PubIncludeToolbarLayoutBinding toolbarInclude) {
    this.rootView = rootView;
    this.bottomSheetLayout = bottomSheetLayout;
    this.searchViewInclude = searchViewInclude;
    this.selectorContainer = selectorContainer;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentAddProductsFavoritesLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentAddProductsFavoritesLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. The parent
    // still supplies layout parameters, and the addView below does the attaching. A true flag with
    // a null parent fails at that addView.
    View root = inflater.inflate(R.layout.pub_fragment_add_products_favorites_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentAddProductsFavoritesLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Every break follows an assignment to id, so after a break id holds the ID that was just
    // looked up and not found.
    missingId: {
      id = R.id.bottom_sheet_layout;
      View bottomSheetLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetLayout == null) {
        break missingId;
      }
      // The include is bound before the next lookup, so any exception from that bind surfaces
      // ahead of the later checks.
      PubBottomSheetProductDrawerLayoutBinding bottomSheetLayoutBinding = PubBottomSheetProductDrawerLayoutBinding.bind(bottomSheetLayout);

      id = R.id.search_view_include;
      View searchViewInclude = ViewBindings.findChildViewById(rootView, id);
      if (searchViewInclude == null) {
        break missingId;
      }
      PubCustomViewSearchViewLayoutBinding searchViewIncludeBinding = PubCustomViewSearchViewLayoutBinding.bind(searchViewInclude);

      id = R.id.selector_container;
      FragmentContainerView selectorContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectorContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      PubIncludeToolbarLayoutBinding toolbarIncludeBinding = PubIncludeToolbarLayoutBinding.bind(toolbarInclude);

      return new PubFragmentAddProductsFavoritesLayoutBinding((CoordinatorLayout) rootView,
          bottomSheetLayoutBinding, searchViewIncludeBinding, selectorContainer, toolbarIncludeBinding);
    }
    // Example: with search_view_include and toolbar_include both absent, the search view lookup
    // breaks first, so the message names only search_view_include.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
