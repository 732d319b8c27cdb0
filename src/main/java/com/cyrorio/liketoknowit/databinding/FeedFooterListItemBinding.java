/*
 * Binds the feed footer list item, a LinearLayout root holding one required child with ID
 * left_line_view. inflate creates the layout from R.layout.feed_footer_list_item, optionally adds
 * it to a parent, then calls bind. bind returns a binding only if that child exists; otherwise it
 * throws a NullPointerException naming the missing ID.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class FeedFooterListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any widget class under this ID satisfies the lookup.
   */
  @NonNull
  public final View leftLineView;

  private FeedFooterListItemBinding(@NonNull LinearLayout rootView,
      @NonNull View leftLineView) {
    this.rootView = rootView;
    this.leftLineView = leftLineView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedFooterListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedFooterListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root LayoutParams for that parent. It
    // also keeps the returned view the item root, which bind requires.
    View root = inflater.inflate(R.layout.feed_footer_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedFooterListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.left_line_view;
      View leftLineView = ViewBindings.findChildViewById(rootView, id);
      if (leftLineView == null) {
        break missingId;
      }

      return new FeedFooterListItemBinding((LinearLayout) rootView, leftLineView);
    }
    // Reachable only by breaking out of the block above, where id still equals
    // R.id.left_line_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
