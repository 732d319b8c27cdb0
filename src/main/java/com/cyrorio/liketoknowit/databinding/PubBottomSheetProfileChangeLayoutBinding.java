/*
 * Gives typed access to the views of the profile change bottom sheet layout, built by inflating
 * that layout or by binding an existing root. Inflation hands the root to bind, which takes the
 * root itself as the bottom sheet. It then finds each remaining child by id in a set order and
 * throws with the name of the first id not found. An instance exists only once all views are
 * resolved.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubBottomSheetProfileChangeLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because the layout's root doubles as the bottom sheet container.
   */
  @NonNull
  public final ConstraintLayout bottomSheet;

  @NonNull
  public final View extraBottom;

  @NonNull
  public final RecyclerView profileChangeRecyclerView;

  @NonNull
  public final View profileChangeTitleSeparator;

  @NonNull
  public final TextView title;

  @NonNull
  public final View titleSeparator;

  private PubBottomSheetProfileChangeLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomSheet, @NonNull View extraBottom,
      @NonNull RecyclerView profileChangeRecyclerView, @NonNull View profileChangeTitleSeparator,
      @NonNull TextView title, @NonNull View titleSeparator) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.extraBottom = extraBottom;
    this.profileChangeRecyclerView = profileChangeRecyclerView;
    this.profileChangeTitleSeparator = profileChangeTitleSeparator;
    this.title = title;
    this.titleSeparator = titleSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubBottomSheetProfileChangeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null because addView is called on it.
   * Inflating with attachToParent false still uses parent for layout params.
   */
  @NonNull
  public static PubBottomSheetProfileChangeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pub_bottom_sheet_profile_change_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubBottomSheetProfileChangeLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      // The bottom sheet is the root, not a child, so it is cast rather than searched for, since
      // findChildViewById looks only below the given view. A root of any other type fails here
      // with ClassCastException before any id is checked.
      ConstraintLayout bottomSheet = (ConstraintLayout) rootView;

      id = R.id.extra_bottom;
      View extraBottom = ViewBindings.findChildViewById(rootView, id);
      if (extraBottom == null) {
        break missingId;
      }

      id = R.id.profile_change_recycler_view;
      RecyclerView profileChangeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (profileChangeRecyclerView == null) {
        break missingId;
      }

      id = R.id.profile_change_title_separator;
      View profileChangeTitleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (profileChangeTitleSeparator == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_separator;
      View titleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (titleSeparator == null) {
        break missingId;
      }

      // rootView is cast again here, giving the same object already held in bottomSheet.
      return new PubBottomSheetProfileChangeLayoutBinding((ConstraintLayout) rootView, bottomSheet,
          extraBottom, profileChangeRecyclerView, profileChangeTitleSeparator, title,
          titleSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
