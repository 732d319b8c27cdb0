/*
 * Wraps the item_scheduled_post layout: a ConstraintLayout root with two TextViews and an
 * ImageView. inflate creates the root and passes it to bind, which looks up the three views by id.
 * bind either throws a NullPointerException with the first missing id's resource name or returns a
 * binding whose fields are all non-null.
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

public final class ItemScheduledPostBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView changeAction;

  @NonNull
  public final ImageView scheduledHeroImage;

  @NonNull
  public final TextView scheduledTime;

  private ItemScheduledPostBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView changeAction, @NonNull ImageView scheduledHeroImage,
      @NonNull TextView scheduledTime) {
    this.rootView = rootView;
    this.changeAction = changeAction;
    this.scheduledHeroImage = scheduledHeroImage;
    this.scheduledTime = scheduledTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScheduledPostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScheduledPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached; a given parent only supplies layout params until addView below attaches
    // the root.
    View root = inflater.inflate(R.layout.item_scheduled_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScheduledPostBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      // Checked in the order change_action, scheduled_hero_image, scheduled_time; with only
      // scheduled_time absent, two lookups succeed and the message names scheduled_time.
      id = R.id.change_action;
      TextView changeAction = ViewBindings.findChildViewById(rootView, id);
      if (changeAction == null) {
        break missingId;
      }

      id = R.id.scheduled_hero_image;
      ImageView scheduledHeroImage = ViewBindings.findChildViewById(rootView, id);
      if (scheduledHeroImage == null) {
        break missingId;
      }

      id = R.id.scheduled_time;
      TextView scheduledTime = ViewBindings.findChildViewById(rootView, id);
      if (scheduledTime == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after the
      // lookups pass.
      return new ItemScheduledPostBinding((ConstraintLayout) rootView, changeAction,
          scheduledHeroImage, scheduledTime);
    }
    // getResourceName maps the numeric id to its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
