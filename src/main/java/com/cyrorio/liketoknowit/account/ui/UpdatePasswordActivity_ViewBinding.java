/*
 * Wires UpdatePasswordActivity's views by id: a TextView for the create-new-password text, two
 * PasswordFields for the current and new passwords, and the save button. The single-argument
 * constructor roots the lookups at the window's decor view. unbind clears the target reference
 * before nulling the fields, so calling it twice throws instead of clearing twice. The base class
 * is bound first and released last.
 */
package com.cyrorio.liketoknowit.account.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.BaseActivity_ViewBinding;
import com.cyrorio.liketoknowit.widgets.PasswordField;

public final class UpdatePasswordActivity_ViewBinding extends BaseActivity_ViewBinding {
  private UpdatePasswordActivity target;

  @UiThread
  public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    // Declared as a plain TextView, unlike the two password inputs below, so the layout view with
    // this id only needs to be a TextView.
    target.mCreateNewPasswordField = Utils.findRequiredViewAsType(source, R.id.create_new_password_field, "field 'mCreateNewPasswordField'", TextView.class);
    target.mCurrentPasswordField = Utils.findRequiredViewAsType(source, R.id.current_password_field, "field 'mCurrentPasswordField'", PasswordField.class);
    target.mNewPasswordField = Utils.findRequiredViewAsType(source, R.id.new_password_field, "field 'mNewPasswordField'", PasswordField.class);
    target.mSavePasswordButton = Utils.findRequiredViewAsType(source, R.id.save_password_button, "field 'mSavePasswordButton'", Button.class);
  }

  @Override
  public void unbind() {
    UpdatePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCreateNewPasswordField = null;
    target.mCurrentPasswordField = null;
    target.mNewPasswordField = null;
    target.mSavePasswordButton = null;

    super.unbind();
  }
}
