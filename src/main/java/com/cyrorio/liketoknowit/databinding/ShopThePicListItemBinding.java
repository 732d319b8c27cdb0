/*
 * Binds the R.layout.shop_the_pic_list_item layout, a RelativeLayout root, to typed references for
 * two title TextViews and two plain Views named as the start and end lines of a title field.
 * inflate passes the inflated root to bind. bind requires all four children by id, then builds the
 * instance or throws naming the first missing id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ShopThePicListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView shopTheGuideTitleField;

  @NonNull
  public final TextView shopThePicTitleField;

  @NonNull
  public final View shopThePicTitleFieldLineEnd;

  @NonNull
  public final View shopThePicTitleFieldLineStart;

  /**
   * Private; only bind calls it, after all four lookups succeed, so every public field is
   * non-null.
   */
  private ShopThePicListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView shopTheGuideTitleField, @NonNull TextView shopThePicTitleField,
      @NonNull View shopThePicTitleFieldLineEnd, @NonNull View shopThePicTitleFieldLineStart) {
    this.rootView = rootView;
    this.shopTheGuideTitleField = shopTheGuideTitleField;
    this.shopThePicTitleField = shopThePicTitleField;
    this.shopThePicTitleFieldLineEnd = shopThePicTitleFieldLineEnd;
    this.shopThePicTitleFieldLineStart = shopThePicTitleFieldLineStart;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShopThePicListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShopThePicListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the root's layout params but is never attached here; attaching is done by
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.shop_the_pic_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids in declaration order and stops at the first miss with a NullPointerException; a
   * root that is not a RelativeLayout throws ClassCastException at the constructor call instead.
   */
  @NonNull
  public static ShopThePicListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each id is assigned before its lookup so the shared error path below can report it.
      id = R.id.shop_the_guide_title_field;
      TextView shopTheGuideTitleField = ViewBindings.findChildViewById(rootView, id);
      if (shopTheGuideTitleField == null) {
        break missingId;
      }

      id = R.id.shop_the_pic_title_field;
      TextView shopThePicTitleField = ViewBindings.findChildViewById(rootView, id);
      if (shopThePicTitleField == null) {
        break missingId;
      }

      id = R.id.shop_the_pic_title_field_line_end;
      View shopThePicTitleFieldLineEnd = ViewBindings.findChildViewById(rootView, id);
      if (shopThePicTitleFieldLineEnd == null) {
        break missingId;
      }

      id = R.id.shop_the_pic_title_field_line_start;
      View shopThePicTitleFieldLineStart = ViewBindings.findChildViewById(rootView, id);
      if (shopThePicTitleFieldLineStart == null) {
        break missingId;
      }

      // The root is cast only here, so missing children are reported before a wrong root type.
      return new ShopThePicListItemBinding((RelativeLayout) rootView, shopTheGuideTitleField,
          shopThePicTitleField, shopThePicTitleFieldLineEnd, shopThePicTitleFieldLineStart);
    }
    // The integer id is turned into its resource name so the message points at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
