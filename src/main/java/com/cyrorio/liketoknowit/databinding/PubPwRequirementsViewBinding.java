/*
 * Binds the password-requirements panel, a LinearLayout with five required TextViews exposed as
 * fields, so callers can update each text without lookups. inflate builds the layout and calls
 * bind. bind looks up the five ids in a fixed order, stops at the first absent one and throws a
 * NullPointerException with its resource name. The root is cast to LinearLayout only after all
 * five are found.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubPwRequirementsViewBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView minimumCharactersTv;

  public final TextView mustContainCapitalsTv;

  public final TextView mustContainLowersTv;

  public final TextView mustContainSpecialsTv;

  public final TextView pwMustHaveTv;

  private PubPwRequirementsViewBinding(LinearLayout rootView, TextView minimumCharactersTv,
      TextView mustContainCapitalsTv, TextView mustContainLowersTv, TextView mustContainSpecialsTv,
      TextView pwMustHaveTv) {
    this.rootView = rootView;
    this.minimumCharactersTv = minimumCharactersTv;
    this.mustContainCapitalsTv = mustContainCapitalsTv;
    this.mustContainLowersTv = mustContainLowersTv;
    this.mustContainSpecialsTv = mustContainSpecialsTv;
    this.pwMustHaveTv = pwMustHaveTv;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Null parent: the root gets no layout params from a parent, and nothing is attached.
   */
  public static PubPwRequirementsViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PubPwRequirementsViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false keeps attachment in the addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.pub_pw_requirements_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PubPwRequirementsViewBinding bind(View rootView) {
    int id;
    // Order matters for error reporting: if both minimum_characters_tv and pw_must_have_tv are
    // absent, id is minimum_characters_tv at the first break, so only that name appears in the
    // message.
    missingId: {
      id = R.id.minimum_characters_tv;
      TextView minimumCharactersTv = ViewBindings.findChildViewById(rootView, id);
      if (minimumCharactersTv == null) {
        break missingId;
      }

      id = R.id.must_contain_capitals_tv;
      TextView mustContainCapitalsTv = ViewBindings.findChildViewById(rootView, id);
      if (mustContainCapitalsTv == null) {
        break missingId;
      }

      id = R.id.must_contain_lowers_tv;
      TextView mustContainLowersTv = ViewBindings.findChildViewById(rootView, id);
      if (mustContainLowersTv == null) {
        break missingId;
      }

      id = R.id.must_contain_specials_tv;
      TextView mustContainSpecialsTv = ViewBindings.findChildViewById(rootView, id);
      if (mustContainSpecialsTv == null) {
        break missingId;
      }

      id = R.id.pw_must_have_tv;
      TextView pwMustHaveTv = ViewBindings.findChildViewById(rootView, id);
      if (pwMustHaveTv == null) {
        break missingId;
      }

      return new PubPwRequirementsViewBinding((LinearLayout) rootView, minimumCharactersTv,
          mustContainCapitalsTv, mustContainLowersTv, mustContainSpecialsTv, pwMustHaveTv);
    }
    // getResourceName gives the package:type/name form, and concat appends it to the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
