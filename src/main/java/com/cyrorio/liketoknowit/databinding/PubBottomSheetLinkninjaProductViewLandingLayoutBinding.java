/*
 * Binds the product-view landing layout to an object whose final fields point at its seven
 * required child views. inflate turns the layout resource into a view tree and passes the root to
 * bind. bind looks up each child by ID in a fixed order and either builds the object or throws,
 * naming the first ID it could not find. Fields are set once in the private constructor, so each
 * instance stays tied to the tree it was built from.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubBottomSheetLinkninjaProductViewLandingLayoutBinding implements ViewBinding {
  /**
   * bind casts the incoming view to NestedScrollView. Any other root type fails with a
   * ClassCastException, which is thrown after every child lookup has passed.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView editDetails;

  @NonNull
  public final TextView getLinkButton;

  @NonNull
  public final TextView linkDesc;

  @NonNull
  public final TextView linkNinjaTitle;

  @NonNull
  public final TextView retailerView;

  @NonNull
  public final View titleSeparator;

  /**
   * The constructor is private, so instances come only from bind, which has already rejected every
   * null child before calling here.
   */
  private PubBottomSheetLinkninjaProductViewLandingLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView cancel, @NonNull TextView editDetails, @NonNull TextView getLinkButton,
      @NonNull TextView linkDesc, @NonNull TextView linkNinjaTitle, @NonNull TextView retailerView,
      @NonNull View titleSeparator) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.editDetails = editDetails;
    this.getLinkButton = getLinkButton;
    this.linkDesc = linkDesc;
    this.linkNinjaTitle = linkNinjaTitle;
    this.retailerView = retailerView;
    this.titleSeparator = titleSeparator;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PubBottomSheetLinkninjaProductViewLandingLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflating with no parent means the root's XML layout params get no parent to resolve
    // against, and the result is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubBottomSheetLinkninjaProductViewLandingLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the parent supply layout params without
    // adding the view. The inflater then returns the layout's own root, which is what bind
    // expects, rather than the parent.
    View root = inflater.inflate(R.layout.pub_bottom_sheet_linkninja_product_view_landing_layout, parent, false);
    // When this is true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubBottomSheetLinkninjaProductViewLandingLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup, so after any break it still holds the ID that was not
      // found.
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.edit_details;
      TextView editDetails = ViewBindings.findChildViewById(rootView, id);
      if (editDetails == null) {
        break missingId;
      }

      id = R.id.get_link_button;
      TextView getLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (getLinkButton == null) {
        break missingId;
      }

      id = R.id.link_desc;
      TextView linkDesc = ViewBindings.findChildViewById(rootView, id);
      if (linkDesc == null) {
        break missingId;
      }

      id = R.id.link_ninja_title;
      TextView linkNinjaTitle = ViewBindings.findChildViewById(rootView, id);
      if (linkNinjaTitle == null) {
        break missingId;
      }

      id = R.id.retailer_view;
      TextView retailerView = ViewBindings.findChildViewById(rootView, id);
      if (retailerView == null) {
        break missingId;
      }

      id = R.id.title_separator;
      View titleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (titleSeparator == null) {
        break missingId;
      }

      return new PubBottomSheetLinkninjaProductViewLandingLayoutBinding((NestedScrollView) rootView,
          cancel, editDetails, getLinkButton, linkDesc, linkNinjaTitle, retailerView,
          titleSeparator);
    }
    // Example: if cancel and edit_details exist but get_link_button is absent, the block exits
    // with id equal to R.id.get_link_button. The message then carries that resource's full
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
