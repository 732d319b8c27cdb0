/*
 * Gives typed access to the views of the policy agreement screen. The screen has a
 * ConstraintLayout root, a scrolling input block, and three groups each made of a blurb, a check
 * box and a check text, for cookies, privacy and terms. The inflate overloads build the tree and
 * pass its root to bind, which looks up all thirteen children by id before constructing the
 * binding. The first absent id ends bind with an exception. The binding sets no listeners and
 * reads no checked state; linking the check boxes to the agree button is not done here.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class AuthPoliciesAgreeLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView agreeButton;

  @NonNull
  public final LinearLayout buttonBlock;

  @NonNull
  public final TextView disagreeButton;

  /**
   * Here inputBlock is a ScrollView, unlike the CardView of the same id in the log-in binding, so
   * each binding expects its own layout.
   */
  @NonNull
  public final ScrollView inputBlock;

  @NonNull
  public final TextView policyCookieBlurb;

  /**
   * Typed as AppCompatCheckBox, so callers can read and set the checked state directly without a
   * cast.
   */
  @NonNull
  public final AppCompatCheckBox policyCookieCheckBox;

  @NonNull
  public final TextView policyCookieCheckText;

  @NonNull
  public final TextView policyPrivacyBlurb;

  @NonNull
  public final AppCompatCheckBox policyPrivacyCheckBox;

  @NonNull
  public final TextView policyPrivacyCheckText;

  @NonNull
  public final TextView policyTosBlurb;

  @NonNull
  public final AppCompatCheckBox policyTosCheckBox;

  @NonNull
  public final TextView policyTosCheckText;

  private AuthPoliciesAgreeLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView agreeButton, @NonNull LinearLayout buttonBlock,
      @NonNull TextView disagreeButton, @NonNull ScrollView inputBlock,
      @NonNull TextView policyCookieBlurb, @NonNull AppCompatCheckBox policyCookieCheckBox,
      @NonNull TextView policyCookieCheckText, @NonNull TextView policyPrivacyBlurb,
      @NonNull AppCompatCheckBox policyPrivacyCheckBox, @NonNull TextView policyPrivacyCheckText,
      @NonNull TextView policyTosBlurb, @NonNull AppCompatCheckBox policyTosCheckBox,
      @NonNull TextView policyTosCheckText) {
    this.rootView = rootView;
    this.agreeButton = agreeButton;
    this.buttonBlock = buttonBlock;
    this.disagreeButton = disagreeButton;
    this.inputBlock = inputBlock;
    this.policyCookieBlurb = policyCookieBlurb;
    this.policyCookieCheckBox = policyCookieCheckBox;
    this.policyCookieCheckText = policyCookieCheckText;
    this.policyPrivacyBlurb = policyPrivacyBlurb;
    this.policyPrivacyCheckBox = policyPrivacyCheckBox;
    this.policyPrivacyCheckText = policyPrivacyCheckText;
    this.policyTosBlurb = policyTosBlurb;
    this.policyTosCheckBox = policyTosCheckBox;
    this.policyTosCheckText = policyTosCheckText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthPoliciesAgreeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root has no container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthPoliciesAgreeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so inflate returns the layout root that bind must receive; returning the
    // parent would make bind search the wrong tree. A given parent still supplies layout params.
    // Attaching happens below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.auth_policies_agree_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthPoliciesAgreeLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the error below names the missing view.
    int id;
    // The labeled block gives all thirteen lookups one failure path. A break falls through to the
    // throw with id set to the failed lookup, and a later id is never checked once an earlier one
    // fails.
    missingId: {
      id = R.id.agree_button;
      // The generic lookup casts on assignment, so a view of another class at this id throws
      // ClassCastException rather than the missing-view error.
      TextView agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = R.id.button_block;
      LinearLayout buttonBlock = ViewBindings.findChildViewById(rootView, id);
      if (buttonBlock == null) {
        break missingId;
      }

      id = R.id.disagree_button;
      TextView disagreeButton = ViewBindings.findChildViewById(rootView, id);
      if (disagreeButton == null) {
        break missingId;
      }

      id = R.id.input_block;
      ScrollView inputBlock = ViewBindings.findChildViewById(rootView, id);
      if (inputBlock == null) {
        break missingId;
      }

      // The three policy groups are checked cookie, then privacy, then terms, each as blurb, check
      // box, check text. If the privacy check box and the terms text are both absent, the message
      // names policy_privacy_check_box.
      id = R.id.policy_cookie_blurb;
      TextView policyCookieBlurb = ViewBindings.findChildViewById(rootView, id);
      if (policyCookieBlurb == null) {
        break missingId;
      }

      id = R.id.policy_cookie_check_box;
      // A plain CheckBox at this id would fail the cast, because the local requires
      // AppCompatCheckBox.
      AppCompatCheckBox policyCookieCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (policyCookieCheckBox == null) {
        break missingId;
      }

      id = R.id.policy_cookie_check_text;
      TextView policyCookieCheckText = ViewBindings.findChildViewById(rootView, id);
      if (policyCookieCheckText == null) {
        break missingId;
      }

      id = R.id.policy_privacy_blurb;
      TextView policyPrivacyBlurb = ViewBindings.findChildViewById(rootView, id);
      if (policyPrivacyBlurb == null) {
        break missingId;
      }

      id = R.id.policy_privacy_check_box;
      AppCompatCheckBox policyPrivacyCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (policyPrivacyCheckBox == null) {
        break missingId;
      }

      id = R.id.policy_privacy_check_text;
      TextView policyPrivacyCheckText = ViewBindings.findChildViewById(rootView, id);
      if (policyPrivacyCheckText == null) {
        break missingId;
      }

      id = R.id.policy_tos_blurb;
      TextView policyTosBlurb = ViewBindings.findChildViewById(rootView, id);
      if (policyTosBlurb == null) {
        break missingId;
      }

      id = R.id.policy_tos_check_box;
      AppCompatCheckBox policyTosCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (policyTosCheckBox == null) {
        break missingId;
      }

      id = R.id.policy_tos_check_text;
      TextView policyTosCheckText = ViewBindings.findChildViewById(rootView, id);
      if (policyTosCheckText == null) {
        break missingId;
      }

      // Reached only when all thirteen views were found; the root passed to bind must be a
      // ConstraintLayout or this cast throws.
      return new AuthPoliciesAgreeLayoutBinding((ConstraintLayout) rootView, agreeButton,
          buttonBlock, disagreeButton, inputBlock, policyCookieBlurb, policyCookieCheckBox,
          policyCookieCheckText, policyPrivacyBlurb, policyPrivacyCheckBox, policyPrivacyCheckText,
          policyTosBlurb, policyTosCheckBox, policyTosCheckText);
    }
    // Looks up the resource name for the id that failed, so the message names a view instead of
    // showing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
