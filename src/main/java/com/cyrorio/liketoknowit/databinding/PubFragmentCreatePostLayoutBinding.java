/*
 * Wraps the create-post layout's views in one object so callers reach each child through a typed
 * field instead of repeated id lookups. Both inflate overloads load the layout resource and hand
 * its root to bind. bind casts the root, looks up each required child by id in a fixed order, and
 * wraps the included toolbar view in its own binding. If any child is absent, bind throws a
 * NullPointerException naming that id, so a binding is never returned with a missing field.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubFragmentCreatePostLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root: bind takes it from the root cast, not from a child lookup, so it
   * equals getRoot().
   */
  @NonNull
  public final ConstraintLayout createPostLayout;

  @NonNull
  public final RelativeLayout drafts;

  @NonNull
  public final TextView draftsTitle;

  @NonNull
  public final TextView draftsViewButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CoordinatorLayout snackbarContainer;

  /**
   * Holds the toolbar include wrapped in its own binding type, not the raw included view.
   */
  @NonNull
  public final PubIncludeToolbarLayoutBinding toolbarInclude;

  private PubFragmentCreatePostLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout createPostLayout, @NonNull RelativeLayout drafts,
      @NonNull TextView draftsTitle, @NonNull TextView draftsViewButton,
      @NonNull RecyclerView recyclerView, @NonNull CoordinatorLayout snackbarContainer,
      @NonNull PubIncludeToolbarLayoutBinding toolbarInclude) {
    this.rootView = rootView;
    this.createPostLayout = createPostLayout;
    this.drafts = drafts;
    this.draftsTitle = draftsTitle;
    this.draftsViewButton = draftsViewButton;
    this.recyclerView = recyclerView;
    this.snackbarContainer = snackbarContainer;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentCreatePostLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root comes back detached and its XML layout_* attributes are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentCreatePostLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's layout params, and attachToRoot stays false.
    // Attaching happens below, and only on request, which requires a non-null parent because
    // addView is called on it.
    View root = inflater.inflate(R.layout.pub_fragment_create_post_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so the lookups see the same tree either way.
    return bind(root);
  }

  @NonNull
  public static PubFragmentCreatePostLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id still set, so the error can name it.
    ConstraintLayout createPostLayout = (ConstraintLayout) rootView;

    int id;
    // Children are checked in this order, so when several are missing only the first, drafts, is
    // reported.
    missingId: {
      id = R.id.drafts;
      RelativeLayout drafts = ViewBindings.findChildViewById(rootView, id);
      if (drafts == null) {
        break missingId;
      }

      id = R.id.drafts_title;
      TextView draftsTitle = ViewBindings.findChildViewById(rootView, id);
      if (draftsTitle == null) {
        break missingId;
      }

      id = R.id.drafts_view_button;
      TextView draftsViewButton = ViewBindings.findChildViewById(rootView, id);
      if (draftsViewButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.snackbar_container;
      CoordinatorLayout snackbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (snackbarContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      // Looked up as a plain View because only the wrapping binding, built next, is stored.
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // The included root goes to the toolbar binding's bind, and the result becomes the
      // toolbarInclude field.
      PubIncludeToolbarLayoutBinding binding_toolbarInclude = PubIncludeToolbarLayoutBinding.bind(toolbarInclude);

      // The root is cast again for the root field; the cast at the top has already passed for the
      // same object.
      return new PubFragmentCreatePostLayoutBinding((ConstraintLayout) rootView, createPostLayout,
          drafts, draftsTitle, draftsViewButton, recyclerView, snackbarContainer,
          binding_toolbarInclude);
    }
    // Reached only through a break. getResourceName turns the failed int id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
