/*
 * Gives typed access to the views of the forgot-password layout. Either inflate overload builds
 * the view tree from the layout resource and passes its root to bind. bind finds each required
 * child by id in a fixed order and calls the private constructor only if all of them are present.
 * The constructor only stores references, so the binding keeps the views found at bind time. The
 * included toolbar is wrapped in its own nested binding.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.EmailField;

public final class AuthForgotPasswordOnboardingOverhaulLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomSpacer;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final EmailField emailInput;

  @NonNull
  public final TextView floatingEmail;

  @NonNull
  public final TextView heading;

  @NonNull
  public final TextView requestResetButton;

  /**
   * Holds the nested binding built from the included toolbar view rather than the view itself.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbarInclude;

  private AuthForgotPasswordOnboardingOverhaulLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomSpacer, @NonNull ImageView clearButton, @NonNull TextView description,
      @NonNull EmailField emailInput, @NonNull TextView floatingEmail, @NonNull TextView heading,
      @NonNull TextView requestResetButton, @NonNull ToolbarLayoutBinding toolbarInclude) {
    this.rootView = rootView;
    this.bottomSpacer = bottomSpacer;
    this.clearButton = clearButton;
    this.description = description;
    this.emailInput = emailInput;
    this.floatingEmail = floatingEmail;
    this.heading = heading;
    this.requestResetButton = requestResetButton;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthForgotPasswordOnboardingOverhaulLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthForgotPasswordOnboardingOverhaulLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when a parent is given. The parent still supplies
    // layout params, and inflate returns the layout's own root instead of the parent, which bind
    // needs. Attaching is done by hand below, so parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.auth_forgot_password_onboarding_overhaul_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthForgotPasswordOnboardingOverhaulLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the error below names the missing view.
    int id;
    // Any break skips the return and falls through to the throw, with id still set to the lookup
    // that failed. For example, if clear_button is absent, bottom_spacer passes, id becomes
    // R.id.clear_button, and the message ends in id/clear_button.
    missingId: {
      id = R.id.bottom_spacer;
      View bottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer == null) {
        break missingId;
      }

      id = R.id.clear_button;
      ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.email_input;
      EmailField emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.floating_email;
      TextView floatingEmail = ViewBindings.findChildViewById(rootView, id);
      if (floatingEmail == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.request_reset_button;
      TextView requestResetButton = ViewBindings.findChildViewById(rootView, id);
      if (requestResetButton == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // Reached only after the null check, so ToolbarLayoutBinding.bind is never given null.
      ToolbarLayoutBinding binding_toolbarInclude = ToolbarLayoutBinding.bind(toolbarInclude);

      return new AuthForgotPasswordOnboardingOverhaulLayoutBinding((ConstraintLayout) rootView,
          bottomSpacer, clearButton, description, emailInput, floatingEmail, heading,
          requestResetButton, binding_toolbarInclude);
    }
    // Turns the failing integer id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
