/*
 * Gives typed access to the views of the onboarding log-in layout, whose root is a ScrollView. It
 * binds an EmailField and a floating email label where the older log-in binding has a plain
 * EditText, and it has no input block or leave button. The inflate overloads build the tree and
 * hand its root to bind. bind checks each required id in turn, constructs the binding only when
 * every view exists, and otherwise throws naming the first absent id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.EmailField;

public final class AuthLogInOnboardingOverhaulLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView authInfo;

  @NonNull
  public final View bottomSpacer;

  @NonNull
  public final ImageView clearButton;

  /**
   * Typed as EmailField, so the layout must declare that class at email_input; a plain EditText
   * there fails the cast in bind.
   */
  @NonNull
  public final EmailField emailInput;

  @NonNull
  public final TextView floatingEmail;

  @NonNull
  public final TextView forgotPasswordLink;

  @NonNull
  public final TextView heading;

  @NonNull
  public final TextView logInButton;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextView safety;

  @NonNull
  public final TextView signUpButton;

  private AuthLogInOnboardingOverhaulLayoutBinding(@NonNull ScrollView rootView,
      @NonNull TextView authInfo, @NonNull View bottomSpacer, @NonNull ImageView clearButton,
      @NonNull EmailField emailInput, @NonNull TextView floatingEmail,
      @NonNull TextView forgotPasswordLink, @NonNull TextView heading, @NonNull TextView logInButton,
      @NonNull EditText passwordInput, @NonNull TextInputLayout passwordLayout,
      @NonNull TextView safety, @NonNull TextView signUpButton) {
    this.rootView = rootView;
    this.authInfo = authInfo;
    this.bottomSpacer = bottomSpacer;
    this.clearButton = clearButton;
    this.emailInput = emailInput;
    this.floatingEmail = floatingEmail;
    this.forgotPasswordLink = forgotPasswordLink;
    this.heading = heading;
    this.logInButton = logInButton;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.safety = safety;
    this.signUpButton = signUpButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthLogInOnboardingOverhaulLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so no layout params come from a container and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthLogInOnboardingOverhaulLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets inflate return the layout root rather than the parent, while a non-null
    // parent still supplies layout params. The manual addView below needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.auth_log_in_onboarding_overhaul_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthLogInOnboardingOverhaulLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the error below names the missing view.
    int id;
    // A break from any check below jumps past the return to the throw, and id then holds the id
    // that failed. With every view present except password_layout, the first nine checks pass and
    // the message names password_layout.
    missingId: {
      id = R.id.auth_info;
      TextView authInfo = ViewBindings.findChildViewById(rootView, id);
      if (authInfo == null) {
        break missingId;
      }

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

      id = R.id.email_input;
      // The typed local makes the generic lookup cast here, so a wrong widget class surfaces as
      // ClassCastException rather than as a missing view.
      EmailField emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.floating_email;
      TextView floatingEmail = ViewBindings.findChildViewById(rootView, id);
      if (floatingEmail == null) {
        break missingId;
      }

      id = R.id.forgot_password_link;
      TextView forgotPasswordLink = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordLink == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.log_in_button;
      TextView logInButton = ViewBindings.findChildViewById(rootView, id);
      if (logInButton == null) {
        break missingId;
      }

      id = R.id.password_input;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.password_layout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.safety;
      TextView safety = ViewBindings.findChildViewById(rootView, id);
      if (safety == null) {
        break missingId;
      }

      id = R.id.sign_up_button;
      TextView signUpButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpButton == null) {
        break missingId;
      }

      // The root must be a ScrollView; the cast runs only after every child is found.
      return new AuthLogInOnboardingOverhaulLayoutBinding((ScrollView) rootView, authInfo,
          bottomSpacer, clearButton, emailInput, floatingEmail, forgotPasswordLink, heading,
          logInButton, passwordInput, passwordLayout, safety, signUpButton);
    }
    // Converts the numeric id kept from the failed check into a readable resource name for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
