/*
 * Binds the product drawer bottom sheet layout, a LinearLayout root holding headings text, a drag
 * handle and a RecyclerView, to an object with final fields for its views. Unlike the other
 * bindings, one field is the root itself rather than a looked-up child. inflate builds the tree
 * and always passes the layout's own root to bind. bind checks nine child IDs in alphabetical
 * order and throws on the first absent one.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubBottomSheetProductDrawerLayoutBinding implements ViewBinding {
  /**
   * rootView is the same object as bottomSheet; both are set from the view passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * bottomSheet is not searched for by ID but cast directly from the root, so bottomSheet and
   * getRoot() return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final TextView centerText;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final View expander;

  @NonNull
  public final View headerSeparator;

  /**
   * The view under headings must be a RelativeLayout or a subclass, or the assignment in bind
   * throws a ClassCastException.
   */
  @NonNull
  public final RelativeLayout headings;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final RecyclerView productDrawerRecyclerView;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final View roundedTop;

  /**
   * rootView and bottomSheet receive the same reference from bind. The remaining parameters follow
   * bind's alphabetical lookup order.
   */
  private PubBottomSheetProductDrawerLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheet, @NonNull TextView centerText,
      @NonNull ImageView dragHandle, @NonNull View expander, @NonNull View headerSeparator,
      @NonNull RelativeLayout headings, @NonNull TextView leftText,
      @NonNull RecyclerView productDrawerRecyclerView, @NonNull TextView rightText,
      @NonNull View roundedTop) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.centerText = centerText;
    this.dragHandle = dragHandle;
    this.expander = expander;
    this.headerSeparator = headerSeparator;
    this.headings = headings;
    this.leftText = leftText;
    this.productDrawerRecyclerView = productDrawerRecyclerView;
    this.rightText = rightText;
    this.roundedTop = roundedTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubBottomSheetProductDrawerLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and its XML layout params have nothing to resolve
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubBottomSheetProductDrawerLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the LinearLayout root that bind casts, rather
    // than parent.
    View root = inflater.inflate(R.layout.pub_bottom_sheet_product_drawer_layout, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubBottomSheetProductDrawerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout fails with a
      // ClassCastException before any ID is checked.
      LinearLayout bottomSheet = (LinearLayout) rootView;

      // id is set before each lookup so that, after a break, it still names the view that was not
      // found.
      id = R.id.center_text;
      TextView centerText = ViewBindings.findChildViewById(rootView, id);
      if (centerText == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.expander;
      View expander = ViewBindings.findChildViewById(rootView, id);
      if (expander == null) {
        break missingId;
      }

      id = R.id.header_separator;
      View headerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (headerSeparator == null) {
        break missingId;
      }

      id = R.id.headings;
      RelativeLayout headings = ViewBindings.findChildViewById(rootView, id);
      if (headings == null) {
        break missingId;
      }

      id = R.id.left_text;
      TextView leftText = ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = R.id.product_drawer_recycler_view;
      // The found RecyclerView is stored as-is; the binding itself sets no adapter or layout
      // manager on it.
      RecyclerView productDrawerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (productDrawerRecyclerView == null) {
        break missingId;
      }

      id = R.id.right_text;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      id = R.id.rounded_top;
      View roundedTop = ViewBindings.findChildViewById(rootView, id);
      if (roundedTop == null) {
        break missingId;
      }

      // The second cast repeats the first on the same object, so it cannot fail once the cast
      // above has passed.
      return new PubBottomSheetProductDrawerLayoutBinding((LinearLayout) rootView, bottomSheet,
          centerText, dragHandle, expander, headerSeparator, headings, leftText,
          productDrawerRecyclerView, rightText, roundedTop);
    }
    // Example: if center_text and drag_handle exist but expander does not, id is R.id.expander.
    // The six later IDs are skipped, and the message gives expander's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
