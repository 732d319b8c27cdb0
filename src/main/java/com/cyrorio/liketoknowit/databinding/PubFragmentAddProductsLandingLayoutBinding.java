/*
 * Binds the add-products landing layout, a CoordinatorLayout root with an included bottom sheet, a
 * list and an included toolbar. Inflate creates the views and passes the root to bind, which
 * resolves the three children in order. Bind wraps the two includes in their own bindings and then
 * calls the private constructor. If any child is absent it throws with that child's resource name
 * instead of returning.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubFragmentAddProductsLandingLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final PubBottomSheetProductDrawerLayoutBinding bottomSheetLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final PubIncludeToolbarLayoutBinding toolbarInclude;

  /**
   * Private, so every instance comes from bind and every field is non-null once built.
   */
  private PubFragmentAddProductsLandingLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull PubBottomSheetProductDrawerLayoutBinding bottomSheetLayout,
      @NonNull RecyclerView recyclerView, @NonNull PubIncludeToolbarLayoutBinding toolbarInclude) {
    this.rootView = rootView;
    this.bottomSheetLayout = bottomSheetLayout;
    this.recyclerView = recyclerView;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentAddProductsLandingLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentAddProductsLandingLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so a caller that asks to attach must pass a non-null
    // parent.
    View root = inflater.inflate(R.layout.pub_fragment_add_products_landing_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentAddProductsLandingLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Lookups run in field order: bottom sheet, list, toolbar. The first gap ends the block with
    // id still naming it.
    missingId: {
      id = R.id.bottom_sheet_layout;
      View bottomSheetLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetLayout == null) {
        break missingId;
      }
      // Binding the include right after finding it means a failure inside that bind stops the
      // method before the list is checked.
      PubBottomSheetProductDrawerLayoutBinding bottomSheetLayoutBinding = PubBottomSheetProductDrawerLayoutBinding.bind(bottomSheetLayout);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      PubIncludeToolbarLayoutBinding toolbarIncludeBinding = PubIncludeToolbarLayoutBinding.bind(toolbarInclude);

      // The cast is unchecked until here, so a non-CoordinatorLayout root fails only after every
      // child lookup passed.
      return new PubFragmentAddProductsLandingLayoutBinding((CoordinatorLayout) rootView,
          bottomSheetLayoutBinding, recyclerView, toolbarIncludeBinding);
    }
    // Example: with the toolbar include missing and the rest present, the third check breaks and
    // the message names toolbar_include.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
