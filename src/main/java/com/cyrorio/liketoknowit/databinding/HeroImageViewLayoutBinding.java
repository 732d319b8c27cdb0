/*
 * Gives typed access to the hero media block of a layout: an image view, a video area with player,
 * thumbnail and stats, a progress bar, two sale name texts, a heart image, a button area and three
 * CtaButtonView buttons. inflate builds the layout and passes its root to bind. bind looks up
 * thirteen children by id in field order and returns a binding only when every one exists.
 * Otherwise it throws with the resource name of the first id it could not find. The container
 * field is the root itself and is not looked up.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.discover.CtaButtonView;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class HeroImageViewLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot and holding the same object as container.
   */
  @NonNull
  private final PercentFrameLayout rootView;

  /**
   * Taken from the root by a cast rather than an id lookup, so it can never be reported missing. A
   * root that is not a PercentFrameLayout throws ClassCastException on entry to bind.
   */
  @NonNull
  public final PercentFrameLayout container;

  @NonNull
  public final RelativeLayout ctaButtonArea;

  @NonNull
  public final CtaButtonView haveConcernsButton;

  @NonNull
  public final ImageView heartView;

  @NonNull
  public final RsGlideImageView heroImageView;

  @NonNull
  public final CtaButtonView ltkLikeButton;

  @NonNull
  public final CtaButtonView ltkShareButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView saleName;

  @NonNull
  public final TextView saleNameNew;

  @NonNull
  public final ConstraintLayout videoArea;

  @NonNull
  public final ComposeView videoStats;

  @NonNull
  public final RsGlideImageView videoThumbnail;

  @NonNull
  public final PlayerView videoView;

  private HeroImageViewLayoutBinding(@NonNull PercentFrameLayout rootView,
      @NonNull PercentFrameLayout container, @NonNull RelativeLayout ctaButtonArea,
      @NonNull CtaButtonView haveConcernsButton, @NonNull ImageView heartView,
      @NonNull RsGlideImageView heroImageView, @NonNull CtaButtonView ltkLikeButton,
      @NonNull CtaButtonView ltkShareButton, @NonNull ProgressBar progressBar,
      @NonNull TextView saleName, @NonNull TextView saleNameNew,
      @NonNull ConstraintLayout videoArea, @NonNull ComposeView videoStats,
      @NonNull RsGlideImageView videoThumbnail, @NonNull PlayerView videoView) {
    this.rootView = rootView;
    this.container = container;
    this.ctaButtonArea = ctaButtonArea;
    this.haveConcernsButton = haveConcernsButton;
    this.heartView = heartView;
    this.heroImageView = heroImageView;
    this.ltkLikeButton = ltkLikeButton;
    this.ltkShareButton = ltkShareButton;
    this.progressBar = progressBar;
    this.saleName = saleName;
    this.saleNameNew = saleNameNew;
    this.videoArea = videoArea;
    this.videoStats = videoStats;
    this.videoThumbnail = videoThumbnail;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public PercentFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeroImageViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_ attributes are ignored, and the caller adds the view to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeroImageViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the root returned is the hero layout even when attachToParent
    // is true. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.hero_image_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeroImageViewLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its id can be reported.
    int id;
    // Each lookup sets id first, so after any break id names the absent view. Later views are not
    // checked once one is missing, so only the first gap in this order is reported.
    missingId: {
      PercentFrameLayout container = (PercentFrameLayout) rootView;

      // Lookups follow field order from the button area to the player. For example, a layout
      // lacking both heart_view and video_view reports heart_view.
      id = R.id.cta_button_area;
      RelativeLayout ctaButtonArea = ViewBindings.findChildViewById(rootView, id);
      if (ctaButtonArea == null) {
        break missingId;
      }

      id = R.id.have_concerns_button;
      CtaButtonView haveConcernsButton = ViewBindings.findChildViewById(rootView, id);
      if (haveConcernsButton == null) {
        break missingId;
      }

      id = R.id.heart_view;
      ImageView heartView = ViewBindings.findChildViewById(rootView, id);
      if (heartView == null) {
        break missingId;
      }

      id = R.id.hero_image_view;
      RsGlideImageView heroImageView = ViewBindings.findChildViewById(rootView, id);
      if (heroImageView == null) {
        break missingId;
      }

      id = R.id.ltk_like_button;
      CtaButtonView ltkLikeButton = ViewBindings.findChildViewById(rootView, id);
      if (ltkLikeButton == null) {
        break missingId;
      }

      id = R.id.ltk_share_button;
      CtaButtonView ltkShareButton = ViewBindings.findChildViewById(rootView, id);
      if (ltkShareButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      id = R.id.video_area;
      ConstraintLayout videoArea = ViewBindings.findChildViewById(rootView, id);
      if (videoArea == null) {
        break missingId;
      }

      id = R.id.video_stats;
      ComposeView videoStats = ViewBindings.findChildViewById(rootView, id);
      if (videoStats == null) {
        break missingId;
      }

      id = R.id.video_thumbnail;
      RsGlideImageView videoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (videoThumbnail == null) {
        break missingId;
      }

      id = R.id.video_view;
      PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed. The root is passed twice, once as
      // rootView and once as container.
      return new HeroImageViewLayoutBinding((PercentFrameLayout) rootView, container, ctaButtonArea,
          haveConcernsButton, heartView, heroImageView, ltkLikeButton, ltkShareButton, progressBar,
          saleName, saleNameNew, videoArea, videoStats, videoThumbnail, videoView);
    }
    // getResourceName maps the int id back to its resource name for the message. The exception
    // type is NullPointerException even though the argument itself was not null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
