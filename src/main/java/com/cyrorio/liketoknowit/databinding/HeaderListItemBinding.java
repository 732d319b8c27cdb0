/*
 * Binds a header row whose layout root is itself the title TextView, so bind performs no child
 * lookup and cannot report a missing id.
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

public final class HeaderListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView titleField;

  private HeaderListItemBinding(@NonNull TextView rootView, @NonNull TextView titleField) {
    this.rootView = rootView;
    this.titleField = titleField;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflate, so the view passed to bind is the TextView, not the parent.
    View root = inflater.inflate(R.layout.header_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderListItemBinding bind(@NonNull View rootView) {
    // This explicit check makes a null argument fail, with a message naming rootView, before the
    // cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // titleField and rootView are the same object. A root that is not a TextView throws
    // ClassCastException here.
    TextView titleField = (TextView) rootView;

    return new HeaderListItemBinding((TextView) rootView, titleField);
  }
}
