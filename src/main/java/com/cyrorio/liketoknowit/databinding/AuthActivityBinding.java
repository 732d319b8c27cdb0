/*
 * Binds an activity layout that holds a ComposeView and a FragmentContainerView under a
 * ConstraintLayout root. bind exposes the root twice, as getRoot and as authActivityLayout. It
 * then finds the compose view and the fragment container by id and throws a NullPointerException
 * naming any that is missing. The inflate overloads only create and optionally attach the view
 * before delegating to bind.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class AuthActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final ConstraintLayout authActivityLayout;

  @NonNull
  public final ComposeView composeView;

  /**
   * FragmentContainerView found under R.id.container.
   */
  @NonNull
  public final FragmentContainerView container;

  private AuthActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout authActivityLayout, @NonNull ComposeView composeView,
      @NonNull FragmentContainerView container) {
    this.rootView = rootView;
    this.authActivityLayout = authActivityLayout;
    this.composeView = composeView;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false.
   */
  @NonNull
  public static AuthActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.auth_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast happens before any lookup, so a root of the wrong type throws a
      // ClassCastException before any missing child is reported.
      ConstraintLayout authActivityLayout = (ConstraintLayout) rootView;

      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      // Checked after compose_view, so if both are missing the message names compose_view.
      id = R.id.container;
      FragmentContainerView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      return new AuthActivityBinding((ConstraintLayout) rootView, authActivityLayout, composeView,
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
