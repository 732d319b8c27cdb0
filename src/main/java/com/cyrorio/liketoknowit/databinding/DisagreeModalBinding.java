/*
 * Wraps the disagree_modal layout, a LinearLayout holding four TextViews for cancel, account
 * deletion, a detail line and logout, in a holder with one field per view. Callers either inflate
 * through one of the overloads or pass an already inflated root to bind; both routes end in bind,
 * which resolves the four TextViews in a fixed order and constructs the holder. If a lookup fails,
 * the resource name of that id goes into a NullPointerException, so the message points at the
 * first missing view.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class DisagreeModalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView deleteAccountLink;

  @NonNull
  public final TextView disagreeModalDetail1;

  @NonNull
  public final TextView logoutButton;

  private DisagreeModalBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelButton,
      @NonNull TextView deleteAccountLink, @NonNull TextView disagreeModalDetail1,
      @NonNull TextView logoutButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.deleteAccountLink = deleteAccountLink;
    this.disagreeModalDetail1 = disagreeModalDetail1;
    this.logoutButton = logoutButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisagreeModalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisagreeModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.disagree_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisagreeModalBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup jump to one shared error path; because id is
    // assigned before each lookup it still holds the failing id when control leaves the block,
    // e.g. a layout without logout_button reports that name even though the three earlier lookups
    // succeeded.
    missingId: {
      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.delete_account_link;
      TextView deleteAccountLink = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountLink == null) {
        break missingId;
      }

      id = R.id.disagree_modal_detail_1;
      TextView disagreeModalDetail1 = ViewBindings.findChildViewById(rootView, id);
      if (disagreeModalDetail1 == null) {
        break missingId;
      }

      id = R.id.logout_button;
      TextView logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind gets a root that is not a LinearLayout.
      return new DisagreeModalBinding((LinearLayout) rootView, cancelButton, deleteAccountLink,
          disagreeModalDetail1, logoutButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
