/*
 * Wraps a layout whose root is a single LinearLayout with no child views to look up. That root is
 * exposed through both getRoot and the accountSettingsActivity field. inflate builds the view and
 * optionally adds it to a parent, and bind only checks for null and casts.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class AccountSettingsActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout as rootView.
   */
  @NonNull
  public final LinearLayout accountSettingsActivity;

  private AccountSettingsActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout accountSettingsActivity) {
    this.rootView = rootView;
    this.accountSettingsActivity = accountSettingsActivity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_settings_activity, parent, false);
    // If the flag is true and parent is null, this call throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSettingsActivityBinding bind(@NonNull View rootView) {
    // The explicit check gives a NullPointerException with the message rootView; a non-null view
    // that is not a LinearLayout fails with a ClassCastException on the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout accountSettingsActivity = (LinearLayout) rootView;

    return new AccountSettingsActivityBinding((LinearLayout) rootView, accountSettingsActivity);
  }
}
