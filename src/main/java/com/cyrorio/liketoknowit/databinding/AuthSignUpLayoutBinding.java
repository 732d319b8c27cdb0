/*
 * Binds the email-and-password sign-up layout: a ScrollView root and fifteen named children, which
 * are text inputs, their TextInputLayout wrappers, labels, buttons and spacers. inflate builds the
 * tree and delegates to bind. bind resolves each child by ID and either returns a fully populated
 * instance or throws, never a partial one. Fields are final and are not changed after
 * construction.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.cyrorio.liketoknowit.R;

public final class AuthSignUpLayoutBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind's unchecked cast means this layout's root must stay a
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final View bottomSpacer;

  @NonNull
  public final ImageView clearButton;

  /**
   * Each text field and the TextInputLayout around it are found by separate IDs, and both must be
   * present for bind to succeed.
   */
  @NonNull
  public final EditText confirmPasswordInput;

  @NonNull
  public final TextInputLayout confirmPasswordLayout;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final TextView heading;

  /**
   * A CardView from the AndroidX cardview library, not a platform widget, so that dependency must
   * be on the classpath.
   */
  @NonNull
  public final CardView inputBlock;

  @NonNull
  public final ImageView leaveButton;

  @NonNull
  public final TextView logInButton;

  @NonNull
  public final TextView minimumOf8;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextView safety;

  @NonNull
  public final TextView signUpButton;

  /**
   * Private; only bind calls it, after every argument has passed its null check.
   */
  private AuthSignUpLayoutBinding(@NonNull ScrollView rootView, @NonNull View bottomSpacer,
      @NonNull ImageView clearButton, @NonNull EditText confirmPasswordInput,
      @NonNull TextInputLayout confirmPasswordLayout, @NonNull EditText emailInput,
      @NonNull TextInputLayout emailInputLayout, @NonNull TextView heading,
      @NonNull CardView inputBlock, @NonNull ImageView leaveButton, @NonNull TextView logInButton,
      @NonNull TextView minimumOf8, @NonNull EditText passwordInput,
      @NonNull TextInputLayout passwordLayout, @NonNull TextView safety,
      @NonNull TextView signUpButton) {
    this.rootView = rootView;
    this.bottomSpacer = bottomSpacer;
    this.clearButton = clearButton;
    this.confirmPasswordInput = confirmPasswordInput;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.emailInput = emailInput;
    this.emailInputLayout = emailInputLayout;
    this.heading = heading;
    this.inputBlock = inputBlock;
    this.leaveButton = leaveButton;
    this.logInButton = logInButton;
    this.minimumOf8 = minimumOf8;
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
   * Inflates with no parent and no attachment, so the caller must add getRoot to a container
   * itself.
   */
  @NonNull
  public static AuthSignUpLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthSignUpLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed at false so the returned view is always this layout's root,
    // which bind expects. Attaching through the inflater would instead return the parent.
    View root = inflater.inflate(R.layout.auth_sign_up_layout, parent, false);
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view, but succeeds only when it is a ScrollView and every listed ID exists
   * somewhere in the subtrees of its children.
   */
  @NonNull
  public static AuthSignUpLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // id is reassigned before each lookup, so after a break it names exactly the lookup that
    // failed. With bottom_spacer present and clear_button absent, the loop stops at the second
    // step and clear_button is the ID reported.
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

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.input_block;
      CardView inputBlock = ViewBindings.findChildViewById(rootView, id);
      if (inputBlock == null) {
        break missingId;
      }

      id = R.id.leave_button;
      ImageView leaveButton = ViewBindings.findChildViewById(rootView, id);
      if (leaveButton == null) {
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

      // Reached only once all fifteen lookups have returned non-null values.
      return new AuthSignUpLayoutBinding((ScrollView) rootView, bottomSpacer, clearButton,
          confirmPasswordInput, confirmPasswordLayout, emailInput, emailInputLayout, heading,
          inputBlock, leaveButton, logInButton, minimumOf8, passwordInput, passwordLayout, safety,
          signUpButton);
    }
    // Resolves the failed ID to its resource name so the message reads as a view name rather than
    // a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
