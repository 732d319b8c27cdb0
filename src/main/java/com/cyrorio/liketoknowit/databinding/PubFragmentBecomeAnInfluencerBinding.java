/*
 * Binds the become-an-influencer layout, whose root is a ConstraintLayout rather than the
 * CoordinatorLayout used by the neighbouring bindings. Bind finds two TextViews and an included
 * toolbar in that order, binds the toolbar through its own binding type, and builds the object
 * with the private constructor. Inflate creates the views and calls bind, which throws naming the
 * first ID it cannot find.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubFragmentBecomeAnInfluencerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView areYouPublishingContent;

  @NonNull
  public final TextView pubJoinTeamButton;

  @NonNull
  public final ToolbarLayoutBinding toolbar;

  private PubFragmentBecomeAnInfluencerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView areYouPublishingContent, @NonNull TextView pubJoinTeamButton,
      @NonNull ToolbarLayoutBinding toolbar) {
    this.rootView = rootView;
    this.areYouPublishingContent = areYouPublishingContent;
    this.pubJoinTeamButton = pubJoinTeamButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentBecomeAnInfluencerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentBecomeAnInfluencerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the flag below; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.pub_fragment_become_an_influencer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentBecomeAnInfluencerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.are_you_publishing_content;
      // Typed as TextView by the assignment, so a view with this ID of another class throws
      // ClassCastException here.
      TextView areYouPublishingContent = ViewBindings.findChildViewById(rootView, id);
      if (areYouPublishingContent == null) {
        break missingId;
      }

      id = R.id.pub_join_team_button;
      TextView pubJoinTeamButton = ViewBindings.findChildViewById(rootView, id);
      if (pubJoinTeamButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar include is exposed as a binding, so its own children are reached through
      // toolbar rather than this class.
      ToolbarLayoutBinding toolbarBinding = ToolbarLayoutBinding.bind(toolbar);

      // The cast fixes the root type to ConstraintLayout. Inflating a layout whose root is some
      // other class would throw here.
      return new PubFragmentBecomeAnInfluencerBinding((ConstraintLayout) rootView,
          areYouPublishingContent, pubJoinTeamButton, toolbarBinding);
    }
    // Example: if pub_join_team_button is missing, the second check breaks before the toolbar is
    // looked up, and the message names pub_join_team_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
