/*
 * Gives typed access to the hashtag header item layout: a FrameLayout root and one required title
 * TextView. inflate loads the layout and passes its root to bind, which finds the title or throws.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

@SuppressWarnings("unused")
public final class HashtagHeaderListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView titleField;

  private HashtagHeaderListItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView titleField) {
    this.rootView = rootView;
    this.titleField = titleField;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HashtagHeaderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HashtagHeaderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; addView attaches the root, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.hashtag_header_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HashtagHeaderListItemBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // With one lookup, a break can only leave id at R.id.title_field, so the exception can name no
    // other view.
    missingId: {
      id = R.id.title_field;
      TextView titleField = ViewBindings.findChildViewById(rootView, id);
      if (titleField == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; a root of another class throws ClassCastException.
      return new HashtagHeaderListItemBinding((FrameLayout) rootView, titleField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
