/*
 * Exposes the views of the email change form: a root LinearLayout holding a prompt text, new and
 * confirmation email fields, and their text input layouts. Both inflate overloads finish in bind,
 * which resolves each child by id. It creates the binding only when all five are found, otherwise
 * throwing with the resource name of the missing id.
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

public final class PubCurrentEmailViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Container view typed as TextInputLayout, held apart from the EditText fields below.
   */
  @NonNull
  public final TextInputLayout confirmEmailTextInputLayout;

  @NonNull
  public final TextView provideEmailTv;

  @NonNull
  public final EditText pubConfirmEmailField;

  @NonNull
  public final EditText pubNewEmailField;

  @NonNull
  public final TextInputLayout pubNewEmailLayout;

  private PubCurrentEmailViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout confirmEmailTextInputLayout, @NonNull TextView provideEmailTv,
      @NonNull EditText pubConfirmEmailField, @NonNull EditText pubNewEmailField,
      @NonNull TextInputLayout pubNewEmailLayout) {
    this.rootView = rootView;
    this.confirmEmailTextInputLayout = confirmEmailTextInputLayout;
    this.provideEmailTv = provideEmailTv;
    this.pubConfirmEmailField = pubConfirmEmailField;
    this.pubNewEmailField = pubNewEmailField;
    this.pubNewEmailLayout = pubNewEmailLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubCurrentEmailViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to inflate lets the root take layout params from it, while attachment is left
   * to the explicit addView. With attachToParent true, a null parent throws.
   */
  @NonNull
  public static PubCurrentEmailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pub_current_email_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in this order: confirm layout, prompt, confirm field, new field, new layout. The
   * first null stops the search, so later ids are never looked up. The root must be a LinearLayout
   * for the cast at the end to succeed.
   */
  @NonNull
  public static PubCurrentEmailViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.confirm_email_text_input_layout;
      TextInputLayout confirmEmailTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmEmailTextInputLayout == null) {
        break missingId;
      }

      id = R.id.provide_email_tv;
      TextView provideEmailTv = ViewBindings.findChildViewById(rootView, id);
      if (provideEmailTv == null) {
        break missingId;
      }

      id = R.id.pub_confirm_email_field;
      EditText pubConfirmEmailField = ViewBindings.findChildViewById(rootView, id);
      if (pubConfirmEmailField == null) {
        break missingId;
      }

      id = R.id.pub_new_email_field;
      EditText pubNewEmailField = ViewBindings.findChildViewById(rootView, id);
      if (pubNewEmailField == null) {
        break missingId;
      }

      id = R.id.pub_new_email_layout;
      TextInputLayout pubNewEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (pubNewEmailLayout == null) {
        break missingId;
      }

      return new PubCurrentEmailViewBinding((LinearLayout) rootView, confirmEmailTextInputLayout,
          provideEmailTv, pubConfirmEmailField, pubNewEmailField, pubNewEmailLayout);
    }
    // Reached only through a break, where id still holds the last id tried, which is the missing
    // one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
