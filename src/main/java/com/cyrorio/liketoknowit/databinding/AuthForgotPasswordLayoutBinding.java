/*
 * Binds a form inside a ScrollView root holding a heading, an input card with an email field, a
 * floating label and a clear button, plus back, leave and request-reset controls and a bottom
 * spacer. Both inflate overloads pass the inflated root to bind. bind resolves nine children by id
 * in alphabetical field order and builds the binding only after all of them are found. If any
 * lookup returns null, it stops at that id and throws a NullPointerException holding the id's
 * resource name, so later ids are never searched.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.EmailField;

public final class AuthForgotPasswordLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * backButton and requestResetButton are TextViews, not Buttons, so only TextView methods are
   * available on them.
   */
  @NonNull
  public final TextView backButton;

  /**
   * Typed as a plain View; bind checks only that it is present.
   */
  @NonNull
  public final View bottomSpacer;

  @NonNull
  public final ImageView clearButton;

  /**
   * EmailField comes from the app's widgets package; the lookup throws a ClassCastException if the
   * view under R.id.email_input has another type.
   */
  @NonNull
  public final EmailField emailInput;

  @NonNull
  public final TextView floatingEmail;

  @NonNull
  public final TextView heading;

  /**
   * CardView found under R.id.input_block.
   */
  @NonNull
  public final CardView inputBlock;

  @NonNull
  public final ImageView leaveButton;

  @NonNull
  public final TextView requestResetButton;

  /**
   * Parameters follow the same order as the lookups in bind.
   */
  private AuthForgotPasswordLayoutBinding(@NonNull ScrollView rootView,
      @NonNull TextView backButton, @NonNull View bottomSpacer, @NonNull ImageView clearButton,
      @NonNull EmailField emailInput, @NonNull TextView floatingEmail, @NonNull TextView heading,
      @NonNull CardView inputBlock, @NonNull ImageView leaveButton,
      @NonNull TextView requestResetButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomSpacer = bottomSpacer;
    this.clearButton = clearButton;
    this.emailInput = emailInput;
    this.floatingEmail = floatingEmail;
    this.heading = heading;
    this.inputBlock = inputBlock;
    this.leaveButton = leaveButton;
    this.requestResetButton = requestResetButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthForgotPasswordLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthForgotPasswordLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the ScrollView root itself, which bind then
    // casts.
    View root = inflater.inflate(R.layout.auth_forgot_password_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthForgotPasswordLayoutBinding bind(@NonNull View rootView) {
    int id;
    // All nine lookups share this block, and id holds the one being tried; for example, with only
    // heading absent, five lookups succeed and id is R.id.heading at the break.
    missingId: {
      id = R.id.back_button;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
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

      id = R.id.request_reset_button;
      TextView requestResetButton = ViewBindings.findChildViewById(rootView, id);
      if (requestResetButton == null) {
        break missingId;
      }

      // The ScrollView cast comes last, so a wrong root type is reported only after every child
      // has been found.
      return new AuthForgotPasswordLayoutBinding((ScrollView) rootView, backButton, bottomSpacer,
          clearButton, emailInput, floatingEmail, heading, inputBlock, leaveButton,
          requestResetButton);
    }
    // Reached only by a break from the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
