/*
 * Holds references into the no_auth_tab_page layout: a nested GlobalSearchToolbarBinding and four
 * text views for title, description, sign in and sign up. inflate builds the tree without
 * attaching it, adds it to the parent if asked, then calls bind, which finds each child by id in a
 * fixed order. NoAuthBottomSheetBinding.bind calls bind here on its nested page, so a child
 * missing from this layout also makes that outer bind fail.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class NoAuthTabPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GlobalSearchToolbarBinding globalSearchToolbar;

  @NonNull
  public final TextView noAuthDescription;

  @NonNull
  public final TextView noAuthSignIn;

  @NonNull
  public final TextView noAuthSignUp;

  @NonNull
  public final TextView noAuthTitle;

  private NoAuthTabPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull GlobalSearchToolbarBinding globalSearchToolbar,
      @NonNull TextView noAuthDescription, @NonNull TextView noAuthSignIn,
      @NonNull TextView noAuthSignUp, @NonNull TextView noAuthTitle) {
    this.rootView = rootView;
    this.globalSearchToolbar = globalSearchToolbar;
    this.noAuthDescription = noAuthDescription;
    this.noAuthSignIn = noAuthSignIn;
    this.noAuthSignUp = noAuthSignUp;
    this.noAuthTitle = noAuthTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoAuthTabPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoAuthTabPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.no_auth_tab_page, parent, false);
    // A true attachToParent with a null parent fails at addView; the one-argument inflate passes
    // false, so it never reaches this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoAuthTabPageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run toolbar, description, sign in, sign up, title; if both the toolbar and the title
    // are absent, only the toolbar's id is reported, because the block exits on the first null.
    missingId: {
      id = R.id.global_search_toolbar;
      View globalSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalSearchToolbar == null) {
        break missingId;
      }
      // The toolbar view is wrapped as soon as it is found, before the four text views are looked
      // up, so this call runs even when a later lookup fails.
      GlobalSearchToolbarBinding binding_globalSearchToolbar = GlobalSearchToolbarBinding.bind(globalSearchToolbar);

      id = R.id.no_auth_description;
      TextView noAuthDescription = ViewBindings.findChildViewById(rootView, id);
      if (noAuthDescription == null) {
        break missingId;
      }

      id = R.id.no_auth_sign_in;
      TextView noAuthSignIn = ViewBindings.findChildViewById(rootView, id);
      if (noAuthSignIn == null) {
        break missingId;
      }

      id = R.id.no_auth_sign_up;
      TextView noAuthSignUp = ViewBindings.findChildViewById(rootView, id);
      if (noAuthSignUp == null) {
        break missingId;
      }

      id = R.id.no_auth_title;
      TextView noAuthTitle = ViewBindings.findChildViewById(rootView, id);
      if (noAuthTitle == null) {
        break missingId;
      }

      return new NoAuthTabPageBinding((ConstraintLayout) rootView, binding_globalSearchToolbar,
          noAuthDescription, noAuthSignIn, noAuthSignUp, noAuthTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name, ending in
    // id/no_auth_title when the title is the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
