/*
 * Binds the dual__onboard_signup_page_fragment layout, a ConstraintLayout holding three image
 * views, a card, title and description text, a TabLayout, sign-in, sign-up and continue-as-guest
 * texts and two spacer views, into a holder with one field per view. Either inflate overload
 * inflates the layout and passes the root to bind, which resolves thirteen required views in
 * alphabetical order of their ids plus two optional guidelines. The first required view that is
 * absent stops the lookup and raises a NullPointerException naming its id; the guidelines cannot
 * cause that failure and are stored as null when absent, so they are the fields callers must
 * null-check.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class DualOnboardSignupPageFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomSpace;

  @NonNull
  public final RsGlideImageView callout;

  @NonNull
  public final RsGlideImageView card;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView continueAsGuest;

  @NonNull
  public final TextView description;

  /**
   * Null when the layout has no view with id g75; check before use.
   */
  @Nullable
  public final Guideline g75;

  /**
   * Null under the same condition for g80, independently of g75.
   */
  @Nullable
  public final Guideline g80;

  @NonNull
  public final ConstraintLayout imageLayout;

  @NonNull
  public final RsGlideImageView mask;

  @NonNull
  public final TextView signIn;

  @NonNull
  public final TextView signUp;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final View topSpacer;

  /**
   * Private so instances come from bind, which has already confirmed every non-null field was
   * found.
   */
  private DualOnboardSignupPageFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomSpace, @NonNull RsGlideImageView callout, @NonNull RsGlideImageView card,
      @NonNull CardView cardView, @NonNull TextView continueAsGuest, @NonNull TextView description,
      @Nullable Guideline g75, @Nullable Guideline g80, @NonNull ConstraintLayout imageLayout,
      @NonNull RsGlideImageView mask, @NonNull TextView signIn, @NonNull TextView signUp,
      @NonNull TabLayout tabLayout, @NonNull TextView title, @NonNull View topSpacer) {
    this.rootView = rootView;
    this.bottomSpace = bottomSpace;
    this.callout = callout;
    this.card = card;
    this.cardView = cardView;
    this.continueAsGuest = continueAsGuest;
    this.description = description;
    this.g75 = g75;
    this.g80 = g80;
    this.imageLayout = imageLayout;
    this.mask = mask;
    this.signIn = signIn;
    this.signUp = signUp;
    this.tabLayout = tabLayout;
    this.title = title;
    this.topSpacer = topSpacer;
  }

  /**
   * Returns the ConstraintLayout root, which the inflate overloads attach to the parent only when
   * asked.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualOnboardSignupPageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DualOnboardSignupPageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed so its layout parameters apply, but attachToRoot is false so the inflated
    // root, not the parent, comes back to bind.
    View root = inflater.inflate(R.layout.dual__onboard_signup_page_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualOnboardSignupPageFragmentBinding bind(@NonNull View rootView) {
    // id tracks the current required lookup so the shared throw below can name the view that was
    // missing; with bottom_space absent the message ends in id/bottom_space.
    int id;
    missingId: {
      id = R.id.bottom_space;
      View bottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpace == null) {
        break missingId;
      }

      id = R.id.callout;
      RsGlideImageView callout = ViewBindings.findChildViewById(rootView, id);
      if (callout == null) {
        break missingId;
      }

      id = R.id.card;
      RsGlideImageView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.continue_as_guest;
      TextView continueAsGuest = ViewBindings.findChildViewById(rootView, id);
      if (continueAsGuest == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // The guidelines are optional in this layout
      Guideline g75 = ViewBindings.findChildViewById(rootView, R.id.g75);

      // Neither guideline lookup updates id, so if a later required view is missing the message
      // still names that view, not a guideline.
      Guideline g80 = ViewBindings.findChildViewById(rootView, R.id.g80);

      id = R.id.image_layout;
      ConstraintLayout imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.mask;
      RsGlideImageView mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.sign_in;
      TextView signIn = ViewBindings.findChildViewById(rootView, id);
      if (signIn == null) {
        break missingId;
      }

      id = R.id.sign_up;
      TextView signUp = ViewBindings.findChildViewById(rootView, id);
      if (signUp == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_spacer;
      View topSpacer = ViewBindings.findChildViewById(rootView, id);
      if (topSpacer == null) {
        break missingId;
      }

      // Every required local is non-null here; g75 and g80 may be null and pass unchanged into
      // their nullable fields.
      return new DualOnboardSignupPageFragmentBinding((ConstraintLayout) rootView, bottomSpace,
          callout, card, cardView, continueAsGuest, description, g75, g80, imageLayout, mask, signIn,
          signUp, tabLayout, title, topSpacer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
