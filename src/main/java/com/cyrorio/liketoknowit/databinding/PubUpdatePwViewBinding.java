/*
 * Binds the pub_update_pw_view layout, a LinearLayout form with three password EditTexts (current,
 * new, confirm), three TextInputLayouts, two TextViews for changing and forgetting the password,
 * and an included requirements view. The requirements view is wrapped in a nested
 * PubPwRequirementsViewBinding. inflate builds the tree and calls bind, which checks nine ids in
 * field order and stops at the first absent one with a NullPointerException naming it. The binding
 * holds no state beyond these view references.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.cyrorio.liketoknowit.R;

public final class PubUpdatePwViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView changePasswordTv;

  @NonNull
  public final TextInputLayout confirmPwTextInputLayout;

  @NonNull
  public final TextInputLayout currentPwTextInputLayout;

  @NonNull
  public final TextView forgotPasswordTv;

  @NonNull
  public final TextInputLayout newPwTextInputLayout;

  @NonNull
  public final EditText pubConfirmNewPasswordField;

  @NonNull
  public final EditText pubCurrentPasswordField;

  @NonNull
  public final EditText pubNewPasswordField;

  @NonNull
  public final PubPwRequirementsViewBinding requirementsInclude;

  /**
   * Private; the only caller is bind, after each argument has been checked for null.
   */
  private PubUpdatePwViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView changePasswordTv,
      @NonNull TextInputLayout confirmPwTextInputLayout,
      @NonNull TextInputLayout currentPwTextInputLayout, @NonNull TextView forgotPasswordTv,
      @NonNull TextInputLayout newPwTextInputLayout,
      @NonNull EditText pubConfirmNewPasswordField, @NonNull EditText pubCurrentPasswordField,
      @NonNull EditText pubNewPasswordField,
      @NonNull PubPwRequirementsViewBinding requirementsInclude) {
    this.rootView = rootView;
    this.changePasswordTv = changePasswordTv;
    this.confirmPwTextInputLayout = confirmPwTextInputLayout;
    this.currentPwTextInputLayout = currentPwTextInputLayout;
    this.forgotPasswordTv = forgotPasswordTv;
    this.newPwTextInputLayout = newPwTextInputLayout;
    this.pubConfirmNewPasswordField = pubConfirmNewPasswordField;
    this.pubCurrentPasswordField = pubCurrentPasswordField;
    this.pubNewPasswordField = pubNewPasswordField;
    this.requirementsInclude = requirementsInclude;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubUpdatePwViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubUpdatePwViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToParent false lets parent supply layout params without
    // adding the root. The explicit addView below means attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.pub_update_pw_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubUpdatePwViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.change_password_tv;
      TextView changePasswordTv = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordTv == null) {
        break missingId;
      }

      // Lookups follow the field order, which is alphabetical by id. When several ids are missing,
      // the message names the alphabetically first, e.g. confirm_pw_text_input_layout rather than
      // new_pw_text_input_layout.
      id = R.id.confirm_pw_text_input_layout;
      TextInputLayout confirmPwTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPwTextInputLayout == null) {
        break missingId;
      }

      id = R.id.current_pw_text_input_layout;
      TextInputLayout currentPwTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentPwTextInputLayout == null) {
        break missingId;
      }

      id = R.id.forgot_password_tv;
      TextView forgotPasswordTv = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordTv == null) {
        break missingId;
      }

      id = R.id.new_pw_text_input_layout;
      TextInputLayout newPwTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPwTextInputLayout == null) {
        break missingId;
      }

      id = R.id.pub_confirm_new_password_field;
      // The EditTexts are looked up by their own ids, separately from the TextInputLayouts, so
      // finding a TextInputLayout does not guarantee its field is present.
      EditText pubConfirmNewPasswordField = ViewBindings.findChildViewById(rootView, id);
      if (pubConfirmNewPasswordField == null) {
        break missingId;
      }

      id = R.id.pub_current_password_field;
      EditText pubCurrentPasswordField = ViewBindings.findChildViewById(rootView, id);
      if (pubCurrentPasswordField == null) {
        break missingId;
      }

      id = R.id.pub_new_password_field;
      EditText pubNewPasswordField = ViewBindings.findChildViewById(rootView, id);
      if (pubNewPasswordField == null) {
        break missingId;
      }

      id = R.id.requirements_include;
      // The include is found as a plain View and passed to PubPwRequirementsViewBinding.bind,
      // which resolves the requirements view's own children. This is the last id checked, so every
      // other id has already passed.
      View requirementsInclude = ViewBindings.findChildViewById(rootView, id);
      if (requirementsInclude == null) {
        break missingId;
      }
      PubPwRequirementsViewBinding binding_requirementsInclude = PubPwRequirementsViewBinding.bind(requirementsInclude);

      // The cast requires the layout root to be a LinearLayout; otherwise a ClassCastException is
      // thrown here, after all lookups have succeeded.
      return new PubUpdatePwViewBinding((LinearLayout) rootView, changePasswordTv,
          confirmPwTextInputLayout, currentPwTextInputLayout, forgotPasswordTv,
          newPwTextInputLayout, pubConfirmNewPasswordField, pubCurrentPasswordField,
          pubNewPasswordField, binding_requirementsInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
