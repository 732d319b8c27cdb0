/*
 * Gives one object for the onboarding transition layout: a ConstraintLayout root, a Guideline and
 * a LottieAnimationView. inflate builds the tree and passes it to bind, which finds both children
 * by id and throws naming the first one that is absent.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.cyrorio.liketoknowit.R;

public final class FragmentOnboardingTransitionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Even a layout Guideline is required: bind fails if guideline2 is missing from the layout.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final LottieAnimationView transitionAnim;

  private FragmentOnboardingTransitionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline2, @NonNull LottieAnimationView transitionAnim) {
    this.rootView = rootView;
    this.guideline2 = guideline2;
    this.transitionAnim = transitionAnim;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingTransitionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingTransitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and then added by hand, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_onboarding_transition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingTransitionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.guideline2;
      // Checked before transition_anim, so if both are missing, guideline2 is named.
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.transition_anim;
      LottieAnimationView transitionAnim = ViewBindings.findChildViewById(rootView, id);
      if (transitionAnim == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after both lookups, so a wrong root type
      // throws ClassCastException only when both children exist.
      return new FragmentOnboardingTransitionBinding((ConstraintLayout) rootView, guideline2,
          transitionAnim);
    }
    // Reached only by a break, with id set to the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
