/*
 * Binds the list_item_global_search_header_with_4_icons_4_pills layout, a ConstraintLayout header
 * with four image buttons, four text pills and a title. The inflate overloads inflate the layout
 * and pass the root to bind. bind performs nine lookups in a fixed order: the icons from 1 to 4,
 * then the pills from 1 to 4, then the title. The first child not found ends the binding with an
 * exception that names its ID, and no partial binding is ever returned.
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

public final class ListItemGlobalSearchHeaderWith4Icons4PillsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The icon buttons are ImageViews looked up by icon_button1 through icon_button4. Their
   * numbering matches the order bind checks them.
   */
  @NonNull
  public final ImageView iconButton1;

  @NonNull
  public final ImageView iconButton2;

  @NonNull
  public final ImageView iconButton3;

  @NonNull
  public final ImageView iconButton4;

  /**
   * The pill buttons are TextViews rather than Buttons, so callers can set text on them directly.
   * They are looked up by pill_button1 through pill_button4.
   */
  @NonNull
  public final TextView pillButton1;

  @NonNull
  public final TextView pillButton2;

  @NonNull
  public final TextView pillButton3;

  @NonNull
  public final TextView pillButton4;

  /**
   * The header text, found by the title ID after all icons and pills are bound.
   */
  @NonNull
  public final TextView title;

  /**
   * Only stores the ten references. Every check has already been done in bind, which is the only
   * caller because the constructor is private.
   */
  private ListItemGlobalSearchHeaderWith4Icons4PillsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconButton1, @NonNull ImageView iconButton2,
      @NonNull ImageView iconButton3, @NonNull ImageView iconButton4, @NonNull TextView pillButton1,
      @NonNull TextView pillButton2, @NonNull TextView pillButton3, @NonNull TextView pillButton4,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.iconButton1 = iconButton1;
    this.iconButton2 = iconButton2;
    this.iconButton3 = iconButton3;
    this.iconButton4 = iconButton4;
    this.pillButton1 = pillButton1;
    this.pillButton2 = pillButton2;
    this.pillButton3 = pillButton3;
    this.pillButton4 = pillButton4;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemGlobalSearchHeaderWith4Icons4PillsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemGlobalSearchHeaderWith4Icons4PillsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params. addView below needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_global_search_header_with_4_icons_4_pills, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemGlobalSearchHeaderWith4Icons4PillsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block routes all nine failures to one throw. id is reassigned before each
    // lookup, so at the break it holds the failing ID.
    missingId: {
      id = R.id.icon_button1;
      ImageView iconButton1 = ViewBindings.findChildViewById(rootView, id);
      if (iconButton1 == null) {
        break missingId;
      }

      id = R.id.icon_button2;
      ImageView iconButton2 = ViewBindings.findChildViewById(rootView, id);
      if (iconButton2 == null) {
        break missingId;
      }

      id = R.id.icon_button3;
      ImageView iconButton3 = ViewBindings.findChildViewById(rootView, id);
      if (iconButton3 == null) {
        break missingId;
      }

      id = R.id.icon_button4;
      ImageView iconButton4 = ViewBindings.findChildViewById(rootView, id);
      if (iconButton4 == null) {
        break missingId;
      }

      // Pills are checked only after all four icons. If icon_button4 and pill_button2 are both
      // missing, the message names icon_button4.
      id = R.id.pill_button1;
      TextView pillButton1 = ViewBindings.findChildViewById(rootView, id);
      if (pillButton1 == null) {
        break missingId;
      }

      id = R.id.pill_button2;
      TextView pillButton2 = ViewBindings.findChildViewById(rootView, id);
      if (pillButton2 == null) {
        break missingId;
      }

      id = R.id.pill_button3;
      TextView pillButton3 = ViewBindings.findChildViewById(rootView, id);
      if (pillButton3 == null) {
        break missingId;
      }

      id = R.id.pill_button4;
      TextView pillButton4 = ViewBindings.findChildViewById(rootView, id);
      if (pillButton4 == null) {
        break missingId;
      }

      // If only title is missing, all eight buttons are found first and the message then ends in
      // id/title.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout last; a wrong root type raises ClassCastException
      // only after all nine children are found.
      return new ListItemGlobalSearchHeaderWith4Icons4PillsBinding((ConstraintLayout) rootView,
          iconButton1, iconButton2, iconButton3, iconButton4, pillButton1, pillButton2, pillButton3,
          pillButton4, title);
    }
    // Converts the failing numeric ID into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
