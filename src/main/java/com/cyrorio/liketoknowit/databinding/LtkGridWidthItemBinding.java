/*
 * Binds the ltk_grid_width_item layout, a ConstraintLayout root with nine required children
 * including a ProfileXmlView and a ComposeView, to typed fields. inflate creates the layout and
 * passes its root to bind. bind looks up each child by id in a fixed order and throws a
 * NullPointerException naming the first one missing. The root is exposed twice, through getRoot
 * and through ltkGridWidthLayout, which is the same object.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.profile.xmlviews.ProfileXmlView;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class LtkGridWidthItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final RsGlideImageView heroImageView;

  @NonNull
  public final ImageView likeTypeView;

  /**
   * Set from the root itself rather than from a child lookup, so it can never be the missing view.
   */
  @NonNull
  public final ConstraintLayout ltkGridWidthLayout;

  @NonNull
  public final ProfileXmlView profileView;

  @NonNull
  public final ComposeView quickfollow;

  @NonNull
  public final TextView saleName;

  @NonNull
  public final TextView saleNameNew;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView videoPlayIcon;

  /**
   * Private, and bind is its only caller; bind passes the root both as the first argument and as
   * ltkGridWidthLayout.
   */
  private LtkGridWidthItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull RsGlideImageView heroImageView,
      @NonNull ImageView likeTypeView, @NonNull ConstraintLayout ltkGridWidthLayout,
      @NonNull ProfileXmlView profileView, @NonNull ComposeView quickfollow,
      @NonNull TextView saleName, @NonNull TextView saleNameNew, @NonNull TextView title,
      @NonNull ImageView videoPlayIcon) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.heroImageView = heroImageView;
    this.likeTypeView = likeTypeView;
    this.ltkGridWidthLayout = ltkGridWidthLayout;
    this.profileView = profileView;
    this.quickfollow = quickfollow;
    this.saleName = saleName;
    this.saleNameNew = saleNameNew;
    this.title = title;
    this.videoPlayIcon = videoPlayIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LtkGridWidthItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LtkGridWidthItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate never attaches here, so the returned view is this layout's root and not parent. A
    // parent, if given, still supplies the root's layout params.
    View root = inflater.inflate(R.layout.ltk_grid_width_item, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LtkGridWidthItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its id.
    int id;
    missingId: {
      // id tracks the current lookup, and after a break it holds the missing view's id. Example:
      // if frame_layout and hero_image_view are found but like_type_view is absent, the message
      // names like_type_view.
      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.hero_image_view;
      RsGlideImageView heroImageView = ViewBindings.findChildViewById(rootView, id);
      if (heroImageView == null) {
        break missingId;
      }

      id = R.id.like_type_view;
      ImageView likeTypeView = ViewBindings.findChildViewById(rootView, id);
      if (likeTypeView == null) {
        break missingId;
      }

      // No id is assigned here, because the root fills its own field; id keeps the previous value
      // until the next lookup sets it.
      ConstraintLayout ltkGridWidthLayout = (ConstraintLayout) rootView;

      id = R.id.profile_view;
      ProfileXmlView profileView = ViewBindings.findChildViewById(rootView, id);
      if (profileView == null) {
        break missingId;
      }

      id = R.id.quickfollow;
      // bind only checks that this ComposeView exists and sets no content on it.
      ComposeView quickfollow = ViewBindings.findChildViewById(rootView, id);
      if (quickfollow == null) {
        break missingId;
      }

      id = R.id.sale_name;
      TextView saleName = ViewBindings.findChildViewById(rootView, id);
      if (saleName == null) {
        break missingId;
      }

      id = R.id.sale_name_new;
      TextView saleNameNew = ViewBindings.findChildViewById(rootView, id);
      if (saleNameNew == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.video_play_icon;
      ImageView videoPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayIcon == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed.
      return new LtkGridWidthItemBinding((ConstraintLayout) rootView, frameLayout, heroImageView,
          likeTypeView, ltkGridWidthLayout, profileView, quickfollow, saleName, saleNameNew, title,
          videoPlayIcon);
    }
    // Reached only through a break. getResourceName maps the numeric id to its full name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
