/*
 * Binds a settings row on a ConstraintLayout root with eight required children: a badge and title
 * text, two icons, a switch, a linear end container and two spacer views. inflate creates the tree
 * detached, optionally attaches it, and passes the root to bind. bind looks up each child by id in
 * a fixed order and builds the binding only after all eight are found. The first missing id ends
 * the process with an exception naming that id, so a returned binding never holds a null field.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubListItemIconTextToggleBadgeSettingLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView badge;

  /**
   * Typed as plain View, so any view class carrying the bottom_spacer id satisfies the lookup; the
   * same holds for topSpacer.
   */
  @NonNull
  public final View bottomSpacer;

  @NonNull
  public final LinearLayout endField;

  @NonNull
  public final ImageView helpIcon;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView iconTextTitle;

  /**
   * A SwitchCompat, so the row's on/off state is read and set through this field.
   */
  @NonNull
  public final SwitchCompat toggle;

  @NonNull
  public final View topSpacer;

  private PubListItemIconTextToggleBadgeSettingLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView badge, @NonNull View bottomSpacer, @NonNull LinearLayout endField,
      @NonNull ImageView helpIcon, @NonNull ImageView icon, @NonNull TextView iconTextTitle,
      @NonNull SwitchCompat toggle, @NonNull View topSpacer) {
    this.rootView = rootView;
    this.badge = badge;
    this.bottomSpacer = bottomSpacer;
    this.endField = endField;
    this.helpIcon = helpIcon;
    this.icon = icon;
    this.iconTextTitle = iconTextTitle;
    this.toggle = toggle;
    this.topSpacer = topSpacer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemIconTextToggleBadgeSettingLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemIconTextToggleBadgeSettingLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row's own root, which bind needs; addView
    // performs the optional attach afterwards.
    View root = inflater.inflate(R.layout.pub_list_item_icon_text_toggle_badge_setting_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemIconTextToggleBadgeSettingLayoutBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so after a break the exception names the
    // right child.
    int id;
    missingId: {
      id = R.id.badge;
      TextView badge = ViewBindings.findChildViewById(rootView, id);
      // The lookups run badge, bottom_spacer, end_field, help_icon, icon, icon_text_title, toggle,
      // top_spacer. If, for example, badge through icon are found but icon_text_title is not, id
      // equals R.id.icon_text_title and later lookups are skipped.
      if (badge == null) {
        break missingId;
      }

      id = R.id.bottom_spacer;
      View bottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer == null) {
        break missingId;
      }

      id = R.id.end_field;
      // Each typed lookup assigns a generic result to a concrete type, so a view with the right id
      // but a different class, such as a non-LinearLayout end_field, throws ClassCastException
      // rather than returning null.
      LinearLayout endField = ViewBindings.findChildViewById(rootView, id);
      if (endField == null) {
        break missingId;
      }

      id = R.id.help_icon;
      ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
      if (helpIcon == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_text_title;
      TextView iconTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (iconTextTitle == null) {
        break missingId;
      }

      id = R.id.toggle;
      SwitchCompat toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = R.id.top_spacer;
      View topSpacer = ViewBindings.findChildViewById(rootView, id);
      if (topSpacer == null) {
        break missingId;
      }

      // Construction happens only after all eight checks pass; the root is cast to
      // ConstraintLayout and throws ClassCastException if it has any other type.
      return new PubListItemIconTextToggleBadgeSettingLayoutBinding((ConstraintLayout) rootView,
          badge, bottomSpacer, endField, helpIcon, icon, iconTextTitle, toggle, topSpacer);
    }
    // getResourceName gives the package, type and entry of the failed id, which makes the error
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
