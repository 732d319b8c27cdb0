/*
 * Gives typed, non-null handles to the fourteen named child views of the email-and-social sign-up
 * layout and to its ScrollView root. Both inflate overloads inflate that layout and pass the new
 * root to bind, and callers may also call bind directly on a tree already inflated from it. bind
 * finds every child before it calls the constructor, so no built instance holds a missing view.
 * Fields are final and are set once in the constructor.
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

import com.cyrorio.liketoknowit.R;

public final class AuthSignUpEmailSocialLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts whatever view it gets to ScrollView, so a root of another type
   * fails there with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView appleButton;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final TextView continueButton;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final TextView facebookButton;

  @NonNull
  public final TextView floatingEmail;

  @NonNull
  public final TextView floatingPassword;

  @NonNull
  public final TextView googleButton;

  @NonNull
  public final TextView heading;

  @NonNull
  public final TextView logInButton;

  @NonNull
  public final View orLine;

  @NonNull
  public final TextView orWord;

  @NonNull
  public final TextView safety;

  @NonNull
  public final ImageView signUpImage;

  /**
   * Private, so instances come only from bind, which has already null-checked each view.
   */
  private AuthSignUpEmailSocialLayoutBinding(@NonNull ScrollView rootView,
      @NonNull TextView appleButton, @NonNull ImageView clearButton,
      @NonNull TextView continueButton, @NonNull EditText emailInput,
      @NonNull TextView facebookButton, @NonNull TextView floatingEmail,
      @NonNull TextView floatingPassword, @NonNull TextView googleButton,
      @NonNull TextView heading, @NonNull TextView logInButton, @NonNull View orLine,
      @NonNull TextView orWord, @NonNull TextView safety, @NonNull ImageView signUpImage) {
    this.rootView = rootView;
    this.appleButton = appleButton;
    this.clearButton = clearButton;
    this.continueButton = continueButton;
    this.emailInput = emailInput;
    this.facebookButton = facebookButton;
    this.floatingEmail = floatingEmail;
    this.floatingPassword = floatingPassword;
    this.googleButton = googleButton;
    this.heading = heading;
    this.logInButton = logInButton;
    this.orLine = orLine;
    this.orWord = orWord;
    this.safety = safety;
    this.signUpImage = signUpImage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with no parent and no attachment. Because no parent is
   * given, the root's own layout params from the XML are not applied.
   */
  @NonNull
  public static AuthSignUpEmailSocialLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthSignUpEmailSocialLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params from it. Attach
    // stays false here so that inflate returns the new root rather than the parent; any attaching
    // is done by hand below.
    View root = inflater.inflate(R.layout.auth_sign_up_email_social_layout, parent, false);
    // parent is used without a null check, so passing true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups search the subtrees of the root's children, so a view matches at any depth, but the
   * root's own ID never does.
   */
  @NonNull
  public static AuthSignUpEmailSocialLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // Each failed lookup breaks out of the block while id still holds the ID just searched.
    // Lookups run in alphabetical order of ID name, so if both clear_button and safety are absent,
    // id stops at clear_button and that is the one named.
    missingId: {
      id = R.id.apple_button;
      TextView appleButton = ViewBindings.findChildViewById(rootView, id);
      if (appleButton == null) {
        break missingId;
      }

      id = R.id.clear_button;
      ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.continue_button;
      TextView continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.email_input;
      EditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.facebook_button;
      TextView facebookButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookButton == null) {
        break missingId;
      }

      id = R.id.floating_email;
      TextView floatingEmail = ViewBindings.findChildViewById(rootView, id);
      if (floatingEmail == null) {
        break missingId;
      }

      id = R.id.floating_password;
      TextView floatingPassword = ViewBindings.findChildViewById(rootView, id);
      if (floatingPassword == null) {
        break missingId;
      }

      id = R.id.google_button;
      TextView googleButton = ViewBindings.findChildViewById(rootView, id);
      if (googleButton == null) {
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

      id = R.id.or_line;
      View orLine = ViewBindings.findChildViewById(rootView, id);
      if (orLine == null) {
        break missingId;
      }

      id = R.id.or_word;
      TextView orWord = ViewBindings.findChildViewById(rootView, id);
      if (orWord == null) {
        break missingId;
      }

      id = R.id.safety;
      TextView safety = ViewBindings.findChildViewById(rootView, id);
      if (safety == null) {
        break missingId;
      }

      id = R.id.sign_up_image;
      ImageView signUpImage = ViewBindings.findChildViewById(rootView, id);
      if (signUpImage == null) {
        break missingId;
      }

      return new AuthSignUpEmailSocialLayoutBinding((ScrollView) rootView, appleButton, clearButton,
          continueButton, emailInput, facebookButton, floatingEmail, floatingPassword, googleButton,
          heading, logInButton, orLine, orWord, safety, signUpImage);
    }
    // Converts the numeric ID to its full name, such as package:id/clear_button, so the exception
    // message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
