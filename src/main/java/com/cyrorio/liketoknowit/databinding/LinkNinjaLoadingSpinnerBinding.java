/*
 * Binds the link_ninja_loading_spinner layout, a RelativeLayout root holding one Lottie animation
 * view with the ID progress_spinner. Both inflate overloads inflate the layout and pass its root
 * to bind. bind fails with an exception naming the ID if the spinner is missing.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.cyrorio.liketoknowit.R;

public final class LinkNinjaLoadingSpinnerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The animation view that draws the spinner; callers start, stop or hide it through this
   * reference.
   */
  @NonNull
  public final LottieAnimationView progressSpinner;

  private LinkNinjaLoadingSpinnerBinding(@NonNull RelativeLayout rootView,
      @NonNull LottieAnimationView progressSpinner) {
    this.rootView = rootView;
    this.progressSpinner = progressSpinner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkNinjaLoadingSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinkNinjaLoadingSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses parent for layout params. addView below needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.link_ninja_loading_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkNinjaLoadingSpinnerBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives a single failure exit, and id records which lookup failed.
    missingId: {
      id = R.id.progress_spinner;
      LottieAnimationView progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }

      // The root is cast only after the spinner is found; a root that is not a RelativeLayout
      // throws ClassCastException here.
      return new LinkNinjaLoadingSpinnerBinding((RelativeLayout) rootView, progressSpinner);
    }
    // Produces a message ending in the entry name, for example id/progress_spinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
