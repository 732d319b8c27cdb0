/*
 * Wraps a layout whose root is a single TextView, exposing that view both through getRoot and as
 * titleField.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class PubListItemSeeMoreHeaderLayoutBinding implements ViewBinding {
  private final TextView rootView;

  public final TextView titleField;

  private PubListItemSeeMoreHeaderLayoutBinding(TextView rootView, TextView titleField) {
    this.rootView = rootView;
    this.titleField = titleField;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static PubListItemSeeMoreHeaderLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PubListItemSeeMoreHeaderLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView rather than by the inflater, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pub_list_item_see_more_header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No children are looked up, so there is no missing-id path; a null root is rejected explicitly
   * instead, and a root of another type fails the cast with ClassCastException.
   */
  public static PubListItemSeeMoreHeaderLayoutBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView titleField = (TextView) rootView;

    return new PubListItemSeeMoreHeaderLayoutBinding((TextView) rootView, titleField);
  }
}
