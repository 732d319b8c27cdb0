/*
 * Gives typed access to the four required views of the ltk_list_item layout, whose root is a
 * LinearLayout. inflate builds the tree and hands it to bind. bind finds each view by id in order
 * and constructs the binding only when none is missing; otherwise it throws, naming the first
 * absent id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.profile.xmlviews.ProfileXmlView;
import com.cyrorio.liketoknowit.discover.HeroImageView;

public final class LtkListItemBinding implements ViewBinding {
  /**
   * The same object that was passed to bind, exposed through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView likeTypeField;

  @NonNull
  public final LinearLayout likeTypeLayout;

  /**
   * The hero image view of the post.
   */
  @NonNull
  public final HeroImageView postHeroImageView;

  @NonNull
  public final ProfileXmlView profileView;

  private LtkListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView likeTypeField,
      @NonNull LinearLayout likeTypeLayout, @NonNull HeroImageView postHeroImageView,
      @NonNull ProfileXmlView profileView) {
    this.rootView = rootView;
    this.likeTypeField = likeTypeField;
    this.likeTypeLayout = likeTypeLayout;
    this.postHeroImageView = postHeroImageView;
    this.profileView = profileView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LtkListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LtkListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached, so the layout's own root, not the parent, comes back
    // for bind. Attaching happens just after and needs a non-null parent.
    View root = inflater.inflate(R.layout.ltk_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches only below rootView, so rootView must be the containing ViewGroup. The order is
   * like_type_field, like_type_layout, post_hero_image_view, profile_view. If the first two exist
   * and post_hero_image_view does not, its name is reported and profile_view is never checked.
   */
  @NonNull
  public static LtkListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.like_type_field;
      TextView likeTypeField = ViewBindings.findChildViewById(rootView, id);
      if (likeTypeField == null) {
        break missingId;
      }

      id = R.id.like_type_layout;
      LinearLayout likeTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (likeTypeLayout == null) {
        break missingId;
      }

      id = R.id.post_hero_image_view;
      // The found view must be a HeroImageView, or this assignment throws ClassCastException.
      HeroImageView postHeroImageView = ViewBindings.findChildViewById(rootView, id);
      if (postHeroImageView == null) {
        break missingId;
      }

      id = R.id.profile_view;
      ProfileXmlView profileView = ViewBindings.findChildViewById(rootView, id);
      if (profileView == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout and runs only after all four lookups succeed.
      return new LtkListItemBinding((LinearLayout) rootView, likeTypeField, likeTypeLayout,
          postHeroImageView, profileView);
    }
    // The id still held when the block was left is turned into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
