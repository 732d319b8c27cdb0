/*
 * Wraps the media chooser layout, whose root ConstraintLayout is the only view exposed; no
 * children are looked up, so bind only checks and casts the root.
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

public final class PubFragmentMediaChooserLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private PubFragmentMediaChooserLayoutBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentMediaChooserLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentMediaChooserLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pub_fragment_media_chooser_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentMediaChooserLayoutBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast below, since casting null never fails,
    // and the binding would hold a null root despite its NonNull contract.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a ConstraintLayout.
    return new PubFragmentMediaChooserLayoutBinding((ConstraintLayout) rootView);
  }
}
