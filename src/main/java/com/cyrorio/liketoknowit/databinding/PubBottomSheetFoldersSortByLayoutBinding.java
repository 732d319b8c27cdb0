/*
 * Binds pub_bottom_sheet_folders_sort_by_layout, a ConstraintLayout sheet with a toolbar, a title,
 * apply and cancel TextViews, and three sort option TextViews (date, A to Z, Z to A), each paired
 * with a separator View. inflate inflates detached and then calls bind. bind finds all ten
 * children by id in a fixed order and constructs the binding only when every one exists. The first
 * absent id is reported in a NullPointerException.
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

public final class PubBottomSheetFoldersSortByLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Despite the Layout suffix, this is bound as a TextView. The view under sort_by_a_z_layout must
   * be a TextView or subclass, or the assignment in bind throws a ClassCastException. The same
   * holds for the date and Z to A options.
   */
  @NonNull
  public final TextView sortByAZLayout;

  @NonNull
  public final View sortByAZSeparator;

  @NonNull
  public final TextView sortByApply;

  @NonNull
  public final TextView sortByCancel;

  @NonNull
  public final TextView sortByDateLayout;

  @NonNull
  public final View sortByDateSeparator;

  @NonNull
  public final TextView sortByTitle;

  @NonNull
  public final TextView sortByZALayout;

  @NonNull
  public final View sortByZASeparator;

  /**
   * A nested ConstraintLayout found by id. It is a different object from the root ConstraintLayout
   * that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Private, so bind is the only way to create an instance, and it passes all ten views non-null.
   */
  private PubBottomSheetFoldersSortByLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView sortByAZLayout, @NonNull View sortByAZSeparator,
      @NonNull TextView sortByApply, @NonNull TextView sortByCancel,
      @NonNull TextView sortByDateLayout, @NonNull View sortByDateSeparator,
      @NonNull TextView sortByTitle, @NonNull TextView sortByZALayout,
      @NonNull View sortByZASeparator, @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.sortByAZLayout = sortByAZLayout;
    this.sortByAZSeparator = sortByAZSeparator;
    this.sortByApply = sortByApply;
    this.sortByCancel = sortByCancel;
    this.sortByDateLayout = sortByDateLayout;
    this.sortByDateSeparator = sortByDateSeparator;
    this.sortByTitle = sortByTitle;
    this.sortByZALayout = sortByZALayout;
    this.sortByZASeparator = sortByZASeparator;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubBottomSheetFoldersSortByLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubBottomSheetFoldersSortByLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the inflater returns the sheet's own root, which bind casts to
    // ConstraintLayout. addView does the attaching. attachToParent true with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.pub_bottom_sheet_folders_sort_by_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubBottomSheetFoldersSortByLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out with id still holding that id. Order matters: with both
    // sort_by_apply and toolbar absent, the error names sort_by_apply, because it is looked up
    // first.
    missingId: {
      id = R.id.sort_by_a_z_layout;
      // findChildViewById looks only at descendants of rootView, never at rootView itself.
      TextView sortByAZLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortByAZLayout == null) {
        break missingId;
      }

      id = R.id.sort_by_a_z_separator;
      View sortByAZSeparator = ViewBindings.findChildViewById(rootView, id);
      if (sortByAZSeparator == null) {
        break missingId;
      }

      id = R.id.sort_by_apply;
      TextView sortByApply = ViewBindings.findChildViewById(rootView, id);
      if (sortByApply == null) {
        break missingId;
      }

      id = R.id.sort_by_cancel;
      TextView sortByCancel = ViewBindings.findChildViewById(rootView, id);
      if (sortByCancel == null) {
        break missingId;
      }

      id = R.id.sort_by_date_layout;
      TextView sortByDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortByDateLayout == null) {
        break missingId;
      }

      id = R.id.sort_by_date_separator;
      View sortByDateSeparator = ViewBindings.findChildViewById(rootView, id);
      if (sortByDateSeparator == null) {
        break missingId;
      }

      id = R.id.sort_by_title;
      TextView sortByTitle = ViewBindings.findChildViewById(rootView, id);
      if (sortByTitle == null) {
        break missingId;
      }

      id = R.id.sort_by_z_a_layout;
      TextView sortByZALayout = ViewBindings.findChildViewById(rootView, id);
      if (sortByZALayout == null) {
        break missingId;
      }

      id = R.id.sort_by_z_a_separator;
      View sortByZASeparator = ViewBindings.findChildViewById(rootView, id);
      if (sortByZASeparator == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Searched among descendants like the others, so the toolbar must be a child view and cannot
      // be the root.
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast happens only after all ten lookups succeed. A root of another type throws a
      // ClassCastException rather than the missing-id error.
      return new PubBottomSheetFoldersSortByLayoutBinding((ConstraintLayout) rootView,
          sortByAZLayout, sortByAZSeparator, sortByApply, sortByCancel, sortByDateLayout,
          sortByDateSeparator, sortByTitle, sortByZALayout, sortByZASeparator, toolbar);
    }
    // getResourceName turns the failing int id into a "package:id/entry" name so the message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
