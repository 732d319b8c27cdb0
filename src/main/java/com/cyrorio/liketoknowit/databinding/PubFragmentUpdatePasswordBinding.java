/*
 * Binds the update-password screen, which is built from three included layouts under a
 * ConstraintLayout root: a background, a toolbar and the password-update view. bind looks up each
 * include by id in a fixed order and wraps it with its own binding's bind. The result holds the
 * three nested bindings plus the root. The first missing include stops binding with an exception
 * that names its id.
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

public final class PubFragmentUpdatePasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PubInverseBackgroundBinding backgroundInclude;

  @NonNull
  public final ToolbarLayoutBinding toolbar;

  @NonNull
  public final PubUpdatePwViewBinding updateInclude;

  private PubFragmentUpdatePasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull PubInverseBackgroundBinding backgroundInclude,
      @NonNull ToolbarLayoutBinding toolbar, @NonNull PubUpdatePwViewBinding updateInclude) {
    this.rootView = rootView;
    this.backgroundInclude = backgroundInclude;
    this.toolbar = toolbar;
    this.updateInclude = updateInclude;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentUpdatePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentUpdatePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that a given parent still supplies layout params. attachToParent set to
    // true requires a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.pub_fragment_update_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentUpdatePasswordBinding bind(@NonNull View rootView) {
    // Assigned before every lookup, so after a break it holds the id of the include that was not
    // found.
    int id;
    missingId: {
      id = R.id.background_include;
      View backgroundInclude = ViewBindings.findChildViewById(rootView, id);
      if (backgroundInclude == null) {
        break missingId;
      }
      // Nested bind may throw on its own missing inner views, reporting their ids instead of this
      // include's id.
      PubInverseBackgroundBinding binding_backgroundInclude = PubInverseBackgroundBinding.bind(backgroundInclude);

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarLayoutBinding binding_toolbar = ToolbarLayoutBinding.bind(toolbar);

      id = R.id.update_include;
      View updateInclude = ViewBindings.findChildViewById(rootView, id);
      if (updateInclude == null) {
        break missingId;
      }
      // The update view is bound last. If the background or toolbar include is missing, this
      // lookup is never reached.
      PubUpdatePwViewBinding binding_updateInclude = PubUpdatePwViewBinding.bind(updateInclude);

      return new PubFragmentUpdatePasswordBinding((ConstraintLayout) rootView,
          binding_backgroundInclude, binding_toolbar, binding_updateInclude);
    }
    // Turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
