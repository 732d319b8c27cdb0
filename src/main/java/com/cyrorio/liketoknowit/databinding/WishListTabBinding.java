/*
 * Wraps the wish_list_tab resource. The ConstraintLayout root holds two ImageViews and a TextView,
 * each kept as a final field. inflate inflates without attaching, optionally adds the root to the
 * parent, and calls bind. bind checks the three child ids in order and throws a
 * NullPointerException naming the first one that is missing.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class WishListTabBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is filled with the root view itself rather than a found child, so it and getRoot()
   * return the same object.
   */
  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final ImageView tabImage;

  @NonNull
  public final TextView tabName;

  @NonNull
  public final ImageView wishlistTabHeartbeat;

  private WishListTabBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout relativeLayout, @NonNull ImageView tabImage,
      @NonNull TextView tabName, @NonNull ImageView wishlistTabHeartbeat) {
    this.rootView = rootView;
    this.relativeLayout = relativeLayout;
    this.tabImage = tabImage;
    this.tabName = tabName;
    this.wishlistTabHeartbeat = wishlistTabHeartbeat;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WishListTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WishListTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, and a non-null parent is needed only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.wish_list_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WishListTabBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so it survives a break and names the missing view
    // in the exception.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException at once rather than reaching the id checks.
      ConstraintLayout relativeLayout = (ConstraintLayout) rootView;

      id = R.id.tab_image;
      ImageView tabImage = ViewBindings.findChildViewById(rootView, id);
      if (tabImage == null) {
        break missingId;
      }

      id = R.id.tab_name;
      TextView tabName = ViewBindings.findChildViewById(rootView, id);
      if (tabName == null) {
        break missingId;
      }

      id = R.id.wishlist_tab_heartbeat;
      ImageView wishlistTabHeartbeat = ViewBindings.findChildViewById(rootView, id);
      if (wishlistTabHeartbeat == null) {
        break missingId;
      }

      return new WishListTabBinding((ConstraintLayout) rootView, relativeLayout, tabImage, tabName,
          wishlistTabHeartbeat);
    }
    // This line is reached only through a break. For example, a missing tab_name leaves id at
    // R.id.tab_name, whose full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
