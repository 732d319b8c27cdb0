/*
 * Binds the update-email screen, whose ConstraintLayout root holds three included layouts: a
 * background, the current-email view and a toolbar. bind finds the root of each include by id and
 * passes it to the bind method of that layout's own binding. The returned object therefore nests
 * three child bindings under one root. inflate only builds the tree and then defers to bind.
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

public final class PubFragmentUpdateEmailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PubInverseBackgroundBinding background;

  @NonNull
  public final PubCurrentEmailViewBinding emailView;

  @NonNull
  public final ToolbarLayoutBinding toolbar;

  private PubFragmentUpdateEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull PubInverseBackgroundBinding background,
      @NonNull PubCurrentEmailViewBinding emailView, @NonNull ToolbarLayoutBinding toolbar) {
    this.rootView = rootView;
    this.background = background;
    this.emailView = emailView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentUpdateEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentUpdateEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that a given parent still supplies layout params. A null parent
    // combined with attachToParent set to true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.pub_fragment_update_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentUpdateEmailBinding bind(@NonNull View rootView) {
    // Set before each lookup, so a break out of the labeled block leaves the id of the missing
    // include for the error.
    int id;
    missingId: {
      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }
      // The child binding checks its own inner views. If one of those is missing, that nested bind
      // throws with the inner id and never returns here.
      PubInverseBackgroundBinding binding_background = PubInverseBackgroundBinding.bind(background);

      id = R.id.email_view;
      View emailView = ViewBindings.findChildViewById(rootView, id);
      if (emailView == null) {
        break missingId;
      }
      PubCurrentEmailViewBinding binding_emailView = PubCurrentEmailViewBinding.bind(emailView);

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarLayoutBinding binding_toolbar = ToolbarLayoutBinding.bind(toolbar);

      // The cast assumes the layout root is a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new PubFragmentUpdateEmailBinding((ConstraintLayout) rootView, binding_background,
          binding_emailView, binding_toolbar);
    }
    // getResourceName converts the numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
