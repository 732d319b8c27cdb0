/*
 * Binds the no_wish_collections_empty_view_layout, keeping its ConstraintLayout root and one text
 * view with id null_data_title. inflate builds the tree detached, optionally attaches it, and
 * calls bind, which finds that view and throws NullPointerException with its resource name if it
 * is absent.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class NoWishCollectionsEmptyViewLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nullDataTitle;

  private NoWishCollectionsEmptyViewLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView nullDataTitle) {
    this.rootView = rootView;
    this.nullDataTitle = nullDataTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoWishCollectionsEmptyViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoWishCollectionsEmptyViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the returned root is the inflated layout itself,
    // which bind casts.
    View root = inflater.inflate(R.layout.no_wish_collections_empty_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoWishCollectionsEmptyViewLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Only one id is checked, so a failure here always reports null_data_title.
    missingId: {
      id = R.id.null_data_title;
      TextView nullDataTitle = ViewBindings.findChildViewById(rootView, id);
      if (nullDataTitle == null) {
        break missingId;
      }

      // The root must also be a ConstraintLayout, or the cast throws ClassCastException.
      return new NoWishCollectionsEmptyViewLayoutBinding((ConstraintLayout) rootView,
          nullDataTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
