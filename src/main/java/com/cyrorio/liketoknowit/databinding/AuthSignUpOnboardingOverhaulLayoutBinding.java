/*
 * Binds the onboarding sign-up layout: a ScrollView root and eighteen named children, which are
 * age, email and password inputs with their TextInputLayout wrappers, nested container layouts, a
 * ComposeView heading and buttons. inflate builds the view tree and delegates to bind. bind checks
 * every child before constructing, so a returned object always has all eighteen views. Fields
 * never change after construction, and no lifecycle or listener state is kept.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.cyrorio.liketoknowit.R;

public final class AuthSignUpOnboardingOverhaulLayoutBinding implements ViewBinding {
  /**
   * Exposed by getRoot. bind casts to ScrollView without checking, so changing the layout's root
   * element type breaks bind with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each input is found by its own ID, apart from its TextInputLayout, and both are required.
   */
  @NonNull
  public final EditText ageInput;

  @NonNull
  public final TextInputLayout ageLayout;

  @NonNull
  public final View bottomSpacer;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final ImageView clearButton;

  /**
   * Holds only the ComposeView host. Nothing here sets its composable content, so it shows nothing
   * until a caller does.
   */
  @NonNull
  public final ComposeView composeHeading;

  @NonNull
  public final EditText confirmPasswordInput;

  @NonNull
  public final TextInputLayout confirmPasswordLayout;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final TextInputLayout emailInputLayout;

  /**
   * Container views such as this one are required too. Lookups search whole subtrees, so the
   * inputs inside them are still found directly by ID.
   */
  @NonNull
  public final ConstraintLayout inputEntryLayout;

  @NonNull
  public final TextView logInButton;

  @NonNull
  public final TextView minimumOf8;

  @NonNull
  public final LinearLayout passwordAndTextLayout;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextView safety;

  @NonNull
  public final TextView signUpButton;

  /**
   * Private; the only caller is bind, after all eighteen lookups have succeeded.
   */
  private AuthSignUpOnboardingOverhaulLayoutBinding(@NonNull ScrollView rootView,
      @NonNull EditText ageInput, @NonNull TextInputLayout ageLayout, @NonNull View bottomSpacer,
      @NonNull LinearLayout buttonLayout, @NonNull ImageView clearButton,
      @NonNull ComposeView composeHeading, @NonNull EditText confirmPasswordInput,
      @NonNull TextInputLayout confirmPasswordLayout, @NonNull EditText emailInput,
      @NonNull TextInputLayout emailInputLayout, @NonNull ConstraintLayout inputEntryLayout,
      @NonNull TextView logInButton, @NonNull TextView minimumOf8,
      @NonNull LinearLayout passwordAndTextLayout, @NonNull EditText passwordInput,
      @NonNull TextInputLayout passwordLayout, @NonNull TextView safety,
      @NonNull TextView signUpButton) {
    this.rootView = rootView;
    this.ageInput = ageInput;
    this.ageLayout = ageLayout;
    this.bottomSpacer = bottomSpacer;
    this.buttonLayout = buttonLayout;
    this.clearButton = clearButton;
    this.composeHeading = composeHeading;
    this.confirmPasswordInput = confirmPasswordInput;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.emailInput = emailInput;
    this.emailInputLayout = emailInputLayout;
    this.inputEntryLayout = inputEntryLayout;
    this.logInButton = logInButton;
    this.minimumOf8 = minimumOf8;
    this.passwordAndTextLayout = passwordAndTextLayout;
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

  /**
   * Delegates with a null parent and attachToParent false, leaving placement of the root to the
   * caller.
   */
  @NonNull
  public static AuthSignUpOnboardingOverhaulLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthSignUpOnboardingOverhaulLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params. Passing false keeps the return
    // value the layout's own root, which bind needs to cast to ScrollView.
    View root = inflater.inflate(R.layout.auth_sign_up_onboarding_overhaul_layout, parent, false);
    // Dereferences parent unchecked, so true must come with a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails unless rootView is a ScrollView whose children's subtrees contain all eighteen IDs. The
   * root's own ID is never matched, because only its children are searched.
   */
  @NonNull
  public static AuthSignUpOnboardingOverhaulLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // Every failed lookup breaks out with id still holding the ID just tried. The throw after the
    // block reports it, and the return inside is the only normal exit. Lookups run in alphabetical
    // ID order, so with age_layout and safety both missing, age_layout is reported.
    missingId: {
      id = R.id.age_input;
      EditText ageInput = ViewBindings.findChildViewById(rootView, id);
      if (ageInput == null) {
        break missingId;
      }

      id = R.id.age_layout;
      TextInputLayout ageLayout = ViewBindings.findChildViewById(rootView, id);
      if (ageLayout == null) {
        break missingId;
      }

      id = R.id.bottom_spacer;
      View bottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer == null) {
        break missingId;
      }

      id = R.id.button_layout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.clear_button;
      ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.compose_heading;
      ComposeView composeHeading = ViewBindings.findChildViewById(rootView, id);
      if (composeHeading == null) {
        break missingId;
      }

      id = R.id.confirm_password_input;
      EditText confirmPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInput == null) {
        break missingId;
      }

      id = R.id.confirm_password_layout;
      TextInputLayout confirmPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordLayout == null) {
        break missingId;
      }

      id = R.id.email_input;
      EditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.email_input_layout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.input_entry_layout;
      ConstraintLayout inputEntryLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputEntryLayout == null) {
        break missingId;
      }

      id = R.id.log_in_button;
      TextView logInButton = ViewBindings.findChildViewById(rootView, id);
      if (logInButton == null) {
        break missingId;
      }

      id = R.id.minimum_of_8;
      TextView minimumOf8 = ViewBindings.findChildViewById(rootView, id);
      if (minimumOf8 == null) {
        break missingId;
      }

      id = R.id.password_and_text_layout;
      LinearLayout passwordAndTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordAndTextLayout == null) {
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

      // All eighteen views are non-null here, since every null result has already broken out of
      // the block.
      return new AuthSignUpOnboardingOverhaulLayoutBinding((ScrollView) rootView, ageInput,
          ageLayout, bottomSpacer, buttonLayout, clearButton, composeHeading, confirmPasswordInput,
          confirmPasswordLayout, emailInput, emailInputLayout, inputEntryLayout, logInButton,
          minimumOf8, passwordAndTextLayout, passwordInput, passwordLayout, safety, signUpButton);
    }
    // getResourceName turns the failed integer ID into its full name, such as
    // package:id/age_layout, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
