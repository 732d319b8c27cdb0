/*
 * Binds the creator_web_post_success_snackbar_layout, a ConstraintLayout root with three TextViews
 * named snackbarShare, snackbarText and snackbarView. Callers inflate through either overload or
 * pass an existing root to bind. bind checks each of the three ids in turn and either returns the
 * populated instance or throws NullPointerException carrying the resource name of the first absent
 * one.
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

public final class CreatorWebPostSuccessSnackbarLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView snackbarShare;

  @NonNull
  public final TextView snackbarText;

  @NonNull
  public final TextView snackbarView;

  private CreatorWebPostSuccessSnackbarLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView snackbarShare, @NonNull TextView snackbarText,
      @NonNull TextView snackbarView) {
    this.rootView = rootView;
    this.snackbarShare = snackbarShare;
    this.snackbarText = snackbarText;
    this.snackbarView = snackbarView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreatorWebPostSuccessSnackbarLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreatorWebPostSuccessSnackbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; the parent, when given, only shapes layout parameters.
    // attachToParent adds the view afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.creator_web_post_success_snackbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreatorWebPostSuccessSnackbarLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so when a lookup returns null the break leaves id
    // on that view. If snackbarText is missing, the message names snackbarText even when
    // snackbarView is also missing.
    missingId: {
      id = R.id.snackbarShare;
      TextView snackbarShare = ViewBindings.findChildViewById(rootView, id);
      if (snackbarShare == null) {
        break missingId;
      }

      id = R.id.snackbarText;
      TextView snackbarText = ViewBindings.findChildViewById(rootView, id);
      if (snackbarText == null) {
        break missingId;
      }

      id = R.id.snackbarView;
      TextView snackbarView = ViewBindings.findChildViewById(rootView, id);
      if (snackbarView == null) {
        break missingId;
      }

      return new CreatorWebPostSuccessSnackbarLayoutBinding((ConstraintLayout) rootView,
          snackbarShare, snackbarText, snackbarView);
    }
    // Converts the numeric id to its full resource name so the error says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
