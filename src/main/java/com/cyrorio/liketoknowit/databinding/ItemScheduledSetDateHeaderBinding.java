/*
 * Inflates or wraps the item_scheduled_set_date_header layout and keeps typed references to its
 * children, so callers skip repeated view lookups. Both inflate overloads end in bind. bind finds
 * each required child in a fixed order and then either builds the immutable holder or throws an
 * exception naming the first ID it could not find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ItemScheduledSetDateHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateHeaderChange;

  /**
   * This is the same object as rootView, because bind casts the root for both.
   */
  @NonNull
  public final LinearLayout dateHeaderLayout;

  @NonNull
  public final ImageView scheduledHeroImage;

  @NonNull
  public final SetPostDateViewBinding setPostDateViewId;

  private ItemScheduledSetDateHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dateHeaderChange, @NonNull LinearLayout dateHeaderLayout,
      @NonNull ImageView scheduledHeroImage, @NonNull SetPostDateViewBinding setPostDateViewId) {
    this.rootView = rootView;
    this.dateHeaderChange = dateHeaderChange;
    this.dateHeaderLayout = dateHeaderLayout;
    this.scheduledHeroImage = scheduledHeroImage;
    this.setPostDateViewId = setPostDateViewId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScheduledSetDateHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScheduledSetDateHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout params while attaching
    // nothing. Attachment happens only in the next step, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_scheduled_set_date_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScheduledSetDateHeaderBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one shared error path. Because id always
    // holds the ID of the latest lookup, the message names the first child that is absent.
    missingId: {
      id = R.id.date_header_change;
      TextView dateHeaderChange = ViewBindings.findChildViewById(rootView, id);
      if (dateHeaderChange == null) {
        break missingId;
      }

      // The root itself serves as the header layout, so a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout dateHeaderLayout = (LinearLayout) rootView;

      id = R.id.scheduled_hero_image;
      ImageView scheduledHeroImage = ViewBindings.findChildViewById(rootView, id);
      if (scheduledHeroImage == null) {
        break missingId;
      }

      id = R.id.set_post_date_view_id;
      View setPostDateViewId = ViewBindings.findChildViewById(rootView, id);
      if (setPostDateViewId == null) {
        break missingId;
      }
      // The included view is wrapped in its own binding, so its children are reached through
      // setPostDateViewId.
      SetPostDateViewBinding binding_setPostDateViewId = SetPostDateViewBinding.bind(setPostDateViewId);

      return new ItemScheduledSetDateHeaderBinding((LinearLayout) rootView, dateHeaderChange,
          dateHeaderLayout, scheduledHeroImage, binding_setPostDateViewId);
    }
    // getResourceName returns the full package:type/entry name; for example, the name ends in
    // id/scheduled_hero_image when only the image is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
