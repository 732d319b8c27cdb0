/*
 * Binds the pub_bottom_sheet_add_folder_layout sheet: a ConstraintLayout root with a title, a drag
 * handle, a Material TextInputEditText for the folder name, a save TextView and a separator View.
 * inflate inflates detached and calls bind. bind looks up the five children in order and builds
 * the binding only when all of them exist. The class holds no state besides these view references,
 * each set once in the constructor.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.cyrorio.liketoknowit.R;

public final class PubBottomSheetAddFolderLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addFolderTitle;

  @NonNull
  public final ImageView dragHandle;

  /**
   * Typed as TextInputEditText, so the view under folder_name_edit must be that class or a
   * subclass. Otherwise the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final TextInputEditText folderNameEdit;

  @NonNull
  public final TextView saveFolder;

  @NonNull
  public final View titleSeparator;

  /**
   * Private, so bind is the only path to an instance, and it passes only non-null views.
   */
  private PubBottomSheetAddFolderLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addFolderTitle, @NonNull ImageView dragHandle,
      @NonNull TextInputEditText folderNameEdit, @NonNull TextView saveFolder,
      @NonNull View titleSeparator) {
    this.rootView = rootView;
    this.addFolderTitle = addFolderTitle;
    this.dragHandle = dragHandle;
    this.folderNameEdit = folderNameEdit;
    this.saveFolder = saveFolder;
    this.titleSeparator = titleSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubBottomSheetAddFolderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubBottomSheetAddFolderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the sheet's ConstraintLayout, which bind casts.
    // addView attaches it afterwards. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.pub_bottom_sheet_add_folder_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubBottomSheetAddFolderLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order. If both drag_handle and save_folder are missing, the break
    // happens at drag_handle and the error names it.
    missingId: {
      id = R.id.add_folder_title;
      // findChildViewById searches only the descendants of rootView, so none of these ids may sit
      // on the root itself.
      TextView addFolderTitle = ViewBindings.findChildViewById(rootView, id);
      if (addFolderTitle == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.folder_name_edit;
      TextInputEditText folderNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (folderNameEdit == null) {
        break missingId;
      }

      id = R.id.save_folder;
      TextView saveFolder = ViewBindings.findChildViewById(rootView, id);
      if (saveFolder == null) {
        break missingId;
      }

      id = R.id.title_separator;
      View titleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (titleSeparator == null) {
        break missingId;
      }

      // The cast happens only after all five lookups succeed. A root that is not a
      // ConstraintLayout throws a ClassCastException here.
      return new PubBottomSheetAddFolderLayoutBinding((ConstraintLayout) rootView, addFolderTitle,
          dragHandle, folderNameEdit, saveFolder, titleSeparator);
    }
    // Reached only through a break. The int id becomes a readable "package:id/entry" name in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
