/*
 * Finds UpdateEmailActivity's email field and save button by id under the given root, using the
 * window's decor view when no root is passed, and nulls both on unbind. The quoted field names
 * label the error raised if a view is missing or of the wrong type. A second unbind call throws,
 * because target is already cleared.
 */
package com.cyrorio.liketoknowit.account.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.BaseActivity_ViewBinding;

public final class UpdateEmailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private UpdateEmailActivity target;

  @UiThread
  public UpdateEmailActivity_ViewBinding(UpdateEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateEmailActivity_ViewBinding(UpdateEmailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mEmailField = Utils.findRequiredViewAsType(source, R.id.email_field, "field 'mEmailField'", EditText.class);
    target.mSaveEmailButton = Utils.findRequiredViewAsType(source, R.id.save_email_button, "field 'mSaveEmailButton'", Button.class);
  }

  @Override
  public void unbind() {
    UpdateEmailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailField = null;
    target.mSaveEmailButton = null;

    super.unbind();
  }
}
