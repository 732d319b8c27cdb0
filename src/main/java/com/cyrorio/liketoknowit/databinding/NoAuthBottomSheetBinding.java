/*
 * Wraps the no_auth_bottom_sheet layout. inflate builds the view tree and passes its root to bind,
 * which finds the bottom spacer, drag handle and nested no-auth page by id and keeps them in final
 * fields. The page is bound through NoAuthTabPageBinding, so that page's own required children
 * must also exist.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class NoAuthBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomSpacer;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final NoAuthTabPageBinding noAuthLayout;

  private NoAuthBottomSheetBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomSpacer,
      @NonNull ImageView dragHandle, @NonNull NoAuthTabPageBinding noAuthLayout) {
    this.rootView = rootView;
    this.bottomSpacer = bottomSpacer;
    this.dragHandle = dragHandle;
    this.noAuthLayout = noAuthLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoAuthBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoAuthBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params and the returned view is
    // the layout's own root, which bind expects.
    View root = inflater.inflate(R.layout.no_auth_bottom_sheet, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoAuthBottomSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so breaking out of this block leaves id on the first view not
    // found, and the exception below names it.
    missingId: {
      id = R.id.bottom_spacer;
      View bottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.no_auth_layout;
      View noAuthLayout = ViewBindings.findChildViewById(rootView, id);
      if (noAuthLayout == null) {
        break missingId;
      }
      // The found child is bound again by NoAuthTabPageBinding.bind, which checks the page's own
      // children in the same way.
      NoAuthTabPageBinding binding_noAuthLayout = NoAuthTabPageBinding.bind(noAuthLayout);

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new NoAuthBottomSheetBinding((ConstraintLayout) rootView, bottomSpacer, dragHandle,
          binding_noAuthLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
