/*
 * Binds a layout whose ConstraintLayout root holds one trimmer view. bind casts the root and then
 * requires that single child by id. The root is exposed both through getRoot and as trimmerLayout,
 * which are the same object.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.K4LVideoTrimmer;

public final class PubFragmentVideoTrimCreatorWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout trimmerLayout;

  @NonNull
  public final K4LVideoTrimmer trimmerView;

  private PubFragmentVideoTrimCreatorWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout trimmerLayout, @NonNull K4LVideoTrimmer trimmerView) {
    this.rootView = rootView;
    this.trimmerLayout = trimmerLayout;
    this.trimmerView = trimmerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentVideoTrimCreatorWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentVideoTrimCreatorWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that a given parent still supplies layout params. attachToParent set to
    // true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.pub_fragment_video_trim_creator_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentVideoTrimCreatorWebBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any id is assigned, but a break can only happen after the assignment
      // below, so id is always set when the error is built.
      ConstraintLayout trimmerLayout = (ConstraintLayout) rootView;

      id = R.id.trimmer_view;
      // trimmer_view is the only child checked, so it is the only id this method can report as
      // missing.
      K4LVideoTrimmer trimmerView = ViewBindings.findChildViewById(rootView, id);
      if (trimmerView == null) {
        break missingId;
      }

      return new PubFragmentVideoTrimCreatorWebBinding((ConstraintLayout) rootView, trimmerLayout,
          trimmerView);
    }
    // getResourceName gives the resource name of trimmer_view for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
