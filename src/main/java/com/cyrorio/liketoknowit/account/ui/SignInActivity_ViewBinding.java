/*
 * Connects SignInActivity's annotated view fields to the views of its layout and releases them
 * again. The constructor runs the parent binding, then looks up each id under the source view,
 * which defaults to the window's decor view, and assigns the result to the matching field. unbind
 * nulls those fields and then calls the parent's unbind; it may run only once per instance.
 */
package com.cyrorio.liketoknowit.account.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.BaseActivity_ViewBinding;
import com.cyrorio.liketoknowit.widgets.EmailField;
import com.cyrorio.liketoknowit.widgets.PasswordField;
import com.cyrorio.liketoknowit.widgets.SizeNotifierFrameLayout;

public final class SignInActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private SignInActivity target;

  @UiThread
  public SignInActivity_ViewBinding(SignInActivity target) {
    // The decor view spans the whole window, so it contains the layout set in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignInActivity_ViewBinding(SignInActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup requires a view of the given type at that id; the quoted field name is used in
    // the error raised when there is none.
    target.mEmailField = Utils.findRequiredViewAsType(source, R.id.email_field, "field 'mEmailField'", EmailField.class);
    target.mPasswordField = Utils.findRequiredViewAsType(source, R.id.password_field, "field 'mPasswordField'", PasswordField.class);
    target.mForgotPasswordView = Utils.findRequiredViewAsType(source, R.id.forgot_password_view, "field 'mForgotPasswordView'", TextView.class);
    target.mLoginInstagramView = Utils.findRequiredViewAsType(source, R.id.login_instagram_view, "field 'mLoginInstagramView'", TextView.class);
    target.mLoginInstagramIconView = Utils.findRequiredViewAsType(source, R.id.instagram_icon_view, "field 'mLoginInstagramIconView'", ImageView.class);
    target.mSignInButton = Utils.findRequiredViewAsType(source, R.id.sign_in_button, "field 'mSignInButton'", Button.class);
    target.mSizeNotifierFrameLayout = Utils.findRequiredViewAsType(source, R.id.sizeNotifierContent, "field 'mSizeNotifierFrameLayout'", SizeNotifierFrameLayout.class);
  }

  @Override
  public void unbind() {
    SignInActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailField = null;
    target.mPasswordField = null;
    target.mForgotPasswordView = null;
    target.mLoginInstagramView = null;
    target.mLoginInstagramIconView = null;
    target.mSignInButton = null;
    target.mSizeNotifierFrameLayout = null;

    super.unbind();
  }
}
