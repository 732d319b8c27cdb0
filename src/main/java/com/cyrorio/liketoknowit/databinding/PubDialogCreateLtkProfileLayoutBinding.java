/*
 * Binds the views of R.layout.pub_dialog_create_ltk_profile_layout. inflate builds the tree, and
 * bind looks up buttonNo, buttonYes, description and heading below the root. It constructs the
 * binding only when all four exist. The binding sets no listeners or text, so wiring the two
 * buttons and filling the texts is left to its caller.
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

import com.cyrorio.liketoknowit.R;

public final class PubDialogCreateLtkProfileLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind casts each view to its declared type, so changing either button's class in the layout
   * must be matched here or bind throws ClassCastException.
   */
  @NonNull
  public final ImageView buttonNo;

  @NonNull
  public final TextView buttonYes;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView heading;

  private PubDialogCreateLtkProfileLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonNo, @NonNull TextView buttonYes, @NonNull TextView description,
      @NonNull TextView heading) {
    this.rootView = rootView;
    this.buttonNo = buttonNo;
    this.buttonYes = buttonYes;
    this.description = description;
    this.heading = heading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubDialogCreateLtkProfileLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no layout params from a parent; the three-argument form keeps
    // them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubDialogCreateLtkProfileLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so it returns the layout root; attaching happens
    // with addView next and needs a non-null parent.
    View root = inflater.inflate(R.layout.pub_dialog_create_ltk_profile_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubDialogCreateLtkProfileLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error can name it.
    int id;
    // Lookups run in field order. For example, if button_no is absent the block exits at once with
    // id set to R.id.button_no, and the other three ids are never searched.
    missingId: {
      id = R.id.button_no;
      ImageView buttonNo = ViewBindings.findChildViewById(rootView, id);
      if (buttonNo == null) {
        break missingId;
      }

      id = R.id.button_yes;
      TextView buttonYes = ViewBindings.findChildViewById(rootView, id);
      if (buttonYes == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      // Reached only when all four were found; the root cast here throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new PubDialogCreateLtkProfileLayoutBinding((ConstraintLayout) rootView, buttonNo,
          buttonYes, description, heading);
    }
    // Reached only by a break; getResourceName renders the failed id as its full resource name so
    // the message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
