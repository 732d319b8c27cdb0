/*
 * Gives typed access to the views of the ltk_products_horiz_recycler_list_item layout, whose root
 * is a LinearLayout. inflate builds the tree and passes it to bind. bind finds four views by id
 * and takes a fifth, linearLayout, straight from the root. The constructor runs only after all
 * four lookups succeed; otherwise bind throws, naming the first missing id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class LtkProductsHorizRecyclerListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView feedPostPaidLink;

  /**
   * The same object as rootView and getRoot, not a separate child. bind sets it from the root, so
   * it can never be reported missing.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ComposeView noProductsComposeView;

  @NonNull
  public final FrameLayout productFrameLayout;

  /**
   * Recycler view to show all items in the horizontal list.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private LtkProductsHorizRecyclerListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView feedPostPaidLink, @NonNull LinearLayout linearLayout,
      @NonNull ComposeView noProductsComposeView, @NonNull FrameLayout productFrameLayout,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.feedPostPaidLink = feedPostPaidLink;
    this.linearLayout = linearLayout;
    this.noProductsComposeView = noProductsComposeView;
    this.productFrameLayout = productFrameLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LtkProductsHorizRecyclerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LtkProductsHorizRecyclerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the returned view is this layout's root. A non-null
    // parent is needed when attachToParent is true.
    View root = inflater.inflate(R.layout.ltk_products_horiz_recycler_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run feed_post_paid_link, no_products_compose_view, product_frame_layout,
   * recycler_view, each through findChildViewById below rootView. The first one that comes back
   * null ends the search, and its name is thrown.
   */
  @NonNull
  public static LtkProductsHorizRecyclerListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.feed_post_paid_link;
      TextView feedPostPaidLink = ViewBindings.findChildViewById(rootView, id);
      if (feedPostPaidLink == null) {
        break missingId;
      }

      // There is no lookup here because the root itself is used. If the root is not a
      // LinearLayout, this cast throws ClassCastException before the remaining lookups run.
      LinearLayout linearLayout = (LinearLayout) rootView;

      id = R.id.no_products_compose_view;
      ComposeView noProductsComposeView = ViewBindings.findChildViewById(rootView, id);
      if (noProductsComposeView == null) {
        break missingId;
      }

      id = R.id.product_frame_layout;
      FrameLayout productFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (productFrameLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // rootView and linearLayout are passed as the same object, filling two fields.
      return new LtkProductsHorizRecyclerListItemBinding((LinearLayout) rootView, feedPostPaidLink,
          linearLayout, noProductsComposeView, productFrameLayout, recyclerView);
    }
    // Resolves the id held at the break into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
