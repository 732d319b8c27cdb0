/*
 * Binds SignUpActivity's four view fields to views found by id under a layout root, using
 * ButterKnife's lookup helpers, and clears them again on unbind. The one-argument constructor uses
 * the activity window's decor view as the root. Each lookup fails if its view is missing or has
 * the wrong type, and the quoted field name labels that failure.
 */
package com.cyrorio.liketoknowit.account.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.BaseActivity_ViewBinding;
import com.cyrorio.liketoknowit.widgets.EmailField;
import com.cyrorio.liketoknowit.widgets.PasswordField;

public final class SignUpActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SignUpActivity target;

  @UiThread
  public SignUpActivity_ViewBinding(SignUpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUpActivity_ViewBinding(SignUpActivity target, View source) {
    // Base-class bindings are set up before these fields and, in unbind, released after them.
    super(target, source);

    this.target = target;

    target.mEmailField = Utils.findRequiredViewAsType(source, R.id.email_field, "field 'mEmailField'", EmailField.class);
    target.mPasswordField = Utils.findRequiredViewAsType(source, R.id.password_field, "field 'mPasswordField'", PasswordField.class);
    target.mTermsOfServiceField = Utils.findRequiredViewAsType(source, R.id.terms_of_service_field, "field 'mTermsOfServiceField'", TextView.class);
    target.mSignUpButton = Utils.findRequiredViewAsType(source, R.id.sign_up_button, "field 'mSignUpButton'", Button.class);
  }

  @Override
  public void unbind() {
    SignUpActivity target = this.target;
    // target is cleared before the fields are nulled, so a second unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailField = null;
    target.mPasswordField = null;
    target.mTermsOfServiceField = null;
    target.mSignUpButton = null;

    super.unbind();
  }
}
