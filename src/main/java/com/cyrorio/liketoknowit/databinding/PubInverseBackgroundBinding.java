/*
 * Wraps a layout whose ConstraintLayout root has no child views bound by id, so the binding holds
 * only the root. The update-email and update-password screens bind their background includes
 * through it.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class PubInverseBackgroundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private PubInverseBackgroundBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubInverseBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubInverseBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that a given parent still supplies layout params. attachToParent set to
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.pub_inverse_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubInverseBackgroundBinding bind(@NonNull View rootView) {
    // There is no child lookup that could fail, so this explicit null test is the only check. It
    // throws with the parameter name as its message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-null root of another type fails this cast with ClassCastException.
    return new PubInverseBackgroundBinding((ConstraintLayout) rootView);
  }
}
