/*
 * Wraps the influencers_header_list_item layout, whose root is itself the only view: a TextView.
 * bind does no id lookup, so it can only fail on a null or non-TextView root.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class InfluencersHeaderListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView titleField;

  private InfluencersHeaderListItemBinding(@NonNull TextView rootView,
      @NonNull TextView titleField) {
    this.rootView = rootView;
    this.titleField = titleField;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static InfluencersHeaderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfluencersHeaderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.influencers_header_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfluencersHeaderListItemBinding bind(@NonNull View rootView) {
    // Needed because casting null succeeds in Java, so without this check a binding with null
    // fields could be returned; the message is just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // titleField and getRoot() return the same TextView object, cast twice from rootView.
    TextView titleField = (TextView) rootView;

    return new InfluencersHeaderListItemBinding((TextView) rootView, titleField);
  }
}
