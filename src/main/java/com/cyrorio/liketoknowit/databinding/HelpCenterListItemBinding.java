/*
 * Binds a help center row made of a FrameLayout that wraps a title TextView. inflate builds the
 * row and hands its root to bind, which requires only the title child to be found by id. The
 * background reference is the root itself, so getRoot and titleFieldBackground give the same view.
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

public final class HelpCenterListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView titleField;

  @NonNull
  public final FrameLayout titleFieldBackground;

  private HelpCenterListItemBinding(@NonNull FrameLayout rootView, @NonNull TextView titleField,
      @NonNull FrameLayout titleFieldBackground) {
    this.rootView = rootView;
    this.titleField = titleField;
    this.titleFieldBackground = titleFieldBackground;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpCenterListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpCenterListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.help_center_list_item, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpCenterListItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its id can be reported.
    int id;
    // Only title_field is looked up, so any break reports that id.
    missingId: {
      id = R.id.title_field;
      TextView titleField = ViewBindings.findChildViewById(rootView, id);
      if (titleField == null) {
        break missingId;
      }

      // No lookup here: the root doubles as the background field, and a non-FrameLayout root
      // throws ClassCastException.
      FrameLayout titleFieldBackground = (FrameLayout) rootView;

      return new HelpCenterListItemBinding((FrameLayout) rootView, titleField, titleFieldBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
