/*
 * Wraps the block-publisher menu layout: a ConstraintLayout root holding four LinearLayoutCompat
 * rows and four TextViews, each exposed as a final field. Callers get an instance from inflate,
 * which builds the view tree and then calls bind, or from bind on a view tree they already have.
 * bind finds every required child by id in a fixed order and fails on the first one that is
 * absent, so a constructed instance has all eight fields set. The instance holds only these view
 * references.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class BlockPublisherMenuLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView blockDisplayName;

  @NonNull
  public final LinearLayoutCompat blockPublisherButton;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final TextView followDisplayName;

  @NonNull
  public final LinearLayoutCompat followPublisherButton;

  @NonNull
  public final TextView reportPortDisplayName;

  @NonNull
  public final LinearLayoutCompat reportPostButton;

  @NonNull
  public final LinearLayoutCompat viewPublisherButton;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private BlockPublisherMenuLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView blockDisplayName, @NonNull LinearLayoutCompat blockPublisherButton,
      @NonNull TextView displayName, @NonNull TextView followDisplayName,
      @NonNull LinearLayoutCompat followPublisherButton, @NonNull TextView reportPortDisplayName,
      @NonNull LinearLayoutCompat reportPostButton,
      @NonNull LinearLayoutCompat viewPublisherButton) {
    this.rootView = rootView;
    this.blockDisplayName = blockDisplayName;
    this.blockPublisherButton = blockPublisherButton;
    this.displayName = displayName;
    this.followDisplayName = followDisplayName;
    this.followPublisherButton = followPublisherButton;
    this.reportPortDisplayName = reportPortDisplayName;
    this.reportPostButton = reportPostButton;
    this.viewPublisherButton = viewPublisherButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and stays
   * detached.
   */
  @NonNull
  public static BlockPublisherMenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlockPublisherMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent and
    // still return the layout's own root, which bind must receive. Attaching then happens by hand,
    // so when attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    View root = inflater.inflate(R.layout.block_publisher_menu_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlockPublisherMenuLayoutBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.block_display_name;
      // findChildViewById searches the views under rootView. The result is typed by the
      // assignment, so a view with this id but another class throws ClassCastException instead of
      // returning null.
      TextView blockDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (blockDisplayName == null) {
        break missingId;
      }

      id = R.id.block_publisher_button;
      LinearLayoutCompat blockPublisherButton = ViewBindings.findChildViewById(rootView, id);
      if (blockPublisherButton == null) {
        break missingId;
      }

      id = R.id.display_name;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.follow_display_name;
      TextView followDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (followDisplayName == null) {
        break missingId;
      }

      id = R.id.follow_publisher_button;
      LinearLayoutCompat followPublisherButton = ViewBindings.findChildViewById(rootView, id);
      if (followPublisherButton == null) {
        break missingId;
      }

      id = R.id.report_port_display_name;
      TextView reportPortDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (reportPortDisplayName == null) {
        break missingId;
      }

      id = R.id.report_post_button;
      LinearLayoutCompat reportPostButton = ViewBindings.findChildViewById(rootView, id);
      if (reportPostButton == null) {
        break missingId;
      }

      id = R.id.view_publisher_button;
      LinearLayoutCompat viewPublisherButton = ViewBindings.findChildViewById(rootView, id);
      if (viewPublisherButton == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The root cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new BlockPublisherMenuLayoutBinding((ConstraintLayout) rootView, blockDisplayName,
          blockPublisherButton, displayName, followDisplayName, followPublisherButton,
          reportPortDisplayName, reportPostButton, viewPublisherButton);
    }
    // Turns the failing id into its full resource name, such as package:id/display_name, so the
    // message shows which required child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
