/*
 * Binds the dual__tab_custom_view_with_number_badge_layout layout, a ConstraintLayout with a
 * badge-number TextView, an icon and a title, into a holder with one field per view. The inflate
 * overloads create the tree and call bind, which looks up badge_number, icon and title in that
 * order and stops at the first missing one with a NullPointerException that names its id. The
 * holder only exposes the views; nothing here sets text or images.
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

public final class DualTabCustomViewWithNumberBadgeLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView badgeNumber;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private DualTabCustomViewWithNumberBadgeLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView badgeNumber, @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.badgeNumber = badgeNumber;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualTabCustomViewWithNumberBadgeLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent, the layout_ size attributes of the root are not turned into layout
    // parameters, so a caller that adds the root to a container later may see different sizing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DualTabCustomViewWithNumberBadgeLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dual__tab_custom_view_with_number_badge_layout, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualTabCustomViewWithNumberBadgeLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.badge_number;
      TextView badgeNumber = ViewBindings.findChildViewById(rootView, id);
      if (badgeNumber == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast of the root to ConstraintLayout throws ClassCastException if bind receives
      // another view type.
      return new DualTabCustomViewWithNumberBadgeLayoutBinding((ConstraintLayout) rootView,
          badgeNumber, icon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
