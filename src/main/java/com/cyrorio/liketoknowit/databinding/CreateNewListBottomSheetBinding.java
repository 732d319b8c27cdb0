/*
 * Wraps the inflated create_new_list_bottom_sheet layout, whose root is a ScrollView, and exposes
 * its nine named child views as final fields. Callers either inflate the layout through one of the
 * two inflate overloads or pass an already inflated root to bind. Both paths end in bind, which
 * looks up every child by id and builds the instance through the private constructor. The fields
 * are set once and never reassigned, so the binding stays tied to the one view tree it was built
 * from.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class CreateNewListBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView cancel;

  @NonNull
  public final View cancelBg;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final EditText listNameInput;

  @NonNull
  public final RsGlideImageView productImage;

  @NonNull
  public final TextView save;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final View toolbarSeparator;

  /**
   * Private so that bind is the only way to build an instance, which means every field has already
   * passed its null check.
   */
  private CreateNewListBottomSheetBinding(@NonNull ScrollView rootView, @NonNull ImageView cancel,
      @NonNull View cancelBg, @NonNull ImageView dragHandle, @NonNull EditText listNameInput,
      @NonNull RsGlideImageView productImage, @NonNull TextView save, @NonNull TextView title,
      @NonNull ConstraintLayout toolbar, @NonNull View toolbarSeparator) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.cancelBg = cancelBg;
    this.dragHandle = dragHandle;
    this.listNameInput = listNameInput;
    this.productImage = productImage;
    this.save = save;
    this.title = title;
    this.toolbar = toolbar;
    this.toolbarSeparator = toolbarSeparator;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateNewListBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot set to false even when attachToParent is true, so the parent only
   * supplies layout parameters. The view is then added by hand and bind runs on the new root. A
   * true attachToParent with a null parent fails at addView.
   */
  @NonNull
  public static CreateNewListBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.create_new_list_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateNewListBottomSheetBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the child that was
    // missing.
    int id;
    // The labeled block acts as a shared failure exit: any null lookup breaks out to the throw
    // below, and only the path where all nine views are found reaches the return. Lookups run in a
    // fixed order, so if both save and title are absent, save is the one reported.
    missingId: {
      id = R.id.cancel;
      ImageView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.cancel_bg;
      View cancelBg = ViewBindings.findChildViewById(rootView, id);
      if (cancelBg == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.list_name_input;
      EditText listNameInput = ViewBindings.findChildViewById(rootView, id);
      if (listNameInput == null) {
        break missingId;
      }

      id = R.id.product_image;
      RsGlideImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.save;
      TextView save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_separator;
      View toolbarSeparator = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSeparator == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root type raises
      // ClassCastException here.
      return new CreateNewListBottomSheetBinding((ScrollView) rootView, cancel, cancelBg,
          dragHandle, listNameInput, productImage, save, title, toolbar, toolbarSeparator);
    }
    // getResourceName turns the numeric id into its package:type/name string for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
